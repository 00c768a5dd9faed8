/*
 * When it fires, the task posts to the shared handler a call to MainActivity.insertView that
 * records a "podcast" entry. It then cancels the timer and clears its Ref, so it acts once.
 */
package com.talberex.hadits

import android.os.Handler

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

class MiniPlayerTimerTask(
    private val handlerRef: Ref.ObjectRef<Handler?>,
    private val podcast: FragmentPodcast,
    private val imam: String?,
    private val nohdt: String?,
    private val cdn: String?,
    private val title: String?,
    private val timerRef: Ref.ObjectRef<Timer?>
) : TimerTask() {
    override fun run() {
        // Both Refs must hold values when this runs, and imam and nohdt must be non-null.
        handlerRef.element!!.post(Runnable {
            (podcast.activity as MainActivity).insertView(
                podcast.email,
                imam!!,
                nohdt!!,
                cdn,
                "podcast",
                title
            )
            timerRef.element!!.cancel()
            timerRef.element = null
        })
    }
}
