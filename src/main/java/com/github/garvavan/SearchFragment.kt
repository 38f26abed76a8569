/*
 * Runs a prefix search on Exercise rows as the user types, limited to the selected book when there
 * is one, and shows the results in one sectioned list. Each edit calls search, which clears the
 * result list, shows loading and queries Parse off the main thread. searchedText makes replies to
 * older queries no-ops. Picking a book goes through SelectBookActivity and repeats the current
 * search. The hosting activity must implement OnExerciseSelectedListener.
 */
package com.github.garvavan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.HashMap

/**
 * The Search tab: searches the exercises of the selected book by number.
 */
class SearchFragment : Fragment(), OnBackPressedListener {

    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    private var onExerciseSelectedListener: OnExerciseSelectedListener? = null
    /**
     * The section displays this same list. The shown code changes it only on the main thread.
     */
    private val searchResult = ArrayList<Exercise>()
    private val sectionAdapter = SectionedRecyclerViewAdapter()
    /**
     * Created in onCreateView; search must not run before it exists.
     */
    private lateinit var section: SearchRecyclerViewSection
    // The text of the search under way; results of an older one are dropped.
    private var searchedText = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)

        section = SearchRecyclerViewSection(searchResult, sectionAdapter, onExerciseSelectedListener)
        section.setEmptyNoInput()
        sectionAdapter.addSection(section)
        with(view.findViewById<RecyclerView>(R.id.search_result_list)) {
            layoutManager = LinearLayoutManager(context)
            adapter = sectionAdapter
        }

        with(view.findViewById<EditText>(R.id.input_book)) {
            setText(DataHolder.selectedBook?.name)
            setOnClickListener {
                this@SearchFragment.startActivityForResult(Intent(context, SelectBookActivity::class.java), SELECT_BOOK_REQUEST_CODE)
            }
        }

        view.findViewById<EditText>(R.id.input_search).addTextChangedListener(object : TextWatcher {
            // Every edit starts a new search, even when the text is unchanged.
            override fun afterTextChanged(s: Editable) = search(s.toString())
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        return view
    }

    private fun search(text: String) {
        // Set before the query starts, so the callbacks can tell whether their text is still the
        // latest. For example, typing "ab" then "abc" makes the "ab" reply do nothing.
        searchedText = text
        searchResult.clear()
        // A retry from the failed state repeats this exact text.
        section.retryOperation = { search(text) }
        // Empty input runs no query and shows the no-input empty state.
        if (text.isEmpty()) {
            section.setEmptyNoInput()
            sectionAdapter.notifyDataSetChanged()
            return
        }
        section.state = Section.State.LOADING
        sectionAdapter.notifyDataSetChanged()

        // Read on the main thread before going async, so the query uses the book as of this call.
        val book = DataHolder.selectedBook
        // The sync may have loaded the saved book after the view was made.
        view?.findViewById<EditText>(R.id.input_book)?.setText(book?.name)
        doAsync {
            try {
                // Numbers match by prefix, so "1" finds "1", "12" and "1a". Without a selected
                // book, exercises of every book match.
                val query = ParseQuery.getQuery<ParseObject>("Exercise").whereStartsWith("number", text)
                if (book != null) {
                    query.whereEqualTo("book", book.parseObject)
                }
                val exercises = query.orderByAscending("number").find()
                    .mapNotNull { ParseIntegrationUtils.Companion.createExerciseFromParseObject(it) }
                uiThread {
                    if (it.searchedText == text) {
                        it.searchResult.addAll(exercises)
                        // The list was cleared when this search began, so only this reply's
                        // exercises show.
                        if (exercises.isEmpty()) it.section.setEmptyNoResults() else it.section.state = Section.State.LOADED
                        it.sectionAdapter.notifyDataSetChanged()
                    }
                }
            } catch (e: ParseException) {
                uiThread {
                    // A stale search changes nothing. When handleCommonParseExceptionErrors
                    // returns true, the section keeps its loading state.
                    if (it.searchedText == text && !ParseIntegrationUtils.Companion.handleCommonParseExceptionErrors(e, it.activity)) {
                        it.section.state = Section.State.FAILED
                        it.sectionAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a picked book (RESULT_OK) reruns the search; cancelling leaves the list as it is.
        if (requestCode == SELECT_BOOK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            view?.findViewById<EditText>(R.id.input_book)?.setText(DataHolder.selectedBook?.name)
            // Reruns with the current text so the results follow the new book. With empty text,
            // this only resets the empty state.
            search(searchedText)
        }
    }

    /**
     * While the search input has the focus, back only takes the focus and the keyboard away.
     */
    override fun onBackPressed(): Boolean {
        val searchInput = view?.findViewById<EditText>(R.id.input_search)
        if (searchInput == null || !searchInput.hasFocus()) {
            return false
        }
        searchInput.clearFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(searchInput.windowToken, 0)
        // True reports the back press as handled; false leaves it to the caller.
        return true
    }

    fun scrollToTop() {
        view?.findViewById<RecyclerView>(R.id.search_result_list)?.scrollToPosition(0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnExerciseSelectedListener) {
            onExerciseSelectedListener = context
        } else {
            // Fails at attach time rather than on the first tap of a result.
            throw RuntimeException(context.toString() + " must implement OnExerciseSelectedListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        onExerciseSelectedListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    companion object {
        /**
         * Matches SelectBookActivity's result in onActivityResult.
         */
        private const val SELECT_BOOK_REQUEST_CODE = 3

        fun newInstance() = SearchFragment().apply {
            arguments = Bundle()
        }
    }
}
