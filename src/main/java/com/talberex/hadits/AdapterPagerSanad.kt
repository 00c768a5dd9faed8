/*
 * Supplies the pages of a ViewPager2 whose count is fixed by totalPage. Each page is a
 * SanadPreviewer that gets the imam, hadith number and sanad number. Users who are not pro see a
 * different fragment on one page.
 */
package com.talberex.hadits

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class AdapterPagerSanad(
    fragment: Fragment,
    private val totalPage : Int,
    private val imam : String,
    private val noHdt : Int,
    private val activity : MainActivity
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return totalPage
    }

    override fun createFragment(position: Int): Fragment {

        if(!activity.isPro()) {
            // For non-pro users the third page (position 2) is FragmentSanad_pro with no
            // arguments.
            if (position == 2){
                return FragmentSanad_pro()
            }
        }

        val fragment : Fragment = SanadPreviewer()

        val bundle = Bundle()
        bundle.putString("imam",imam)
        bundle.putInt("noHadits",noHdt)
        // Sanad numbers are 1-based: position 0 gives sanad 1.
        bundle.putInt("sanad",position+1)

        fragment.arguments = bundle

        return fragment
    }

}
