/*
 * Finishes a bookmark add: on success it records the bookmark through insertBookmark, then posts
 * the grade update to the UI thread, while an error posts PreviewBookmarkErrorRunnable.
 */
package com.talberex.hadits

class PreviewBookmarkCallback(private val fragment: FragmentKitab) : CallbackContext() {
    override fun success() {
        fragment.mainActivity!!.insertBookmark(fragment.imam!!, fragment.noHadits.toString(), fragment.email)
        // insertBookmark runs on the callback's own thread, before the UI update is posted.
        fragment.mainActivity!!.runOnUiThread(PreviewBookmarkSuccessRunnable(fragment))
    }

    override fun error(s: String?) {
        fragment.mainActivity!!.runOnUiThread(PreviewBookmarkErrorRunnable())
    }
}
