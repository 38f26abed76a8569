// Stands in for Section of the sectioned RecyclerView adapter library
// (io.github.luizgrp.sectionedrecyclerviewadapter, not served).
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A group of rows in a [SectionedRecyclerViewAdapter]: an optional header, then, by [state], its
 * items or one loading, failed or empty row.
 */
abstract class Section(sectionParameters: SectionParameters) {

    enum class State { LOADING, LOADED, FAILED, EMPTY }

    var state: State = State.LOADED

    val itemResourceId: Int? = sectionParameters.itemResourceId
    val headerResourceId: Int? = sectionParameters.headerResourceId
    val loadingResourceId: Int? = sectionParameters.loadingResourceId
    val failedResourceId: Int? = sectionParameters.failedResourceId
    val emptyResourceId: Int? = sectionParameters.emptyResourceId

    /**
     * The number of items. The adapter asks only while the section is LOADED; the section may
     * change its state here.
     */
    abstract fun getContentItemsTotal(): Int

    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder

    /**
     * Binds the item at [position], counted within this section's items.
     */
    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    open fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = PlainViewHolder(view)

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {}

    open fun onBindLoadingViewHolder(holder: RecyclerView.ViewHolder) {}

    open fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder) {}

    open fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder) {}
}

/**
 * The holder of a row that its section binds with no holder of its own.
 */
internal class PlainViewHolder(view: View) : RecyclerView.ViewHolder(view)
