/*
 * UI-thread step after a successful bookmark add that calls toggleGrade(true).
 */
package com.talberex.hadits

class PreviewBookmarkSuccessRunnable(private val fragment: FragmentKitab) : Runnable {
    override fun run() {
        fragment.toggleGrade(true)
    }
}
