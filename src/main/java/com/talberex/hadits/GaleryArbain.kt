/*
 * Builds the arbain gallery from the JSON that the home page fetched into MainActivity.listArbain.
 * getData turns each object of its "list" array into a HaditsItem for GaleryArbainAdapter. A row
 * tap then either reshuffles the free list, or looks up the hadith's narrations in the "hadits"
 * object and hands them to FragmentMain.popupArbain. The page reads the pro status and locale from
 * MainActivity. For a free user it records "arbain" as the last screen before routing to the
 * purchase page.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.json.JSONArray
import java.util.Random

/**
 * The arbain gallery (page "galeryArbain"): every hadith of the list the home page loaded into
 * MainActivity.listArbain. Users who are not pro see five of them and a shuffle card that draws
 * another five; a tap on a hadith opens its narrations in the home page's arbain sheet.
 */
class GaleryArbain : Fragment() {

    private lateinit var listView: ListView
    private lateinit var adapter: GaleryArbainAdapter
    private lateinit var buttonunder: LinearLayout
    private lateinit var stringbuttonunder: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.new_fragment_hadits_plihan, container, false)
        // The cast holds only while the host is MainActivity; any other host throws
        // ClassCastException here.
        val mainActivity = activity as MainActivity
        listView = view.findViewById(R.id.listviewhadistpilihan)
        buttonunder = view.findViewById(R.id.btnunderlistpro)
        stringbuttonunder = view.findViewById(R.id.stringbuttonlistpro)

        // A missing listArbain or "list" array gives an empty JSONArray, so the gallery shows no
        // rows. The pro flag is read once, so a purchase made while the page is open only shows
        // after the view is built again.
        adapter = GaleryArbainAdapter(
            mainActivity, R.layout.new_list_hadis,
            getData(mainActivity.listArbain?.optJSONArray("list") ?: JSONArray()),
            mainActivity.isPro(), mainActivity.currentLocale, this
        )
        listView.adapter = adapter
        // For a free user, position 5 is the shuffle card and never opens a hadith; for a pro
        // user, every position is looked up as a hadith.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (!mainActivity.isPro() && position == 5) {
                // The sixth card of the free list shuffles the hadiths, so another five come up.
                adapter.randomize()
                // The ListView must be told to draw its rows again after randomize.
                adapter.notifyDataSetChanged()
                Toast.makeText(requireContext(), getString(R.string.info_shuffle_free), Toast.LENGTH_SHORT).show()
                // The return keeps a shuffle tap from also going on to the hadith lookup below.
                return@OnItemClickListener
            }
            val item = adapter.getItem(position) ?: return@OnItemClickListener
            // Narrations are keyed by the hadith number as a string: an item with no 12 is looked
            // up as "12" in the "hadits" object, and a missing key gives null.
            val hadits = mainActivity.listArbain?.optJSONObject("hadits")?.optJSONArray(item.no.toString())
            // The sheet lives on the home page, so a tap only opens it while the current tab's
            // root page is FragmentMain; otherwise the as? cast gives null and the tap does
            // nothing.
            val home = mainActivity.activeFragmentFromNavigation as? FragmentMain
            if (hadits == null || hadits.length() == 0 || home == null) return@OnItemClickListener
            home.popupArbain(hadits, item.text, item.no)
        }

        // Free users get the upgrade text under the list. Pro users lose that text and get the
        // thanks banner instead, whose close button hides it only for this view.
        if (!mainActivity.isPro()) {
            stringbuttonunder.text = getString(R.string.info_upgrade_items)
        } else {
            stringbuttonunder.visibility = View.GONE
            val viewPro = view.findViewById<RelativeLayout>(R.id.viewPro)
            view.findViewById<ImageView>(R.id.btnClose).setOnClickListener { viewPro.visibility = View.GONE }
            viewPro.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvPro1).text = getString(R.string.thanks_pro) + "."
            view.findViewById<TextView>(R.id.tvPro2).setOnClickListener {
                mainActivity.showMessage(getString(R.string.thanks_pro), getString(R.string.info_tetep_pro, getString(R.string.hadits_arbain)))
            }
        }
        // Pro users reach the purchase page as well, but lastScreen is left as it was.
        buttonunder.setOnClickListener {
            if (!mainActivity.isPro()) {
                mainActivity.setLastScreen("arbain")
            }
            mainActivity.setActivePage("purchase")
        }
        return view
    }

    /** The hadiths of the "list" array ({no, judul, img_url}), each on a random background. */
    private fun getData(list: JSONArray): ArrayList<HaditsItem> {
        // There are twelve backgrounds and each row draws one at random, so the colours change
        // every time the view is built and two rows can share one.
        val gradients = intArrayOf(
            R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4,
            R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8,
            R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12
        )
        val random = Random()
        val items = ArrayList<HaditsItem>()
        for (i in 0 until list.length()) {
            // Entries that are not objects are skipped, so there can be fewer items than
            // list.length().
            val row = list.optJSONObject(i) ?: continue
            // Missing fields fall back to 0 for no and to an empty string for img_url and judul.
            items.add(HaditsItem("", row.optInt("no"), row.optString("img_url"), row.optString("judul"), "", "", gradients[random.nextInt(gradients.size)]))
        }
        return items
    }

    /**
     * The title is set again on resume, and any subtitle left by the previous page is cleared.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar?.title = getString(R.string.hadits_arbain)
        (activity as MainActivity).supportActionBar?.subtitle = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // MainActivity brings a page back by showing a hidden fragment, which does not resume it,
        // so the title is set here too.
        if (!hidden) {
            (activity as MainActivity).supportActionBar?.title = getString(R.string.hadits_arbain)
            (activity as MainActivity).supportActionBar?.subtitle = null
        }
    }
}
