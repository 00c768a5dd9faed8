/*
 * Stores getNamaBab's result, or an empty string for null, in mNamaBab and ttNoLain.
 */
package com.talberex.hadits

suspend fun FragmentKitab.loadNamaBab() {
    val ret = mainActivity!!.getNamaBab(imam!!, noHadits) ?: ""
    mNamaBab = ret;
    ttNoLain!!.setText(mNamaBab)
}
