/*
 * Posted on the UI thread after a failed bookmark add, and does nothing.
 */
package com.talberex.hadits

class PreviewBookmarkErrorRunnable : Runnable {
    override fun run() {}
}
