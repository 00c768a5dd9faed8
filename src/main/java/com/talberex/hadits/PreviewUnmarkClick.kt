/*
 * Click handler for removing a mark. A logged-out user only gets a prompt message. For a logged-in
 * user, the grade icon is cleared and delMarkah is called with PreviewUnmarkCallback.
 */
package com.talberex.hadits

import android.util.Log
import android.view.View

class PreviewUnmarkClick(private val fragment: FragmentKitab) : View.OnClickListener {
    override fun onClick(v: View) {
        val loggedInUser: UserLocalData = fragment.mainActivity!!.userLocalData!!
        if (!loggedInUser.userLoggedIn) {
            fragment.mainActivity!!.showMessage(
                fragment.getString(R.string.app_name),
                fragment.getString(R.string.alert_annotate) + " Sorotan"
            )
        } else {
            Log.d(FragmentKitab.TAG, "remove markah")
            // The icon is switched off right away, without waiting for the delete callback.
            fragment.toggleGrade(false)
            fragment.mainActivity!!.delMarkah(fragment.imam, fragment.noHadits, PreviewUnmarkCallback(fragment))
        }
    }
}
