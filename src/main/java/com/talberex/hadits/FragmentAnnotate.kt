/*
 * Hosts three tabbed pages in a ViewPager and forwards search text to MainActivity together with
 * the page fragment of the current tab. onCreateView wires the adapter and TabLayout, then caches
 * the hosting MainActivity. onViewCreated, onResume, onHiddenChanged, getItem and search all
 * dereference that cached activity with !!, so they depend on onCreateView having run. The inner
 * adapter keeps one fragment per position in a SparseArray and mirrors pages into typed fields,
 * set both when created in getItem and when returned by instantiateItem; search picks one of those
 * fields by the pager's current position.
 */
package com.talberex.hadits

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.example.android.common.logger.Log
import com.google.android.material.tabs.TabLayout

class FragmentAnnotate : Fragment() {
    private var mViewPager: ViewPager? = null
    private var slideTabLayout: TabLayout? = null
    private var mainActivity: MainActivity? = null
    private var mProgressView: ProgressBar? = null

    private var annotateCollectionPager: AnnotateCollectionPager? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_annotate, container, false)
        mProgressView = view.findViewById<ProgressBar>(R.id.vLoading)
        // The child fragment manager keeps the pages nested in this fragment rather than in the
        // activity.
        annotateCollectionPager =
            AnnotateCollectionPager(childFragmentManager)

        mViewPager = view.findViewById<View>(R.id.annotate_pager) as ViewPager
        mViewPager!!.adapter = annotateCollectionPager
        slideTabLayout = view.findViewById<View>(R.id.tabLayout) as TabLayout
        mViewPager!!.clearAnimation()
        // Tab labels come from getPageTitle of the adapter assigned just above.
        slideTabLayout!!.setupWithViewPager(mViewPager)
        slideTabLayout!!.setTabTextColors(
            ContextCompat.getColorStateList(
                requireActivity(),
                R.color.tabbar_style
            )
        )
        slideTabLayout!!.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.tabline_annotate
            )
        )
        mainActivity = requireActivity() as MainActivity
        mainActivity!!.logger("v_halaman_catat", "view")
        mainActivity!!.progresVisibilty(false)
        if (!mainActivity!!.isDoneSynch) {
            showProgress(true)
        } else {
            showProgress(false)
        }
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When a show/hide transaction reveals this fragment again, it re-applies the title and
        // clears the subtitle, as onViewCreated does on first display.
        if (!hidden) {
            mainActivity!!.supportActionBar!!.title = "Annotate"
            mainActivity!!.supportActionBar!!.subtitle = null
            mainActivity!!.progresVisibilty(false)
            Log.d("ANNOTATE", "Hidden Annota")
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("Annotate", "Annotate Resume")
        mainActivity!!.showBottomNavigation()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        Log.d("Annotate", "Attach Fragment => $childFragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity!!.supportActionBar!!.title = "Annotate"
        mainActivity!!.supportActionBar!!.subtitle = null
    }

    inner class AnnotateCollectionPager(fm: FragmentManager?) :
        FragmentStatePagerAdapter(fm!!) {
        var fragmentMarkah: FragmentMarkah? = null
            private set
        var fragmentPenanda: FragmentPenanda? = null
            private set
        var fragmentCatatan: FragmentCatatan? = null
            private set
        /**
         * Keyed by page position; each position holds the fragment first created for it in
         * getItem, and entries are only ever added, so getItem hands back the same instance for
         * the adapter's lifetime.
         */
        private val registeredFragments = SparseArray<Fragment>()
        fun getRegisteredFragment(position: Int): Fragment? {
            android.util.Log.d("Browse", "getRegisteredFragment: ")
            // Returns null when no fragment has been created for the position yet.
            return registeredFragments[position]
        }

        override fun getItem(i: Int): Fragment {
            // Every page request resets the action bar title and subtitle, even when a cached page
            // is returned.
            mainActivity!!.supportActionBar!!.title = "Annotate"
            mainActivity!!.supportActionBar!!.subtitle = null
            val registeredFragment = getRegisteredFragment(i)
            if (registeredFragment != null) {
                return registeredFragment
            } else {
                // Positions 0 and 1 have their own pages; any other position, in practice 2 since
                // getCount is 3, gets the third page.
                return when (i) {
                    0 -> {
                        fragmentMarkah = FragmentMarkah()
                        registeredFragments.put(i, fragmentMarkah)
                        fragmentMarkah!!
                    }

                    1 -> {
                        fragmentPenanda = FragmentPenanda()
                        registeredFragments.put(i, fragmentPenanda)
                        fragmentPenanda!!
                    }

                    else -> {
                        fragmentCatatan = FragmentCatatan()
                        registeredFragments.put(i, fragmentCatatan)
                        fragmentCatatan!!
                    }
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The superclass may return a fragment it already holds, such as one restored from
            // saved state, without calling getItem, so the typed fields are re-pointed to it here;
            // registeredFragments is not updated on this path.
            val fragment = super.instantiateItem(container, position)
            when (fragment) {
                is FragmentMarkah -> fragmentMarkah = fragment
                is FragmentPenanda -> fragmentPenanda = fragment
                is FragmentCatatan -> fragmentCatatan = fragment
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles follow the positions used in getItem; any position above 1 gets the third
            // title.
            return when (position) {
                0 -> getString(R.string.menu_markah)
                1 -> getString(R.string.menu_tanda)
                else -> getString(R.string.menu_catatan)
            }
        }

        override fun getCount(): Int {
            // Fixed at three, so positions run 0 to 2.
            return 3
        }
    }

    private fun showProgress(show: Boolean) {
        // Intentionally does nothing
    }

    /**
     * The typed page field must already be set by instantiateItem for the current tab, or the !!
     * throws.
     */
    fun search(search: String) {
        Log.d("SEARCH", " item => " + mViewPager!!.currentItem)
        // Position 0 searches through findMarkah, 1 through findPenanda, and every other position
        // through findCatatan, each with the page fragment held for that tab.
        if (mViewPager!!.currentItem == 0) {
            mainActivity!!.findMarkah(search, annotateCollectionPager!!.fragmentMarkah!!)
        } else if (mViewPager!!.currentItem == 1) {
            mainActivity!!.findPenanda(search, annotateCollectionPager!!.fragmentPenanda!!)
        } else {
            mainActivity!!.findCatatan(search, annotateCollectionPager!!.fragmentCatatan!!)
        }
    }
}
