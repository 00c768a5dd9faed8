/*
 * Shows a grid of poster images taken from the hosting MainActivity's poster JSON array, and sends
 * each tap either to the activity's poster viewer or to its purchase page. onCreateView does all
 * the wiring: getData turns the JSONArray into a list, GaleryPosterAdapter receives it along with
 * the activity's Pro and grace flags, and the grid and bottom button get their click listeners.
 * Every step casts activity to MainActivity, so the fragment only works inside that activity.
 * onHiddenChanged restores the action bar title when the fragment is shown again.
 */
package com.talberex.hadits

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.json.JSONObject

class GaleryPosterFragment : Fragment() {

    private lateinit var gridViewAdapter: GaleryPosterAdapter
    private lateinit var gridView: GridView
    private lateinit var stringbuttonunder : TextView
    private lateinit var buttonunder: LinearLayout
    private lateinit var userLocalData: UserLocalData
    private var mPosterWindow: PopupWindow? = null
    private var email = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view:View = inflater.inflate(R.layout.fragment_galery_poster, container, false)

        gridView = view.findViewById(R.id.gridView) as GridView
        buttonunder = view.findViewById<LinearLayout>(R.id.btnunderlistpro)
        stringbuttonunder = view.findViewById<TextView>(R.id.stringbuttonlistpro)

        userLocalData = UserLocalData(context)

        //load poster dari json...
        val listPoster = (activity as MainActivity).getListPoster()

        // listPoster!! throws if the activity returns null. The Pro and grace flags are copied
        // into the adapter at this point, so a later change to either flag only takes effect once
        // the view is recreated.
        gridViewAdapter = GaleryPosterAdapter(
                activity = activity as MainActivity, resource = R.layout.item_poster, list = getData(listPoster!!), isPro = (activity as MainActivity).isPro, isGrace = (activity as MainActivity).isOnGrace)
        gridView.setAdapter(gridViewAdapter)

        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

            // The first two posters are free; the rest need Pro
            if (position <= 1 || (activity as MainActivity).isPro) {
                // optString returns an empty string for a missing key, so showPoster2 never gets
                // null for url, url_cf, imam or no.
                var data :JSONObject =  gridView.getAdapter().getItem(position) as JSONObject
                val activity = (activity as MainActivity)
                activity.showPoster2("galeri hadits",
                        data.optString("url"),
                        data.optString("url_cf"),
                        data.optString("imam"),
                        data.optString("no"))
            }else{
                (activity as MainActivity).setButtonClick("konten")
                (activity as MainActivity).setLastScreen("galeri hadits")
                (activity as MainActivity).setActivePage("purchase")
            }
        }
        // Free users see the upgrade prompt text; Pro users have it hidden and get a dismissible
        // thank-you banner instead.
        if(!(activity as MainActivity).isPro) {
            stringbuttonunder.setText(getString(R.string.info_upgrade_items))
        }else{
            stringbuttonunder.visibility = View.GONE
            val mViewPro = view.findViewById<RelativeLayout>(R.id.viewPro)
            val btnClose = view.findViewById<ImageView>(R.id.btnClose)
            val tvPro = view.findViewById<TextView>(R.id.tvPro1)
            val tvRefunablePro = view.findViewById<TextView>(R.id.tvPro2)
            btnClose.setOnClickListener { mViewPro.visibility = View.GONE }

            mViewPro.visibility = View.VISIBLE
            tvPro.text = getString(R.string.thanks_pro)+"."
            tvRefunablePro.setOnClickListener {
                (activity as MainActivity).showMessage(getString(R.string.thanks_pro), getString(R.string.info_tetep_pro, getString(R.string.poster_hadits)))
            }
        }
        // Only free users record "button upgrade" as the click source. Both free and Pro users
        // still go to the purchase page with "galeri hadits" as the last screen.
        buttonunder.setOnClickListener {
            if(!(activity as MainActivity).isPro){
            (activity as MainActivity).setButtonClick("button upgrade")
            }
            (activity as MainActivity).setLastScreen("galeri hadits")
            (activity as MainActivity).setActivePage("purchase")
        }
        return view
    }

    /**
     * Copies each element with optJSONObject, which yields null for elements that are not JSON
     * objects. The result therefore keeps the input's length and indexes: a 3-element array gives
     * 3 entries at positions 0 to 2, matching the grid positions. Each element is also logged
     * through ErrorLog.
     */
    fun getData(list :JSONArray) : ArrayList<JSONObject?> {
        val list2: ArrayList<JSONObject?> = ArrayList<JSONObject?>()
        for (i in 0 until list.length()) {
            list2.add(list.optJSONObject(i));
            (activity as MainActivity).ErrorLog("POSTER","url => "+list.optJSONObject(i))
        }
        return list2
    }

    /**
     * This runs on show/hide transactions, not on first creation. When the fragment becomes
     * visible it resets the title to "Poster".
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            val actionBar = (activity as MainActivity).supportActionBar
            actionBar?.title = "Poster"
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 105 is handled; it dismisses the poster popup if one exists, and other
        // codes do nothing here.
        when (requestCode) {
            105 -> {
                mPosterWindow?.dismiss()
            }
        }
    }
}
