/*
 * Runs the activity's findHadits for the fragment's search text unless the fragment is loading
 * from resume. Search text made only of digits sets online to false. Any other text sets online to
 * true and first clamps a negative pageCari to 0. Both branches pass the same arguments, so only
 * these flags differ.
 */
package com.talberex.hadits

import android.util.Log

class LocalSearchRunnable(private val fragment: FragmentPencarian) : Runnable {

    override fun run() {
        Log.e(fragment.TAG, "Run local angka Hadits 1")
        if (!fragment.mLoadFromResume) {
            // JIKA MENCARI ANGKA
            if (fragment.searchText!!.matches(Regex("^[0-9]+$"))) {
                fragment.online = false
                fragment.activity!!.findHadits(
                    fragment, fragment.searchText!!, "", fragment.firstLoad, false,
                    fragment.listCheckedImam, fragment.listCheckedDerajat
                )
            } else {
                fragment.online = true
                if (fragment.activity!!.pageCari < 0) {
                    fragment.activity!!.pageCari = 0
                }
                fragment.activity!!.ErrorLog("trackdadheonline", "3")
                fragment.activity!!.findHadits(
                    fragment, fragment.searchText!!, "", fragment.firstLoad, false,
                    fragment.listCheckedImam, fragment.listCheckedDerajat
                )
            }
        }
    }

}
