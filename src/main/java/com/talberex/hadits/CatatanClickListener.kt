/*
 * On click, opens popupCatatan on the FragmentKitab, then logs a "Catatan" event through
 * gaLogEvent with imam and noHadits.
 */
package com.talberex.hadits

import android.view.View

class CatatanClickListener(private val kitab: FragmentKitab) : View.OnClickListener {
    override fun onClick(v: View) {
        kitab.popupCatatan()
        kitab.mainActivity!!.gaLogEvent("Catatan", kitab.imam, "" + kitab.noHadits, "", "")
    }
}
