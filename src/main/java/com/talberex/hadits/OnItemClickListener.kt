package com.talberex.hadits

/**
 * A callback that receives the position of a tapped row from MetodePencarianAdapter.
 */
interface OnItemClickListener {
    fun onItemClick(position: Int)
}
