/*
 * A 30-second countdown that ignores its ticks and calls checkAudio on the FragmentKitab when it
 * finishes.
 */
package com.talberex.hadits

import android.os.CountDownTimer

class CheckAudioRetryTimer(private val kitab: FragmentKitab) : CountDownTimer(30000, 1000) {
    override fun onFinish() {
        kitab.checkAudio()
    }

    override fun onTick(millisUntilFinished: Long) {}
}
