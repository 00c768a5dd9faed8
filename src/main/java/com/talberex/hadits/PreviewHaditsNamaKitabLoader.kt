/*
 * Stores getNamaKitab's result in mNamaKitab and shows it in tvNamaKitab.
 */
package com.talberex.hadits

suspend fun FragmentKitab.loadNamaKitab() {
    val ret = mainActivity!!.getNamaKitab(imam!!, noHadits)

    mNamaKitab = ret;
    tvNamaKitab!!.text = mNamaKitab
}
