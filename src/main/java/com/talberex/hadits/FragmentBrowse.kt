/*
 * Shows a three-tab browse screen inside MainActivity, with a ViewPager whose inner
 * FragmentStatePagerAdapter builds the table-of-contents, collection and index pages, linked to a
 * TabLayout. onCreateView wires up the adapter, tabs, colours and title. onResume and
 * onHiddenChanged set the action bar and bottom navigation again and refresh the pages. The
 * fragment and its adapter both work through the host activity, reading its imam, filter flag and
 * action bar, and onResume can clear that imam. The adapter caches each page's fragment by
 * position, so the page listener and onResume can reach the live child.
 */
package com.talberex.hadits

import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class FragmentBrowse : Fragment() {
    /**
     * Created in onCreateView; later methods dereference it with !!, so they must run after the
     * view exists.
     */
    var annotateCollectionPager: BrowseCollectionPager? = null
        private set
    private var mViewPager: ViewPager? = null
    private var slideTabLayout: TabLayout? = null
    /**
     * Set only in onPageSelected from the adapter cache, so it stays null until a page is
     * selected.
     */
    var currentFragment: Fragment? = null
    private var mainActivity: MainActivity? = null
    /**
     * Taken once at view creation, empty when the activity has none; onResume only logs it next to
     * the activity's current value.
     */
    private var imam: String? = null
    /**
     * Stays true until the fragment is first hidden; while true, showing it again skips the
     * adapter refresh.
     */
    private var firstOpen = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_browse, container, false)
        // The cast throws if the host is not a MainActivity.
        mainActivity = activity as MainActivity?
        imam = mainActivity?.imam ?: ""
        mainActivity?.logger("v_halaman_lihat", "view")
        setHasOptionsMenu(true)
        // Uses the child manager, so the pages are owned by this fragment rather than the
        // activity.
        annotateCollectionPager = BrowseCollectionPager(childFragmentManager, mainActivity)
        mViewPager = rootView.findViewById(R.id.browse_pager)
        mViewPager!!.adapter = annotateCollectionPager
        mViewPager!!.clearAnimation()
        slideTabLayout = rootView.findViewById(R.id.tabLayout)
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentFragment = annotateCollectionPager!!.getRegisteredFragment(position)
                mainActivity!!.runOnUiThread {
                    // Each selection notifies the adapter, which makes the linked TabLayout
                    // rebuild its tabs by calling getPageTitle for every position.
                    annotateCollectionPager!!.notifyDataSetChanged()
                    Log.d("Browse", "run rowse")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Give the TabLayout the ViewPager
        slideTabLayout!!.setupWithViewPager(mViewPager)
        slideTabLayout!!.tabTextColors = ContextCompat.getColorStateList(
            requireActivity(), R.color.tabbar_style)
        slideTabLayout!!.setSelectedTabIndicatorColor(
            ContextCompat.getColor(requireActivity(), R.color.tabline_toc))
        mainActivity!!.supportActionBar!!.title = getString(R.string.menu_browse)
        return rootView
    }

    override fun onDetach() {
        Log.d("Hadits", "ActiveFragment Browse Detech")
        super.onDetach()
    }

    override fun onDestroy() {
        Log.d("Hadits", "ActiveFragment Browse Destroy")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val imamResume = imam
        val imamMA = mainActivity!!.imam
        Log.d("Hadits", "Browse Resume $imamResume:$imamMA")
        mainActivity!!.supportActionBar!!.title = getString(R.string.menu_browse)
        mainActivity!!.showBottomNavigation()
        // Only acts while the first tab is current and its fragment has been built.
        if (mViewPager!!.currentItem == 0) {
            if (annotateCollectionPager!!.getRegisteredFragment(0) != null) {
                val fragment =
                    annotateCollectionPager!!.getRegisteredFragment(0) as FragmentDaftarIsi
                Log.d("Hadits", "Browse Resume ")
                // When isDaftarIsi is true, the activity's imam is cleared before the child's
                // onHiddenChanged(false) is called directly, so the child runs its show path with
                // no imam selected.
                if (fragment.isDaftarIsi) {
                    mainActivity!!.imam = null
                    fragment.onHiddenChanged(false)
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("Hadits", "ActiveFragment Browse Hidden")
        if (!hidden) {
            mainActivity!!.supportActionBar!!.title = getString(R.string.menu_browse)
            if (mainActivity!!.imam != null) {
                // getBuku must return non-null for a set imam, or the !! throws.
                val bk = mainActivity!!.getBuku(mainActivity!!.imam)
                mainActivity!!.supportActionBar!!.subtitle = bk!!.buku
            }
            // The returned title is discarded; the call is kept for getPageTitle's side effect of
            // resetting the action bar title.
            annotateCollectionPager!!.getPageTitle(mViewPager?.currentItem ?: 0)
            // Skipped on the first show, so pages are refreshed only after the fragment has been
            // hidden at least once.
            if (!firstOpen) annotateCollectionPager!!.notifyDataSetChanged()
            mainActivity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            mainActivity!!.supportActionBar!!.setHomeButtonEnabled(false)
            mainActivity!!.showBottomNavigation()
        } else {
            // Any hide clears firstOpen, so every later show refreshes the adapter.
            firstOpen = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity!!.supportActionBar!!.title = getString(R.string.menu_browse)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setHasOptionsMenu(true)
        val item = menu.findItem(R.id.action_search)
        // Each id must exist in the inflated menu, since findItem returns null otherwise and the
        // property access throws; of these items only share-app and contact are left visible.
        item.isVisible = false
        val item1 = menu.findItem(R.id.mn_bagikan)
        item1.isVisible = false
        val item7 = menu.findItem(R.id.mn_bagiapps)
        item7.isVisible = true
        val item8 = menu.findItem(R.id.mn_contact)
        item8.isVisible = true
        val mIndex = menu.findItem(R.id.mn_font)
        mIndex.isVisible = false
        val mnFontsize = menu.findItem(R.id.mn_fontsize)
        mnFontsize.isVisible = false
        val mn3 = menu.findItem(R.id.mn_laporkan)
        mn3.isVisible = false
        val mn2 = menu.findItem(R.id.mn_info)
        mn2.isVisible = false
        val mnDuplicate = menu.findItem(R.id.mn_indexing)
        mnDuplicate.isVisible = false
        val item5 = menu.findItem(R.id.action_filter)
        item5.isVisible = false
        if (mainActivity!!.mFilterAktif) item5.setIcon(R.drawable.ic_filter_active_24dp) else item5.setIcon(
            R.drawable.ic_filter_list_24dp)
        val mAudio = menu.findItem(R.id.mAudio)
        mAudio.isVisible = false
        val reading = menu.findItem(R.id.mReading)
        reading.isVisible = false
        val mnMatan = menu.findItem(R.id.mnMatan)
        mnMatan.isVisible = false
    }

    inner class BrowseCollectionPager(fm: FragmentManager?, private var activity: MainActivity?) : FragmentStatePagerAdapter(
        fm!!) {
        /**
         * Holds the fragment created for each position. Entries are added in getItem and
         * instantiateItem and never removed, so a fragment the adapter has destroyed can still be
         * returned from here.
         */
        private val registeredFragments =
            SparseArray<Fragment>()

        /**
         * Returns null for a position whose fragment has not yet been built or instantiated.
         */
        fun getRegisteredFragment(position: Int): Fragment? {
            Log.d("Browse", "getRegisteredFragment: ")
            return registeredFragments[position]
        }

        /**
         * After state restore the superclass can return a restored fragment without calling
         * getItem, so recording it here keeps the cache pointing at the page actually shown.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        /**
         * A cached fragment is returned first; otherwise position 0 gives FragmentDaftarIsi, 1
         * gives FragmentKumpulan, and any other position gives FragmentIndeks, each stored before
         * returning.
         */
        override fun getItem(i: Int): Fragment {
            var fragment: Fragment? = getRegisteredFragment(i)
            if (fragment != null) {
                return fragment
            }
            Log.d("Browse", "GetItem $i")
            when (i) {
                0 -> {
                    fragment = FragmentDaftarIsi()
                    registeredFragments.put(i, fragment)
                }

                1 -> {
                    fragment = FragmentKumpulan()
                    registeredFragments.put(i, fragment)
                }

                else -> {
                    fragment = FragmentIndeks()
                    registeredFragments.put(i, fragment)
                }
            }
            return fragment
        }

        /**
         * Three pages, so the else branches in getItem and getPageTitle cover only position 2.
         */
        override fun getCount(): Int {
            return 3
        }

        /**
         * Every branch also sets the action bar title to menu_browse, so each tab rebuild resets
         * that title; for example, position 1 yields the menu_kumpulan label.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> {
                    activity!!.supportActionBar!!.title = getString(R.string.menu_browse)
                    getString(R.string.menu_toc)
                }

                1 -> {
                    activity!!.supportActionBar!!.title = getString(R.string.menu_browse)
                    getString(R.string.menu_kumpulan)
                }
                else -> {
                    activity!!.supportActionBar!!.title = getString(R.string.menu_browse)
                    getString(R.string.menu_indeks)
                }
            }
        }
    }
}
