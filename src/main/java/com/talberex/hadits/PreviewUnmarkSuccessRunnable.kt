/*
 * After removal succeeds, it switches the grade off again and calls delPermanenMarkah with false
 * and no callback.
 */
package com.talberex.hadits

class PreviewUnmarkSuccessRunnable(private val fragment: FragmentKitab) : Runnable {
    override fun run() {
        fragment.toggleGrade(false)
        fragment.mainActivity!!.delPermanenMarkah(fragment.imam, fragment.noHadits, false, null)
    }
}
