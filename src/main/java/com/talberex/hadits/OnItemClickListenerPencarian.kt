package com.talberex.hadits

/**
 * A click callback that passes a row position together with a text value.
 */
interface OnItemClickListenerPencarian {
    fun onItemClick(position: Int, text: String)
}
