/*
 * Saves the editor's text through insertCatatan for the fragment's imam and noHadits, shows the
 * note icon with that text, then shows a success toast.
 */
package com.talberex.hadits

import android.widget.EditText
import android.widget.Toast

class InsertCatatanRunnable(private val kitab: FragmentKitab,
    private val editor: EditText) : Runnable {
    override fun run() {
        // Nothing here catches exceptions, so a null imam throws out of run.
        kitab.mainActivity!!.insertCatatan(
            kitab.imam!!, kitab.noHadits.toString(), editor.text.toString(),
            kitab.email)
        kitab.viewCatatanIcon(kitab.frameLayout, editor.text.toString())
        val t: Toast = Toast.makeText(kitab.requireContext().applicationContext,
            kitab.getString(R.string.catatan_berhasil),
            Toast.LENGTH_SHORT)
        t.show()
    }
}
