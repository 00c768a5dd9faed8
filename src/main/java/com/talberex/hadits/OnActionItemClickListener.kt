package com.talberex.hadits

import android.view.MenuItem

/**
 * Callback for a selected menu action; item may be null.
 */
interface OnActionItemClickListener {
    fun onActionItemClick(item: MenuItem?)
}
