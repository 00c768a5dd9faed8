/*
 * Runs a five-page onboarding pager inside the host MainActivity, with dot indicators, a next
 * button and two finishing actions. onCreateView inflates the layout, attaches
 * AppSectionsPagerAdapter to the pager, and stores the indicator views and the bottom bar in
 * companion fields. A page-change listener moves the highlighted dot and, on the last page, swaps
 * the next controls for the continue text, but only when the activity reports isDbLoaded. Both
 * finishing clicks hand control back to MainActivity by clearing its stack, setting activePage to
 * "home" and calling generateFTS.
 */
package com.talberex.hadits

import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout

class FragmentSplashScreen : Fragment() {

    /**
     * Assigned in onCreateView; until then it is null, and every click handler dereferences it
     * with !!.
     */
    private var activity: MainActivity? = null
    private var mView: View? = null
    private var mAppSectionsPagerAdapter: AppSectionsPagerAdapter? = null
    var mViewPager: ViewPager? = null
        private set
    var mNext: RelativeLayout? = null
        private set
    // Exposed under a separate name because Fragment.getActivity() is final
    val activity_2: MainActivity?
        get() = activity
    var doneText: TextView? = null
        private set
    var tvLanjutkan: TextView? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_splash_screen, container, false)
        // A plain cast to MainActivity? throws ClassCastException if the host is any other
        // activity, so this fragment must live in MainActivity.
        activity = getActivity() as MainActivity?
        mViewPager = mView!!.findViewById<View>(R.id.pager_sanad) as ViewPager
        // Captured so the next-button lambda reads the pager through this fragment instance.
        val screen = this
        mAppSectionsPagerAdapter = AppSectionsPagerAdapter(childFragmentManager)
        mViewPager!!.adapter = mAppSectionsPagerAdapter
        img1 = mView!!.findViewById<View>(R.id.circle1) as ImageView
        img2 = mView!!.findViewById<View>(R.id.circle2) as ImageView
        img3 = mView!!.findViewById<View>(R.id.circle3) as ImageView
        img4 = mView!!.findViewById<View>(R.id.circle4) as ImageView
        img5 = mView!!.findViewById<View>(R.id.circle5) as ImageView
        img6 = mView!!.findViewById<View>(R.id.circle6) as ImageView
        bottomBar = mView!!.findViewById(R.id.bottomBar)
        // Only five pages exist (getCount returns 5), so the sixth dot is hidden, though the
        // listener still resets its image.
        img6!!.visibility = View.GONE
        mNext = mView!!.findViewById<View>(R.id.next) as RelativeLayout
        mNext!!.setOnClickListener {
            // Advances one page with smooth scrolling each time the next button is tapped.
            if (screen.mViewPager!!.currentItem < 5) screen.mViewPager!!.setCurrentItem(
                screen.mViewPager!!.currentItem + 1,
                true
            )
        }
        tvLanjutkan = mView!!.findViewById<View>(R.id.tvLanjutkan) as TextView
        tvLanjutkan!!.setOnClickListener {
            // The click is logged before the check, so while the database is not loaded a tap only
            // logs and does nothing else.
            activity!!.logger("c_halaman_terakhir_fitur", "click")
            if (activity!!.isDbLoaded) {
                // This path, unlike the done text, also clears isFirstRun and sets fromSplash
                // before switching to home.
                activity!!.userLocalData!!.isFirstRun = false
                activity!!.emptyStack()
                activity!!.activePage = "home"
                activity!!.fromSplash = true
                activity!!.generateFTS()
            }
        }
        doneText = mView!!.findViewById<View>(R.id.tvDone) as TextView
        // Unlike tvLanjutkan, this handler neither checks isDbLoaded nor touches isFirstRun or
        // fromSplash.
        doneText!!.setOnClickListener {
            activity_2!!.emptyStack()
            activity_2!!.activePage = "home"
            activity_2!!.generateFTS()
        }
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(i: Int) {
                // Resets the default controls on every selection; individual cases below then
                // override them.
                mNext!!.visibility = View.VISIBLE
                doneText!!.visibility = View.GONE
                // Example: selecting index 2 sets circle3 to circle_selected and every other dot
                // to circle_normal.
                when (i) {
                    0 -> {
                        img1!!.setImageResource(R.drawable.circle_selected)
                        img2!!.setImageResource(R.drawable.circle_normal)
                        img3!!.setImageResource(R.drawable.circle_normal)
                        img4!!.setImageResource(R.drawable.circle_normal)
                        img5!!.setImageResource(R.drawable.circle_normal)
                        img6!!.setImageResource(R.drawable.circle_normal)
                    }
                    1 -> {
                        img2!!.setImageResource(R.drawable.circle_selected)
                        img1!!.setImageResource(R.drawable.circle_normal)
                        img3!!.setImageResource(R.drawable.circle_normal)
                        img4!!.setImageResource(R.drawable.circle_normal)
                        img5!!.setImageResource(R.drawable.circle_normal)
                        img6!!.setImageResource(R.drawable.circle_normal)
                    }
                    2 -> {
                        img3!!.setImageResource(R.drawable.circle_selected)
                        img2!!.setImageResource(R.drawable.circle_normal)
                        img1!!.setImageResource(R.drawable.circle_normal)
                        img4!!.setImageResource(R.drawable.circle_normal)
                        img5!!.setImageResource(R.drawable.circle_normal)
                        img6!!.setImageResource(R.drawable.circle_normal)
                    }
                    3 -> {
                        img4!!.setImageResource(R.drawable.circle_selected)
                        img2!!.setImageResource(R.drawable.circle_normal)
                        img1!!.setImageResource(R.drawable.circle_normal)
                        img3!!.setImageResource(R.drawable.circle_normal)
                        img5!!.setImageResource(R.drawable.circle_normal)
                        img6!!.setImageResource(R.drawable.circle_normal)
                        // Only this page restores the bottom bar and hides the continue text, so
                        // swiping back from the last page undoes its changes; pages 0 to 2 leave
                        // them as they were.
                        bottomBar!!.visibility = View.VISIBLE
                        tvLanjutkan!!.visibility = View.GONE
                    }
                    else -> {
                        // The else branch covers index 4, the last page, and highlights circle5.
                        img5!!.setImageResource(R.drawable.circle_selected)
                        img2!!.setImageResource(R.drawable.circle_normal)
                        img3!!.setImageResource(R.drawable.circle_normal)
                        img1!!.setImageResource(R.drawable.circle_normal)
                        img4!!.setImageResource(R.drawable.circle_normal)
                        img6!!.setImageResource(R.drawable.circle_normal)
                        // Checked only when the page is selected; if the database finishes loading
                        // while the user stays here, these controls are not switched until the
                        // page is selected again.
                        if (activity_2!!.isDbLoaded) {
                            mNext!!.visibility = View.GONE
                            doneText!!.visibility = View.GONE
                            tvLanjutkan!!.visibility = View.VISIBLE
                            bottomBar!!.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        return mView
    }

    /**
     * fm!! throws if a null FragmentManager is passed in.
     */
    class AppSectionsPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        // Sparse array to keep track of registered fragments in memory
        private var registeredFragments: SparseArray<Fragment?> = SparseArray<Fragment?>()
        /**
         * Returns the cached fragment for a position, or null if none has been created yet; logs
         * on every call.
         */
        fun getRegisteredFragment(position: Int): Fragment? {
            Log.d("Browse", "getRegisteredFragment: ")
            return registeredFragments.get(position)
        }

        /**
         * Returns the cached instance when one exists, otherwise builds the page class for the
         * index, caches it in registeredFragments, and returns it, so repeated calls for one index
         * yield the same object.
         */
        override fun getItem(i: Int): Fragment {
            val registeredFragment = getRegisteredFragment(i)
            if (registeredFragment != null) {
                return registeredFragment
            }
            val fragment: Fragment
            when (i) {
                0 -> {
                    fragment = FragmentSplashPage1()
                    registeredFragments.put(i, fragment)
                }
                1 -> {
                    fragment = FragmentSplashPage2()
                    registeredFragments.put(i, fragment)
                }
                2 -> {
                    fragment = FragmentSplashPage3()
                    registeredFragments.put(i, fragment)
                }
                3 -> {
                    fragment = FragmentSplashPage4()
                    registeredFragments.put(i, fragment)
                }
                4 -> {
                    fragment = FragmentSplashPage5()
                    registeredFragments.put(i, fragment)
                    // Also published through the companion so code outside the adapter can reach
                    // the last page.
                    fragmentSplashPage5 = fragment
                }
                else -> {
                    // Any index above 4 is also served as a FragmentSplashPage5.
                    fragment = FragmentSplashPage5()
                    registeredFragments.put(i, fragment)
                    fragmentSplashPage5 = fragment
                }
            }
            return fragment
        }

        override fun getCount(): Int {
            // Indices 0 to 4, matching circle1 to circle5.
            return 5
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Example: position 0 gives "Jalur 1".
            return "Jalur " + (position + 1)
        }

    }

    /**
     * Companion fields are shared by all instances of this fragment, and each onCreateView
     * overwrites them with views from its own layout.
     */
    companion object {
        private var img1: ImageView? = null
        private var img2: ImageView? = null
        private var img3: ImageView? = null
        private var img4: ImageView? = null
        private var img5: ImageView? = null
        private var img6: ImageView? = null
        /**
         * Readable from outside, but only assigned in onCreateView.
         */
        var bottomBar: AppBarLayout? = null
            private set
        /**
         * Set by the adapter whenever it creates the page at index 4 or higher; null before that.
         */
        var fragmentSplashPage5: FragmentSplashPage5? = null
    }
}
