/*
 * Spaces the pages of a snapping RecyclerView. For every child, getItemOffsets fixes its width and
 * sets its left and right insets, and only the outer insets of the first and last page are widened
 * so that each can sit in the middle.
 */
package com.talberex.hadits

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every page of a horizontal, snapping list the width [itemWidth] and a gap of [gapRatio]
 * of the screen width on each side; the first and last pages get enough extra room to be snapped
 * to the middle of the list. [activity] is the page the list is shown on.
 */
class PagerSnapDecorator(
    private val context: Context,
    private val itemWidth: Int,
    private val gapRatio: Float,
    activity: MainActivity
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val gap = (screenWidth * gapRatio).toInt()
        // The width is written on every offset pass and overrides what the item layout asked for.
        view.layoutParams.width = itemWidth
        val position = parent.getChildAdapterPosition(view)
        // With a single item, position 0 is also last, so both sides get edge.
        val last = state.itemCount - 1
        // The list is as wide as the screen when it has not been laid out yet.
        val listWidth = if (parent.width > 0) parent.width else screenWidth
        // Example: screen and list 1080 px wide, gapRatio 0.05, itemWidth 800. Then gap is 54 and
        // edge is max(54, 140) = 140, so the first page starts 140 px in and ends 140 px from the
        // right.
        val edge = maxOf(gap, (listWidth - itemWidth) / 2)
        outRect.left = if (position == 0) edge else gap
        outRect.right = if (position == last) edge else gap
    }
}
