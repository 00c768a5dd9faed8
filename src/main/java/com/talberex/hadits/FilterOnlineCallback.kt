/*
 * On success, it works on the UI thread: it clears the search fragment's items, sets pageCari to
 * 1, logs a trace entry and restarts searchOnline on the fragment's search text, passing 0. The
 * fragment must be a FragmentPencarian with non-null searchText.
 */
package com.talberex.hadits

import androidx.fragment.app.Fragment

class FilterOnlineCallback(private val activity : MainActivity,private val fragment  : Fragment) : CallbackContext() {
    override fun success(result : String?) {
        activity.runOnUiThread {
            (fragment as FragmentPencarian).clearItem()
            activity.pageCari = 1
            activity.ErrorLog("trackdadheonline","1")
            activity.searchOnline(fragment ,fragment.searchText!!,0)
        }
    }
}
