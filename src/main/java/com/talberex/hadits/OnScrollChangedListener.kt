package com.talberex.hadits

/**
 * Receives scroll changes: the source view, the new offsets, then the previous offsets.
 */
interface OnScrollChangedListener {
    fun onScrollChanged(
        source: ObservableScrollView?,
        l: Int,
        t: Int,
        oldl: Int,
        oldt: Int
    )
}
