/*
 * Resets imgCatatan to ic_catatan, then shows a snackbar with the catatan_hapus text for the
 * current imam and noHadits.
 */
package com.talberex.hadits

class DeleteNotesRunnable(private val kitab: FragmentKitab) : Runnable {
    override fun run() {
        kitab.imgCatatan?.setImageResource(R.drawable.ic_catatan)
        kitab.showSnackbar(kitab.getString(R.string.catatan_hapus), kitab.imam, kitab.noHadits)
    }
}
