/*
 * Lists fawaid entries from MainActivity's dataFawaid JSON and sends a tapped entry to a purchase
 * page, a thank-you message or the matching hadith. getData turns each JSON object into a
 * DataFawaid with a random gradient background that differs from its neighbour's, and onCreateView
 * hands that list to a FawaidAdapter. The click listener reads the entry's imam field: the markers
 * PRO and STILL pick the purchase and message paths, and any other value fills MainActivity's
 * reading fields before activePage is set.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import java.util.ArrayList
import java.util.Random
import org.json.JSONArray

class FragmentFawaid : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listViewFawaid: ListView? = null
    private var gridViewAdapter: FawaidAdapter? = null
    private var bgContent = IntArray(31)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val rootView = inflater.inflate(R.layout.fragment_fawaid, container, false)

        listViewFawaid = rootView.findViewById<View>(R.id.listviewFawaid) as ListView
        // getData runs here, so dataFawaid must already be loaded on the MainActivity when the
        // view is created; the !! throws otherwise.
        gridViewAdapter = FawaidAdapter((activity as MainActivity).applicationContext, R.layout.new_list_hadis, getData((activity as MainActivity).dataFawaid!!), (activity as MainActivity).isPro, activity as MainActivity)

        if (listViewFawaid != null) {
            listViewFawaid!!.adapter = gridViewAdapter
        }

        if (listViewFawaid != null) {
            listViewFawaid!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val item = if (listViewFawaid != null && listViewFawaid!!.adapter != null) listViewFawaid!!.adapter.getItem(position) else null
                val model = item as DataFawaid

                if (model.imam == "PRO") {
                    (activity as MainActivity).activePage = "purchase"
                } else if (model.imam == "STILL") {
                    (activity as MainActivity).showMessage(getString(R.string.thanks_pro),getString(R.string.info_tetep_pro,getString(R.string.playlist)))
                } else {
                    (activity as MainActivity).openFrom = "fawaid"
                    (activity as MainActivity).imam = model.imam
                    (activity as MainActivity).noHadits = model.noHdt
                    (activity as MainActivity).selectedFawaid = model.fawaid!!
                    (activity as MainActivity).activePage = "kitab"
                }
            }
        }
        return rootView
    }

    val gradient: Int
        get() {
            val arr =
                intArrayOf(
                    R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4,
                    R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8,
                    R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12
                )
            // nextInt(12) yields 0 to 11, exactly the indices of the twelve drawables, so each
            // call returns one of them with equal chance.
            return arr[Random().nextInt(12)]
        }

    fun getData(dt: JSONArray): ArrayList<DataFawaid> {
        val listDataFawaid = ArrayList<DataFawaid>()
        var bg: Int

        (activity as MainActivity).ErrorLog("FAWAID", "Length => " + dt.length())
        // Reallocated to the entry count, so the initial 31-slot array is discarded and
        // bgContent[i] always belongs to entry i.
        bgContent = IntArray(dt.length())
        var i = 0
        // ln is the last index; for an empty array it is -1, the loop never runs and an empty list
        // is returned.
        val ln = dt.length() - 1

        while (i <= ln) {
            bg = gradient
            // Avoid giving two neighbouring entries the same background
            if (i > 0) {
                // Redraws until the colour differs from entry i-1; each redraw repeats with a
                // chance of 1 in 12. Example: entry 0 got gradient3 and the first draw for entry 1
                // is gradient3 again, so it draws again until it gets, say, gradient7. Entries two
                // apart can still match.
                while (bgContent[i - 1] == bg) {
                    bg = gradient
                }
            }
            bgContent[i] = bg


            val item = dt.optJSONObject(i)

            // optString and optInt give an empty string and 0 for missing keys, so an entry
            // lacking a field still yields a DataFawaid rather than an exception.
            val imam = item.optString("imam")
            val noHadits= item.optInt("NoHdt")
            val fawaid = item.optString("fawaid")

            listDataFawaid.add(DataFawaid(imam, noHadits, fawaid, bg))
            i++
        }
        return listDataFawaid
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar?.title = getString(R.string.fawaid)
    }

    companion object
}
