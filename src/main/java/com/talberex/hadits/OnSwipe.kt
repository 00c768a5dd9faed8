package com.talberex.hadits

import android.view.MotionEvent

/**
 * Two callbacks, one for each horizontal swipe direction, each given the MotionEvent that
 * triggered it.
 */
interface OnSwipe {
    fun onSwipeLeftToRight(e: MotionEvent)
    fun onSwipeRightToLeft(e: MotionEvent)
}
