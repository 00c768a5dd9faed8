/*
 * Turns a generic item click into the search-method callback, passing the clicked position on
 * unchanged.
 */
package com.talberex.hadits

/**
 * Reports the search method row that was chosen; MetodePencarianAdapter hears it as an item click.
 */
interface MetodePencarianCallback : OnItemClickListener {
    fun onItemSelected(position: Int)

    override fun onItemClick(position: Int) {
        onItemSelected(position)
    }
}
