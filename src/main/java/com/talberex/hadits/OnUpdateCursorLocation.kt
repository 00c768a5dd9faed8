package com.talberex.hadits

/**
 * Reports a start and an end position, and either one may be null.
 */
interface OnUpdateCursorLocation {
    fun OnUpdateCursorLocation(start:Int?, end:Int?)
}
