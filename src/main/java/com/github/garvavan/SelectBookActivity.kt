/*
 * Lets the user pick a book in two steps on one RecyclerView: first a grade list, then the books
 * of the chosen grade. onCreate fills the grade section from books loaded in the background.
 * Tapping a grade swaps in a new adapter with that grade's books. Tapping a book stores it as
 * DataHolder's selected book, saves the user's data and finishes with RESULT_OK. Back from the
 * book list restores the grades.
 */
package com.github.garvavan

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.parse.ParseException
import com.parse.ParseUser
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Lists the grades of the loaded books, then the books of the chosen grade; the picked book becomes
 * the user's selected book.
 */
class SelectBookActivity : AppCompatActivity() {

    interface OnGradeSelectedListener {
        fun onGradeSelected(grade: String)
    }

    interface OnBookSelectedListener {
        fun onBookSelected(book: Book)
    }

    interface OnRetryLoadingListener {
        fun onRetryLoading()
    }

    private val grades = ArrayList<String>()
    private val gradeAdapter = SectionedRecyclerViewAdapter()
    private lateinit var gradeSection: GradeSection
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_book)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The failed row's retry runs loadGrades again.
        gradeSection = GradeSection(grades, gradeAdapter, object : OnGradeSelectedListener {
            override fun onGradeSelected(grade: String) = showBooks(grade)
        }, object : OnRetryLoadingListener {
            override fun onRetryLoading() = loadGrades()
        })
        gradeAdapter.addSection(gradeSection)
        list = findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = gradeAdapter
        loadGrades()
    }

    private fun loadGrades() {
        doAsync {
            try {
                DataHolder.loadBooksFromNetwork()
                // Each grade appears once, sorted as strings, so "10" comes before "9".
                val loadedGrades = DataHolder.loadedBooks.map { it.grade }.distinct().sorted()
                uiThread {
                    // The grades are replaced rather than appended, so a retry does not repeat
                    // them.
                    it.grades.clear()
                    it.grades.addAll(loadedGrades)
                    it.gradeSection.state = Section.State.LOADED
                    it.gradeAdapter.notifyDataSetChanged()
                }
            } catch (e: ParseException) {
                uiThread {
                    // When handleCommonParseExceptionErrors returns true, the section keeps its
                    // current state.
                    if (!ParseIntegrationUtils.Companion.handleCommonParseExceptionErrors(e, it)) {
                        it.gradeSection.state = Section.State.FAILED
                        it.gradeAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun showBooks(grade: String) {
        // A fresh adapter for each grade. gradeAdapter stays in its field so back can put it back.
        val bookAdapter = SectionedRecyclerViewAdapter()
        bookAdapter.addSection(BookSection(DataHolder.loadedBooks.filter { it.grade == grade }, object : OnBookSelectedListener {
            override fun onBookSelected(book: Book) {
                DataHolder.selectedBook = book
                DataHolder.saveUserDataAsync(ParseUser.getCurrentUser().username)
                // SearchFragment reruns its search when it gets this result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }))
        list.adapter = bookAdapter
    }

    override fun onBackPressed() {
        // From a grade's books, back returns to the grades.
        if (list.adapter != gradeAdapter) {
            list.adapter = gradeAdapter
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes the screen even from the book list, unlike back.
        finish()
        return true
    }
}
