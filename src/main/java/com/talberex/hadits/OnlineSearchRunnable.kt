/*
 * Sets online to false. Unless loading from resume, it then subtracts totalRow from the activity's
 * totalCari and searches again.
 */
package com.talberex.hadits

class OnlineSearchRunnable(private val fragment: FragmentPencarian) : Runnable {

    override fun run() {
        fragment.online = false
        if (!fragment.mLoadFromResume) {
            fragment.activity!!.totalCari -= fragment.totalRow
            // Example: a totalCari of 10 minus a totalRow of 15 gives -5, which is clamped to 0.
            if (fragment.activity!!.totalCari < 0) {
                fragment.activity!!.totalCari = 0
            }
            fragment.activity!!.findHadits(
                fragment, fragment.searchText!!, "", fragment.firstLoad, false,
                fragment.listCheckedImam, fragment.listCheckedDerajat
            )
        }
    }

}
