/*
 * Shows the list of hadith collections as nine tappable rows and passes the chosen collection to
 * the hosting MainActivity. onCreateView tags each row with a collection key and sends its taps to
 * onClick, which writes that key and the opening state into MainActivity fields. onAttach keeps a
 * MainActivity reference that onHiddenChanged and onResume later use to set the action bar title,
 * so those callbacks depend on the attach-time cast having worked. onPrepareOptionsMenu trims the
 * activity-wide options menu to the one item this screen uses.
 */
package com.talberex.hadits

import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ImageView
import android.os.Bundle
import android.content.Context
import androidx.fragment.app.Fragment

class FragmentDaftarBuku : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach; it stays null if the host is not a MainActivity, and the later !!
     * dereferences then throw.
     */
    private var activity: MainActivity? = null

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_daftar_buku, group, false)
        // Any failure while wiring the rows is only printed, and the partly wired view is still
        // returned.
        try {

            setHasOptionsMenu(true)

            val bukhari = rootView.findViewById<LinearLayout>(R.id.bukhari)
            bukhari.setOnClickListener(this)
            val bukhariImg = rootView.findViewById<ImageView>(R.id.bukhari_img)
            val bukhariTxt = rootView.findViewById<TextView>(R.id.bukhari_txt)

            // The tag is the only data carried from a row to onClick, which reads it back as the
            // collection key, so each of the nine rows gets its own string.
            bukhari.tag = "bukhari"

            val muslim = rootView.findViewById<LinearLayout>(R.id.muslim)
            muslim.setOnClickListener(this)
            muslim.tag = "muslim"

            val abudaud = rootView.findViewById<LinearLayout>(R.id.abudaud)
            abudaud.setOnClickListener(this)
            abudaud.tag = "abudaud"

            val tirmidzi = rootView.findViewById<LinearLayout>(R.id.tirmidzi)
            tirmidzi.setOnClickListener(this)
            tirmidzi.tag = "tirmidzi"

            val nasai = rootView.findViewById<LinearLayout>(R.id.nasai)
            nasai.setOnClickListener(this)
            nasai.tag = "nasai"

            val ibnumajah = rootView.findViewById<LinearLayout>(R.id.ibnumajah)
            ibnumajah.setOnClickListener(this)
            ibnumajah.tag = "ibnumajah"

            val ahmad = rootView.findViewById<LinearLayout>(R.id.ahmad)
            ahmad.setOnClickListener(this)
            ahmad.tag = "ahmad"

            val malik = rootView.findViewById<LinearLayout>(R.id.malik)
            malik.setOnClickListener(this)
            malik.tag = "malik"

            val darimi = rootView.findViewById<LinearLayout>(R.id.darimi)
            darimi.setOnClickListener(this)
            darimi.tag = "darimi"

            setHasOptionsMenu(true)
        } catch (e: Exception) {

            e.printStackTrace()
        }

        return rootView
    }

    /**
     * The menu is shared with the activity, so every item is hidden or shown here; only
     * mn_bagiapps stays visible on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        var menuItem: MenuItem
        menuItem = menu.findItem(R.id.mn_bagikan)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mn_bagiapps)
        menuItem.isVisible = true
        menuItem = menu.findItem(R.id.mn_font)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mn_fontsize)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.action_filter)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mn_laporkan)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mn_info)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mn_indexing)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mAudio)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mReading)
        menuItem.isVisible = false
        menuItem = menu.findItem(R.id.mnMatan)
        menuItem.isVisible = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        Log.d("Buku", "Hidden Change Daftar Buku")
        // Acts only when the fragment becomes shown: the title goes back to the library label, the
        // subtitle is cleared and openFromNatification is reset to false.
        if (!hidden) {
            activity!!.supportActionBar!!.title = getString(R.string.menu_library)
            activity!!.supportActionBar!!.subtitle = null
            activity!!.openFromNatification = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            activity = getActivity() as MainActivity?
            activity!!.supportActionBar!!.subtitle = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        Log.d("Buku", "Resume buku")
        // onResume also fires while this fragment is hidden behind another, and the isVisible
        // check keeps it from overwriting that screen's title; onHiddenChanged covers the moment
        // it is shown later.
        if (this.isVisible) {
            Log.d("Buku", "Resume buku Visible")
            activity!!.supportActionBar!!.title = getString(R.string.menu_library)
            activity!!.supportActionBar!!.subtitle = null
        }
    }

    /**
     * Copies the tapped row's tag into imam and starts at hadith 1 with right-to-left enter and
     * exit animations; activePage is assigned last, after every other field is filled. A failure
     * such as a row without a String tag is only logged.
     */
    override fun onClick(view: View) {
        try {
            Log.d("Hadits", "Kliked " + view.tag as String)

            val mainActivity = getActivity() as MainActivity?
            mainActivity!!.imam = view.tag as String
            mainActivity.noHadits = 1
            mainActivity.animFirst = R.anim.enter_from_right
            mainActivity.animLast = R.anim.exit_to_left
            mainActivity.fromOpenBuku = true
            mainActivity.openFrom = "daftar buku"
            mainActivity.activePage = "kitab"
        } catch (e: Exception) {
            Log.d("Buku", e.message!!)
        }

    }
}
