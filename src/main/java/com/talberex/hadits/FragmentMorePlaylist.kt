/*
 * Shows the host activity's playlist array as a list of rows, each given a random background
 * gradient, and routes taps either to a purchase page, a thank-you message or a playlist gallery
 * page. getData turns the JSON array into row items, calling getGradient for each one and keeping
 * the drawn values in bgContent. onCreateView builds the adapter from that list and switches the
 * footer and banner by the activity's isPro() state. Every call casts the activity to
 * MainActivity, so the fragment must be hosted by one.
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

import androidx.fragment.app.Fragment

import java.util.LinkedList
import java.util.Random

import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNREACHABLE_CODE")
class FragmentMorePlaylist : Fragment() {

    private lateinit var gridView: ListView
    private lateinit var gridViewAdapter: GaleryHaditsAdapter
    private lateinit var buttonunder: LinearLayout
    private lateinit var stringbuttonunder: TextView

    private var param1: String? = null
    private var param2: String? = null

    /**
     * Holds one gradient per input index. It starts with 31 slots and only grows, when getData
     * gets a longer array.
     */
    private var bgContent = IntArray(31)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.new_fragment_hadits_plihan, container, false)

        gridView = v.findViewById(R.id.listviewhadistpilihan)
        buttonunder = v.findViewById(R.id.btnunderlistpro)
        stringbuttonunder = v.findViewById(R.id.stringbuttonlistpro)
        // mListPlaylist is force-unwrapped, so the activity must have loaded its playlist array
        // before this view is created.
        gridViewAdapter = GaleryHaditsAdapter(
            (activity as MainActivity).applicationContext,
            R.layout.new_list_hadis, getData(
                (activity as MainActivity).mListPlaylist!!
            ), (activity as MainActivity).isPro(), activity as MainActivity
        )
        gridView.adapter = gridViewAdapter
        gridView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val item = this.gridView.adapter!!.getItem(position) as HaditsItem

                // The imam field carries the markers "PRO" and "STILL". Either one returns early,
                // so only other rows reach the navigation below.
                if (item.imam == "PRO") {
                    (activity as MainActivity).setLastScreen("hadits tematik")
                    (activity as MainActivity).setActivePage("purchase")
                    return@OnItemClickListener
                }
                if (item.imam == "STILL") {
                    (activity as MainActivity).showMessage(
                        getString(R.string.thanks_pro),
                        getString(R.string.info_tetep_pro, getString(R.string.playlist))
                    )
                    return@OnItemClickListener
                }


                // Passes the tapped playlist on as {id, cat}. src must hold an integer string,
                // because toInt below throws otherwise.
                val jo = JSONObject()
                jo.put("id", item.src.toString())
                jo.put("cat", item.text.toString())
                (activity as MainActivity).setTitleThematic(item.text.toString())
                (activity as MainActivity).setSelectedlaylistId(item.src.toString().toInt())
                (activity as MainActivity).setSelectedListPlaylist(jo)
                (activity as MainActivity).setActivePage("galeryplaylistnew")
            }
        // Non-pro users see the upgrade text in the footer. Pro users get that text hidden and the
        // closable thank-you banner shown instead.
        if (!(activity as MainActivity).isPro()) {

            stringbuttonunder.text = getString(R.string.info_upgrade_items)


        } else {
            stringbuttonunder.visibility = View.GONE

            val viewPro: RelativeLayout = v.findViewById(R.id.viewPro)
            val tvPro1: TextView = v.findViewById(R.id.tvPro1)
            val tvPro2: TextView = v.findViewById(R.id.tvPro2)
            val btnclosed: ImageView = v.findViewById(R.id.btnClose)

            btnclosed.setOnClickListener {
                viewPro.visibility = View.GONE
            }
            viewPro.visibility = View.VISIBLE
            tvPro1.text = getString(R.string.thanks_pro) + "."
            tvPro2.setOnClickListener {
                (activity as MainActivity).showMessage(
                    getString(R.string.thanks_pro), getString(
                        R.string.info_tetep_pro,
                        getString(R.string.hadits_tematik)
                    )
                )
            }

        }
        // The footer always opens the purchase page. The return screen is recorded only for
        // non-pro users.
        buttonunder.setOnClickListener {
            if (!(activity as MainActivity).isPro()) {
                (activity as MainActivity).setLastScreen("hadits tematik")
            }
            (activity as MainActivity).setActivePage("purchase")
        }




        return v
    }

    companion object

    /**
     * Picks one of 12 drawables uniformly, using a new Random on each call.
     */
    fun getGradient(): Int {
        val g = listOf(
            R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4,
            R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8,
            R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12
        )
        val r = Random();
        return g[r.nextInt(g.size)]
    }

    // Playlists with a cover come first, the rest are appended after them
    fun getData(dataList: JSONArray): ArrayList<HaditsItem> {
        val mylist: LinkedList<HaditsItem> = LinkedList()
        if (bgContent.size < dataList.length()) {
            bgContent = IntArray(dataList.length())
        }

        // An empty array runs no iterations (0..-1) and returns an empty list.
        for (i in 0..(dataList.length() - 1)) {
            var gradient = getGradient()
            if (i > 0) {
                // avoid repeating the previous item's gradient
                val gradientPrevious = bgContent[i - 1]
                // Redraws until the gradient differs from the one stored at the previous input
                // index. Each draw matches with chance 1/12, so this usually finishes in one or
                // two draws.
                while (gradientPrevious == gradient) {
                    gradient = getGradient()
                }

            }
            // bgContent holds at least as many slots as dataList has entries; each slot keeps
            // the gradient drawn for that input index so the next item can compare against it.
            bgContent[i] = gradient
            // Each entry must be a JSON object. For any other entry, optJSONObject gives null and
            // the optString calls throw.
            val jH = dataList.optJSONObject(i)
            var hadstitem = HaditsItem(
                "", 0,
                jH.optString("id"), jH.optString("playlist"),
                jH.optString("playlist_cover"), "", gradient
            )
            if ((hadstitem.content).isNotEmpty()) {
                hadstitem = HaditsItem(
                    "", 0,
                    jH.optString("id"), jH.optString("playlist"),
                    "https://cdn.playlist-covers.example/cover/playlist/" + jH.optString("playlist_cover"), "", gradient
                )
            }

            // Covered items are pushed to the front one at a time, so they come out in reverse
            // input order. For example, A(cover), B(none), C(cover) becomes C, A, B.
            if (jH.optString("playlist_cover").isEmpty()) {
                mylist.addLast(hadstitem)

            } else {
                mylist.addFirst(hadstitem)

            }
        }
        // Copies the linked list into the ArrayList type that the adapter constructor takes.
        val newlist: ArrayList<HaditsItem> = ArrayList()
        newlist.addAll(mylist)

        return newlist

    }

    override fun onResume() {
        super.onResume()


        (activity as MainActivity).supportActionBar?.title = getString(R.string.playlist)


    }
}
