/*
 * Handles search submits by clearing focus and routing the query by the selected bottom navigation
 * item. The toc and read tabs store it in searchBab and open babsearch. The annotate tab stores it
 * and calls search on the active FragmentAnnotate.
 */
package com.talberex.hadits

import android.util.Log
import androidx.appcompat.widget.SearchView

class SearchQueryListener(val searchView: SearchView, val activity: MainActivity) :
    SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchView.clearFocus()
        // Other tabs ignore the query, but the submit still counts as handled.
        when(activity.bottomNavigationSelectedItem) {
            R.id.mnu_toc, R.id.mnu_read -> {
                activity.searchBab = query!!
                activity.setActivePage("babsearch")
            }
            R.id.mnu_annotate -> {
                activity.searchBab = query!!
                Log.d("SEARCH","Active ${activity.activeFragmentAnnotate}:$query")
                (activity.activeFragmentAnnotate as FragmentAnnotate).search(query)
            }
        }
        return true
    }

    /**
     * Returning false leaves each keystroke to SearchView's default handling.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }
}
