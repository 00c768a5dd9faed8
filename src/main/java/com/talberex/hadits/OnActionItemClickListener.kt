package com.talberex.hadits

import android.view.MenuItem

/**
 * Callback for a selected menu action.
 */
interface OnActionItemClickListener {
    fun onActionItemClick(item: MenuItem)
}
