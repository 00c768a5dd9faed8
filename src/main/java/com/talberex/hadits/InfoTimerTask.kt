/*
 * Timer task that, when it fires, posts an insertView call for the given imam and hadith number to
 * the held Handler. The call passes titleThematic only when the source is "hadits tematik", and
 * otherwise an empty string. It then cancels the shared timer and sets the reference to null. Both
 * references and imam and noHdt must be non-null at run time, or !! throws.
 */
package com.talberex.hadits

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class InfoTimerTask(
        private val handlerRef: Ref.ObjectRef<Handler>,
        private val activity : MainActivity,
        private val imam : String?,
        private val noHdt : String?,
        private val url: String?,
        private val from : String,
        private val timerRef : Ref.ObjectRef<Timer>
) : TimerTask() {
    override fun run() {
        val handler = handlerRef.element!!
        handler.post {
            val email = activity.email

            activity.insertView(email, imam!!, noHdt!!, url, from, if (from == "hadits tematik") activity.titleThematic else "")

            timerRef.element!!.cancel()
            timerRef.element = null
        }
    }
}
