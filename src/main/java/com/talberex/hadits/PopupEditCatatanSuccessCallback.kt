/*
 * Moves a successful note edit onto the UI thread, where PopupEditCatatanSuccessRunnable updates
 * the fragment.
 */
package com.talberex.hadits

import android.widget.EditText

internal class PopupEditCatatanSuccessCallback(
    private val fragment: FragmentKitab,
    private val editor: EditText
) : CallbackContext() {
    override fun success() {
        this.fragment.mainActivity!!.runOnUiThread(PopupEditCatatanSuccessRunnable(this.fragment, this.editor))
    }
}
