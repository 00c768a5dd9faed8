/*
 * Once the filter step succeeds, it works on the UI thread: it clears the search fragment's items,
 * resets pageCari to 0 and reruns findHadits on the fragment's search text with the activity's
 * checked imam and derajat sets.
 */
package com.talberex.hadits

import androidx.fragment.app.Fragment

class FilterHaditsCallback(private val activity : MainActivity,private val fragment  : Fragment) : CallbackContext() {
    override fun success(result : String?) {
        // The fragment must be a FragmentPencarian with a non-null searchText, or the cast or !!
        // throws inside the posted block.
        activity.runOnUiThread {
            (fragment as FragmentPencarian).clearItem()
            activity.pageCari = 0

            activity.findHadits(fragment ,fragment.searchText!!,"",false,false,activity.listCheckedImam,activity.listCheckedDerajat)
        }
    }
}
