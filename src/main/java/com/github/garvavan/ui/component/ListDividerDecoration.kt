/*
 * getItemOffsets reserves one pixel under each row that gets a divider, and onDraw paints the
 * divider into that gap. Both ask hasLine, so a row gets space exactly when it gets a line, and
 * lines never overlap the next row.
 */
package com.github.garvavan.ui.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.math.roundToInt

/**
 * A 1-px line (the theme's list divider) under each row of a vertical list, indented on the left by
 * [insetDp]. With [noDividerAfterLast] the last row gets no line.
 */
class ListDividerDecoration @JvmOverloads constructor(
    context: Context,
    orientation: Int,
    insetDp: Int,
    private val noDividerAfterLast: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Reads the theme's listDivider once. A theme without one gives null, and onDraw then draws
     * nothing.
     */
    private val divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        val drawable = getDrawable(0)
        // The TypedArray must be recycled, so the drawable is taken out first.
        recycle()
        drawable
    }

    /**
     * Converts dp to px: an inset of 16 at density 2.75 gives 44.
     */
    private val insetPx = (insetDp * context.resources.displayMetrics.density).roundToInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasLine(view, parent, state)) 1 else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val left = parent.paddingLeft + insetPx
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (hasLine(child, parent, state)) {
                // The top of the gap under the child, following its bottom margin and any running
                // translation animation.
                val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin +
                        child.translationY.roundToInt()
                divider.setBounds(left, top, right, top + 1)
                divider.draw(canvas)
            }
        }
    }

    private fun hasLine(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean =
        !noDividerAfterLast || parent.getChildAdapterPosition(view) != state.itemCount - 1
}
