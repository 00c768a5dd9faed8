/*
 * Holds one optional listener and does nothing else with the mode. While no listener is set,
 * clicks reach only the text view.
 */
package com.talberex.hadits

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Action mode callback for a text view's selection (customSelectionActionModeCallback): each
 * clicked menu item goes to the OnActionItemClickListener, which acts on the selection
 * (FragmentKitab: mn_copy, mn_penanda, mn_catatan, mn_share). The click is not consumed, so the
 * text view's own items keep working.
 */
class TextViewActionMode : ActionMode.Callback {
    private var onActionItemClickListener: OnActionItemClickListener? = null

    fun setOnActionItemClickListener(listener: OnActionItemClickListener?) {
        onActionItemClickListener = listener
    }

    /**
     * Returning true lets the selection mode start with the menu as given.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = true

    /**
     * false tells the framework the menu was not changed on this prepare pass.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        onActionItemClickListener?.onActionItemClick(item)
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Nothing is held for the mode.
    }
}
