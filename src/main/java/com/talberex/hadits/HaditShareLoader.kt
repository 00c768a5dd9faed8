/*
 * Fetches the current hadits through getHadits and passes it to popupPilihanShare, using an empty
 * string when the result is null.
 */
package com.talberex.hadits

class HaditShareLoader(private val kitab: FragmentKitab) {
    suspend fun load() {
        val haditAsli = kitab.mainActivity!!.getHadits(kitab.imam, kitab.noHadits)
        kitab.popupPilihanShare(haditAsli ?: "")
    }
}
