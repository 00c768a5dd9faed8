/*
 * Runs on the UI thread after an edit succeeds: it redraws the note icon on the fragment's
 * frameLayout with the edited text, then shows a short saved toast.
 */
package com.talberex.hadits

import android.widget.EditText
import android.widget.Toast

class PopupEditCatatanSuccessRunnable(
    private val fragment: FragmentKitab,
    private val editor: EditText
) : Runnable {
    override fun run() {
        this.fragment.viewCatatanIcon(this.fragment.frameLayout, this.editor.text.toString())
        Toast.makeText(
            fragment.context!!.applicationContext,
            fragment.getString(R.string.catatan_simpan),
            Toast.LENGTH_SHORT
        ).show()
    }
}
