/*
 * Asks the activity to run showTodoWhenBlank when posted.
 */
package com.talberex.hadits

internal class PreviewHaditsErrorRunnable(private val fragment: FragmentKitab) : Runnable {
    override fun run() {
        fragment.mainActivity!!.showTodoWhenBlank()
    }
}
