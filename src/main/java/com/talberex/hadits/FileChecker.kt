/*
 * Holds a context and returns checkAllFiles' argument unchanged.
 */
package com.talberex.hadits

import android.content.Context

class FileChecker(private val context: Context) {
    fun checkAllFiles(value: Int): Int {
        return value
    }
}
