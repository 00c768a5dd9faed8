/*
 * Click handler for the bookmark button. A logged-out user only gets a prompt message. A logged-in
 * user triggers addMarkah with 0 as its third argument, and PreviewBookmarkCallback finishes the
 * work.
 */
package com.talberex.hadits

import android.view.View

class PreviewBookmarkClick(private val fragment: FragmentKitab) : View.OnClickListener {
    override fun onClick(v: View) {
        val loggedInUser: UserLocalData = fragment.mainActivity!!.userLocalData!!
        if (!loggedInUser.userLoggedIn) {
            fragment.mainActivity!!.showMessage(
                fragment.getString(R.string.app_name),
                fragment.getString(R.string.alert_annotate) + " Sorotan"
            )
        } else {
            fragment.mainActivity!!.addMarkah(fragment.imam!!, fragment.noHadits, 0, PreviewBookmarkCallback(fragment))
        }
    }
}
