/*
 * Cancels the edit-note dialog on click and saves nothing.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View

internal class PopupEditCatatanCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
