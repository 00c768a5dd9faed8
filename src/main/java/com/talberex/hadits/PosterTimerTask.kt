/*
 * Timer task that, when it fires, posts an insertView call to the held Handler for the poster,
 * with source "poster" and an empty title. It then cancels the shared timer and sets the reference
 * to null. handlerRef must hold a Handler before run, or the cast throws.
 */
package com.talberex.hadits

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class PosterTimerTask(private val handlerRef : Ref.ObjectRef<Handler>,private val activity : MainActivity,private val imam : String,private val noHdt : String,private val poster : String,private val timerRef: Ref.ObjectRef<Timer>) : TimerTask() {
    override fun run() {
        var handler = handlerRef.element as Handler
        handler.post {
            activity.insertView(
                activity.email,
                imam,
                noHdt,
                poster,
                "poster",
                ""
            )

            timerRef.element!!.cancel()
            timerRef.element = null
        }
    }
}
