/*
 * Shows the exercise history as one vertical list split into four titled sections: today,
 * yesterday, past week and more than a week ago. Each section is a HistoryRecyclerViewSection
 * built from a DataHolder collection, and all four share one SectionedRecyclerViewAdapter. The
 * host activity must implement OnExerciseSelectedListener. onAttach stores it before onCreateView
 * hands it to each section, and onDetach clears it. A swipe is mapped from the flat list position
 * back to its section, which removes the item.
 */
package com.github.garvavan

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import com.github.garvavan.ui.SwipeToDeleteCallback
import com.github.garvavan.ui.component.ListDividerDecoration

class HistoryFragment : Fragment() {

    private var onExerciseSelectedListener: OnExerciseSelectedListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_history_list, container, false)

        // The inflated root may not be a RecyclerView, in which case it is returned without an
        // adapter, swipe handling or context menu.
        if (view is RecyclerView) {
            with(view) {
                layoutManager = LinearLayoutManager(context)

                addItemDecoration(ListDividerDecoration(context, DividerItemDecoration.VERTICAL, 20, true))

                val sectionAdapter = SectionedRecyclerViewAdapter()
                // Only the today section gets the activity and the extra true argument; the other
                // sections use the constructor's remaining defaults.
                sectionAdapter.addSection(
                    HistoryRecyclerViewSection(
                        context.getString(R.string.history_today),
                        DataHolder.today,
                        sectionAdapter,
                        onExerciseSelectedListener,
                        activity,
                        true
                    )
                )
                sectionAdapter.addSection(
                    HistoryRecyclerViewSection(
                        context.getString(R.string.history_yesterday),
                        DataHolder.yesterday,
                        sectionAdapter,
                        onExerciseSelectedListener
                    )
                )
                sectionAdapter.addSection(
                    HistoryRecyclerViewSection(
                        context.getString(R.string.history_past_week),
                        DataHolder.pastWeek,
                        sectionAdapter,
                        onExerciseSelectedListener
                    )
                )
                sectionAdapter.addSection(
                    HistoryRecyclerViewSection(
                        context.getString(R.string.history_more_than_a_week_ago),
                        DataHolder.moreThanAWeekAgo,
                        sectionAdapter,
                        onExerciseSelectedListener
                    )
                )
                // Flat list positions follow the order the sections were added, with each
                // section's header first.
                adapter = sectionAdapter

                context?.let {
                    // Swipe-to-delete is attached only when a context is available.
                    ItemTouchHelper(object : SwipeToDeleteCallback(it) {

                        override fun getMovementFlags(
                            recyclerView: RecyclerView,
                            viewHolder: RecyclerView.ViewHolder
                        ): Int {
                            // don't allow dragging/swiping of section headers
                            if (viewHolder is HistoryRecyclerViewSection.HeaderViewHolder) {
                                // Returning 0 disables both dragging and swiping for this holder.
                                return 0
                            }
                            // adapterPosition is an index across the whole list, headers of every
                            // section included.
                            val section = sectionAdapter.getSectionForPosition(viewHolder.adapterPosition)
                            // is our section not loaded ? If so, don't allow dragging/swiping
                            if (section.state != Section.State.LOADED) {
                                return 0
                            }
                            return super.getMovementFlags(recyclerView, viewHolder)
                        }

                        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                            // Every section added above is a HistoryRecyclerViewSection, so the
                            // cast holds. For example, with yesterday's header at flat position 4
                            // and its items from 5, position 6 becomes index 1 within that
                            // section.
                            val section = sectionAdapter.getSectionForPosition(viewHolder.adapterPosition) as HistoryRecyclerViewSection
                            section.removeItem(sectionAdapter.getPositionInSection(viewHolder.adapterPosition))
                        }
                    }).attachToRecyclerView(this)
                }

                // Registers the list for a context menu.
                registerForContextMenu(view)
            }
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnExerciseSelectedListener) {
            onExerciseSelectedListener = context
        } else {
            // Fails at attach time rather than leaving the sections with no listener.
            throw RuntimeException(context.toString() + " must implement OnExerciseSelectedListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops this fragment's reference to the host once it is detached.
        onExerciseSelectedListener = null
    }

    companion object {
        fun newInstance() = HistoryFragment().apply {
            arguments = Bundle()
        }
    }

    fun scrollToTop() {
        // The is-check also covers a null view before onCreateView or after the view is destroyed.
        if(view is RecyclerView) {
            (view as RecyclerView).scrollToPosition(0)
        }
    }
}
