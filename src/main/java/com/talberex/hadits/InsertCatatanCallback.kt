/*
 * On success, runs InsertCatatanRunnable on the main activity's UI thread with the same editor.
 */
package com.talberex.hadits

import android.widget.EditText

class InsertCatatanCallback(private val kitab: FragmentKitab,
    private val editor: EditText) : CallbackContext() {

    override fun success() {
        kitab.mainActivity!!.runOnUiThread(InsertCatatanRunnable(kitab, editor))
    }
}
