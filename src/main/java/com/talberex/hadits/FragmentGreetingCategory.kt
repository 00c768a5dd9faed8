/*
 * Shows the greeting-card categories from the host MainActivity as a grid of tiles, each with a
 * randomly chosen gradient background, and routes taps either to the purchase page or to that
 * category's card gallery. onCreateView builds the item list through getData, which draws colours
 * from the gradient getter and records them in bgContent. The grid, the upgrade button and the pro
 * banner all steer navigation through MainActivity's setters. onResume and onHiddenChanged put
 * back the action-bar title that a category tap replaces.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import java.util.Random

import org.json.JSONArray

class FragmentGreetingCategory : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var gridView: GridView? = null
    private var gridViewAdapter: PlaylistHeaderAdapter? = null
    private var mTitle = "Greeting Card"
    /**
     * Keeps the gradient last given to each grid slot, up to 31 slots, for as long as this
     * fragment instance lives, so getData can compare against it when the grid is built again.
     */
    private val bgContent = IntArray(31)
    private var buttonunder: LinearLayout? = null
    private var stringbuttonunder: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = requireArguments().getString("param1")
            param2 = requireArguments().getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(
            R.layout.fragment_greeting_category, container, false
        )
        // These casts expect the layout to hold views of exactly these types under these ids, and
        // the activity casts below expect a MainActivity host; anything else throws
        // ClassCastException.
        gridView = root.findViewById<View>(R.id.gridView) as GridView
        buttonunder = root.findViewById<View>(R.id.btnunderlistpro) as LinearLayout
        stringbuttonunder = root.findViewById<View>(R.id.stringbuttonlistpro) as TextView
        if ((activity as MainActivity).supportActionBar != null) (activity as MainActivity).supportActionBar!!.setTitle(
            getString(
                R.string.greeting
            )
        )
        if ((activity as MainActivity).supportActionBar != null) (activity as MainActivity).supportActionBar!!.setSubtitle(
            null
        )
        // mListGreetingCard must already be loaded when the view is created, or the !! throws
        // NullPointerException.
        gridViewAdapter = PlaylistHeaderAdapter(
            (activity as MainActivity).applicationContext,
            R.layout.new_list_image_hadis, getData((activity as MainActivity).mListGreetingCard!!),
            (activity as MainActivity).isPro, activity as MainActivity, true, false
        )
        gridView!!.adapter = gridViewAdapter
        gridView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, v, position, id ->
                val item = gridView?.adapter?.getItem(position) as HaditsItem
                // The item's imam value picks the route: "PRO" leads to the purchase page, "STILL"
                // only shows a notice, and any other value opens the gallery for the tapped
                // category.
                if (item.imam == "PRO") {
                    (activity as MainActivity).setLastScreen("kartu ucapan")
                    (activity as MainActivity).setButtonClick("konten")
                    (activity as MainActivity).setActivePage("purchase")
                }else  if(item.imam =="STILL"){
                    (activity as MainActivity)
                        .showMessage(getString(R.string.thanks_pro), getString( R.string.info_tetep_pro,getString(R.string.hadits_pilihan)))
                } else {
                    (activity as MainActivity).setMKategoriGreetingCard(item.text)
                    // The category text becomes the subtitle under a fixed title until onResume or
                    // onHiddenChanged resets both.
                    mTitle = item.text
                    if ((activity as MainActivity).supportActionBar != null) (activity as MainActivity).supportActionBar!!.setTitle(
                        "Greeting Card"
                    )
                    if ((activity as MainActivity).supportActionBar != null) (activity as MainActivity).supportActionBar!!.setSubtitle(
                        mTitle
                    )
                    (activity as MainActivity).setActivePage("galeryGreetingCard")
                }
            }
        // Non-pro users see an upgrade prompt on the bottom button, while pro users lose that text
        // and get a closable thanks banner whose second line opens an explanation message.
        if (!(activity as MainActivity).isPro) {
            stringbuttonunder!!.setText(getString(R.string.info_upgrade_items))
        } else {
            stringbuttonunder!!.visibility = View.GONE
            val viewPro = root.findViewById<RelativeLayout>(R.id.viewPro)
            val tvPro1 = root.findViewById<TextView>(R.id.tvPro1)
            val tvPro2 = root.findViewById<TextView>(R.id.tvPro2)

            root.findViewById<ImageView>(R.id.btnClose)
                .setOnClickListener { viewPro.visibility = View.GONE }
                viewPro.visibility = View.VISIBLE
                tvPro1.text =  getString(R.string.thanks_pro)+ "."
                tvPro2.setOnClickListener {
                    (activity as MainActivity)
                        .showMessage(getString(R.string.thanks_pro), getString( R.string.info_tetep_pro, getString(R.string.greeting)))
                }


        }
        buttonunder!!.setOnClickListener {
            // The last screen is recorded only for non-pro users, but every tap on the button
            // still opens the purchase page.
            if (!(activity as MainActivity).isPro) (activity as MainActivity).setLastScreen(
                "kartu ucapan"
            )
            (activity as MainActivity).setButtonClick("button upgrade")
            (activity as MainActivity).setActivePage("purchase")
        }
        return root
    }

    /**
     * Each read returns one of 12 gradient drawables chosen uniformly, so two reads can return the
     * same value.
     */
    val gradient: Int
        get() {
            val tampBG = intArrayOf(
                R.drawable.gradient1,
                R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4, R.drawable.gradient5,
                R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8,
                R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11,
                R.drawable.gradient12
            )
            val draw = tampBG[Random().nextInt(tampBG.size)]
            return draw
        }

    /**
     * Builds one HaditsItem per JSON object, with the "kategori" string and a gradient as the only
     * filled fields, keeping the array's order.
     */
    fun getData(list: JSONArray): ArrayList<HaditsItem> {
        val items = ArrayList<HaditsItem>()

        for (i in 0 until list.length()) {
            // re-pick the gradient while it matches the one stored for this slot
            var draw = gradient
            // Slot 0 is exempt. Any other slot whose new gradient matches the one stored from an
            // earlier build is drawn again until it differs. For example, if slot 3 had gradient5
            // last time and gradient5 comes up again, it is re-drawn. This ensures a rebuilt grid
            // changes the background of every tile except the first.
            if (i > 0) {
                if (bgContent[i] == draw) {
                    while (bgContent[i] == draw) {
                        draw = gradient
                    }
                }
            }
            // Storing the gradient here is what lets the next build compare against it.
            bgContent[i] = draw
            items.add(
                HaditsItem(
                    "", 0, "", list.optJSONObject(i).optString("kategori"), "", "", draw
                )
            )
        }

        return items
    }

    companion object {
    }


    /**
     * Resets the title to the greeting string and clears the subtitle, undoing the category
     * subtitle set by a tap once this screen is shown again.
     */
    override fun onResume() {
        super.onResume()
        if ((activity as MainActivity).supportActionBar != null) (activity as MainActivity).supportActionBar!!.setTitle(
            getString(
                R.string.greeting
            )
        )
        if ((activity as MainActivity).supportActionBar != null) (activity as MainActivity).supportActionBar!!.setSubtitle(
            null
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only showing the fragment resets the bar, so hiding it leaves the title set by the page
        // that takes over.
        if (!hidden) {
            if ((activity as MainActivity?)!!.supportActionBar != null) (activity as MainActivity?)!!.supportActionBar!!.setTitle(
                getString(R.string.greeting)
            )
            if ((activity as MainActivity?)!!.supportActionBar != null) (activity as MainActivity?)!!.supportActionBar!!.setSubtitle(
                null
            )
        }
    }
}
