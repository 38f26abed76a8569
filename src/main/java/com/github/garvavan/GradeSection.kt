/*
 * Shows grade names as rows in a sectioned RecyclerView and reports the tapped grade through the
 * row's view tag. The section starts in the loading state. If it is later marked failed, tapping
 * the failed row switches it back to loading, refreshes the adapter and asks the retry listener to
 * load again.
 */
package com.github.garvavan

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.garvavan.ResourceIds.ViewIds
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class GradeSection(private val grades: List<String>,
                   private val sectionAdapter: SectionedRecyclerViewAdapter,
                   private val onGradeSelectedListener: SelectBookActivity.OnGradeSelectedListener,
                   private val onRetryLoadingListener: SelectBookActivity.OnRetryLoadingListener) :
        Section(SectionParameters.builder().loadingResourceId(R.layout.loading).failedResourceId(R.layout.loading_failed).itemResourceId(R.layout.select_book_list_item).build()) {

    init {
        // The loading layout stays visible until the state is changed from outside, for example
        // after the grades arrive.
        state = State.LOADING
    }

    private inner class GradeViewHolder constructor(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Reuses the title view of the book list item layout, since both sections use that same
         * item layout.
         */
        val nameView: TextView = rootView.findViewById(ViewIds.title)
    }

    private val onClickListener = View.OnClickListener { view ->
        val grade = view.tag as String
        onGradeSelectedListener.onGradeSelected(grade)
    }

    override fun getContentItemsTotal(): Int {
        return grades.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return GradeViewHolder(view)
    }

    override fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder) {
        // The whole failed row acts as the retry button.
        holder.itemView.setOnClickListener {
            // The state is switched before the refresh so the adapter draws the loading layout in
            // place of the failed one, and only then is the reload requested.
            state = State.LOADING
            sectionAdapter.notifyDataSetChanged()
            onRetryLoadingListener.onRetryLoading()
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is GradeViewHolder) {
            return
        }

        val grade = grades[position]
        holder.nameView.text = grade
        // The click listener reads this tag to learn which grade was tapped.
        holder.rootView.tag = grade
        holder.rootView.setOnClickListener(onClickListener)
    }
}
