// Stands in for SectionParameters of the sectioned RecyclerView adapter library
// (io.github.luizgrp.sectionedrecyclerviewadapter, not served).
package io.github.luizgrp.sectionedrecyclerviewadapter

/**
 * The layouts of a [Section]'s rows. A layout left out (null) means that row kind is not shown.
 */
class SectionParameters private constructor(builder: Builder) {
    val itemResourceId: Int? = builder.itemResourceId
    val headerResourceId: Int? = builder.headerResourceId
    val loadingResourceId: Int? = builder.loadingResourceId
    val failedResourceId: Int? = builder.failedResourceId
    val emptyResourceId: Int? = builder.emptyResourceId

    class Builder internal constructor() {
        internal var itemResourceId: Int? = null
        internal var headerResourceId: Int? = null
        internal var loadingResourceId: Int? = null
        internal var failedResourceId: Int? = null
        internal var emptyResourceId: Int? = null

        fun itemResourceId(resourceId: Int) = apply { itemResourceId = resourceId }
        fun headerResourceId(resourceId: Int) = apply { headerResourceId = resourceId }
        fun loadingResourceId(resourceId: Int) = apply { loadingResourceId = resourceId }
        fun failedResourceId(resourceId: Int) = apply { failedResourceId = resourceId }
        fun emptyResourceId(resourceId: Int) = apply { emptyResourceId = resourceId }
        fun build() = SectionParameters(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
