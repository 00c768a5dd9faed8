/*
 * Starts MainActivity under Robolectric, lets the main looper run for one second, then walks the
 * window's view tree depth first and prints the text of each TextView that is shown and not blank.
 */
package com.talberex.hadits

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The README's start command (not part of the test run): launches MainActivity as the launcher
 * does, under Robolectric, and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A view that is not shown ends the walk for its whole subtree, because isShown is also
        // false for the children of a hidden parent.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
