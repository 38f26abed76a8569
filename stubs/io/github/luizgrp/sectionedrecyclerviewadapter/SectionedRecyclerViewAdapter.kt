// Stands in for SectionedRecyclerViewAdapter of the sectioned RecyclerView adapter library
// (io.github.luizgrp.sectionedrecyclerviewadapter, not served).
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Shows its sections one after the other. A section takes a header row when it has a header
 * layout, then, while LOADING, FAILED or EMPTY, one row of that state's layout (none without one),
 * and while LOADED one row per item. A LOADED section with no items takes no row, header included.
 */
class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections = ArrayList<Section>()

    /**
     * A section's rows: [headerRows] (0 or 1) of the header, then [bodyRows] of the kind [body].
     */
    private class SectionRows(val headerRows: Int, val body: Int, val bodyRows: Int)

    /**
     * The row at an adapter position: its section, its kind, and for an item row its position
     * within the section's items (-1 for a header row).
     */
    private class Row(val sectionIndex: Int, val kind: Int, val positionInSection: Int)

    fun addSection(section: Section) {
        sections.add(section)
    }

    fun getSectionForPosition(adapterPosition: Int): Section = sections[rowAt(adapterPosition).sectionIndex]

    /**
     * The position of the row within its section's items, the header row not counted.
     */
    fun getPositionInSection(adapterPosition: Int): Int = rowAt(adapterPosition).positionInSection

    override fun getItemCount(): Int = sections.sumOf { rowsOf(it).let { rows -> rows.headerRows + rows.bodyRows } }

    /**
     * Encodes the section's index and the row kind.
     */
    override fun getItemViewType(position: Int): Int = rowAt(position).let { it.sectionIndex * KINDS + it.kind }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections[viewType / KINDS]
        val kind = viewType % KINDS
        val layout = when (kind) {
            HEADER -> section.headerResourceId
            ITEM -> section.itemResourceId
            LOADING -> section.loadingResourceId
            FAILED -> section.failedResourceId
            else -> section.emptyResourceId
        } ?: throw IllegalStateException("The section has no layout for row kind $kind")
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return when (kind) {
            HEADER -> section.getHeaderViewHolder(view)
            ITEM -> section.getItemViewHolder(view)
            else -> PlainViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rowAt(position)
        val section = sections[row.sectionIndex]
        when (row.kind) {
            HEADER -> section.onBindHeaderViewHolder(holder)
            ITEM -> section.onBindItemViewHolder(holder, row.positionInSection)
            LOADING -> section.onBindLoadingViewHolder(holder)
            FAILED -> section.onBindFailedViewHolder(holder)
            else -> section.onBindEmptyViewHolder(holder)
        }
    }

    private fun rowsOf(section: Section): SectionRows {
        val stateLayout = when (section.state) {
            Section.State.LOADED -> {
                val total = section.getContentItemsTotal()
                // The section may have changed its state while counting.
                if (section.state == Section.State.LOADED) {
                    return SectionRows(if (total > 0 && section.headerResourceId != null) 1 else 0, ITEM, total)
                }
                return rowsOf(section)
            }
            Section.State.LOADING -> LOADING to section.loadingResourceId
            Section.State.FAILED -> FAILED to section.failedResourceId
            Section.State.EMPTY -> EMPTY to section.emptyResourceId
        }
        return SectionRows(if (section.headerResourceId != null) 1 else 0, stateLayout.first,
            if (stateLayout.second != null) 1 else 0)
    }

    private fun rowAt(position: Int): Row {
        var start = 0
        for ((index, section) in sections.withIndex()) {
            val rows = rowsOf(section)
            val end = start + rows.headerRows + rows.bodyRows
            // RecyclerView.NO_POSITION (-1) falls here too, into the first section with rows, as -1.
            if (position < end) {
                val offset = position - start
                return if (offset < rows.headerRows) {
                    Row(index, HEADER, -1)
                } else {
                    Row(index, rows.body, offset - rows.headerRows)
                }
            }
            start = end
        }
        throw IndexOutOfBoundsException("Invalid adapter position $position")
    }

    private companion object {
        const val HEADER = 0
        const val ITEM = 1
        const val LOADING = 2
        const val FAILED = 3
        const val EMPTY = 4
        const val KINDS = 5
    }
}
