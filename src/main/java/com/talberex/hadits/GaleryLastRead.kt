/*
 * Shows the user's last-read hadith entries as a list: the host MainActivity supplies a JSON
 * array, getData turns it into HaditsItem rows, and GaleryHaditsAdapter displays them. The pro
 * status read from MainActivity decides how many rows appear and how the bottom button and the pro
 * banner behave. Tapping a row routes by the item's imam value to the purchase page, a thank-you
 * message, an info message for the empty placeholder, or the kitab page for that hadith. The
 * fragment casts its activity to MainActivity on every access, so it expects to be hosted there.
 */
package com.talberex.hadits

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONArray
import java.util.Random

class GaleryLastRead : Fragment() {

    private var gridView: ListView? = null
    private var buttonunder: LinearLayout? = null
    private var stringbuttonunder: TextView? = null
    private var gridViewAdapter: GaleryHaditsAdapter? = null
    /**
     * Keeps the gradient picked for each row index so the next getData call can avoid repeating it
     * at the same index; it has slots for indices 0 to 30.
     */
    private val bgContent = IntArray(31)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.new_fragment_hadits_plihan, container, false)

        gridView = rootView.findViewById<View>(R.id.listviewhadistpilihan) as ListView
        buttonunder = rootView.findViewById<View>(R.id.btnunderlistpro) as LinearLayout
        stringbuttonunder = rootView.findViewById<View>(R.id.stringbuttonlistpro) as TextView

        var listLast:JSONArray = (activity as MainActivity).getListLastRead()!!
        Log.d("trackdlistread", "ini $listLast")
        listLast = (activity as MainActivity).getListLastRead()!!
        Log.d("trackdlistread", "getdata ${getData(listLast)}")


        // The adapter gets a fresh getData result, so the rows reflect the JSON and the pro status
        // as they are read at this moment.
        gridViewAdapter = GaleryHaditsAdapter(
            context = (activity as MainActivity).applicationContext,
            resource = R.layout.new_list_hadis,
            list = getData((activity as MainActivity).getListLastRead()!!),
            isPro = (activity as MainActivity).isPro(),
            activity =  activity as MainActivity
        )

        gridView!!.adapter = gridViewAdapter

        gridView!!.setOnItemClickListener { parent, view, position, id ->
            val item: HaditsItem = gridView?.adapter?.getItem(position) as HaditsItem
            // "PRO" is the upgrade row getData places at index 2 for non-pro users, and tapping it
            // records this screen as the last one before switching to purchase. "STILL" shows a
            // thank-you message, and the empty imam of the no-data placeholder shows the last-read
            // info. Any other value opens that imam and hadith number in the kitab page.
            if (item.imam == "PRO") {
                (activity as MainActivity).setLastScreen("last read")
                (activity as MainActivity).setActivePage("purchase")
            } else if (item.imam == "STILL") {
                (activity as MainActivity).showMessage(getString(R.string.thanks_pro),
                        getString(R.string.info_tetep_pro, getString(R.string.last_read)))
            } else if (item.imam == "") {
                (activity as MainActivity).showMessage(getString(R.string.last_read),
                    getString(R.string.last_read_info))
            } else {
                (activity as MainActivity).setOpenFrom("last read")
                (activity as MainActivity).setImam(item.imam)
                (activity as MainActivity).noHadits = item.no
                (activity as MainActivity).setActivePage("kitab")
            }

            // After any row tap, the bottom label and its click handler are set again, replacing
            // the ones installed further down in onCreateView.
            if (!(activity as MainActivity).isPro()) {
                stringbuttonunder!!.text = getString(R.string.info_upgrade_items)
            } else {
                stringbuttonunder!!.text = getString(R.string.info_tetap_pro)
            }

            // This replacement handler opens purchase only for non-pro users. Pro users get a
            // thank-you message instead of the purchase page that the initial handler always
            // opens.
            buttonunder!!.setOnClickListener {
                if (!(activity as MainActivity).isPro()) {
                    (activity as MainActivity).setLastScreen("last read")
                    (activity as MainActivity).setActivePage("purchase")
                } else {
                    (activity as MainActivity).showMessage(getString(R.string.thanks_pro),
                        getString(R.string.info_tetep_pro, getString(R.string.hadits_pilihan)))
                }
            }
        }

        // Non-pro users see the upgrade hint under the list. Pro users have that label hidden and
        // get the closable thank-you banner instead.
        if (!(activity as MainActivity).isPro()) {
            stringbuttonunder!!.text = getString(R.string.info_upgrade_items)
        } else {
            stringbuttonunder!!.visibility = View.GONE
            val viewPro = rootView.findViewById<RelativeLayout>(R.id.viewPro)

            val tvPro1 = rootView.findViewById<TextView>(R.id.tvPro1)
            val tvPro2 = rootView.findViewById<TextView>(R.id.tvPro2)

            val btnClose = rootView.findViewById<ImageView>(R.id.btnClose)
            // Closing only hides the banner. It is made visible again each time onCreateView runs.
            btnClose.setOnClickListener {
                viewPro.visibility = View.GONE
            }

            viewPro.visibility = View.VISIBLE

            tvPro1.text = getString(R.string.thanks_pro) + "."

            tvPro2.setOnClickListener {
                (activity as MainActivity).showMessage(getString(R.string.thanks_pro),
                        getString(R.string.info_tetep_pro, getString(R.string.last_read)))
            }
        }

        // In the initial handler, every user is sent to purchase, and only non-pro users record
        // the last screen first. A row tap swaps this handler out, as described in the item
        // listener.
        buttonunder!!.setOnClickListener {
            if (!(activity as MainActivity).isPro()) {
                (activity as MainActivity).setLastScreen("Last Read")
            }
            (activity as MainActivity).setActivePage("purchase")
        }

        return rootView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // The title is set only when the fragment becomes visible, but the subtitle is cleared on
        // both hide and show.
        if (!hidden) {
            (activity as MainActivity).supportActionBar?.title = getString(R.string.last_read)
        }
        (activity as MainActivity).supportActionBar?.subtitle = null
    }

    fun getGradient (): Int {
        val gradArray = intArrayOf(R.drawable.gradient1,
            R.drawable.gradient2,R.drawable.gradient3,
            R.drawable.gradient4,R.drawable.gradient5,
            R.drawable.gradient6,R.drawable.gradient7,
            R.drawable.gradient8,R.drawable.gradient9,
            R.drawable.gradient10,R.drawable.gradient11,
            R.drawable.gradient12)
        val rand = Random()

        // nextInt(12) returns 0 to 11, one index per entry of the twelve-entry array, so adding a
        // drawable means changing both.
        return gradArray[rand.nextInt(12)]
    }

    // Builds the list items; for non-pro users the third entry is replaced by an upgrade item
    fun getData(jsonData: JSONArray): ArrayList<HaditsItem> {
        val fNames = ArrayList<HaditsItem>()

        // For a non-pro user with five saved entries, rows 0 and 1 come from the JSON, then the
        // PRO row takes index 2 and the loop stops, giving three rows. A pro user gets all five.
        for (i in 0..jsonData.length() - 1) {
            var gradientnow = getGradient()
            // From index 1 on, the candidate is redrawn until it differs from the value bgContent
            // holds at this same index, which was stored by the previous getData call.
            if (i > 0) {
                val gradientThen = bgContent[i]
                while (gradientThen == gradientnow) {
                    gradientnow = getGradient()
                }
            }
            bgContent[i] = gradientnow

            // gradientnow colours only this PRO row; regular rows take a separate getGradient
            // result below.
            if (!(activity as MainActivity).isPro() && i == 2) {
                fNames.add(HaditsItem(
                    imam = "PRO",
                    no = 0,
                    judul = "",
                    title = "",
                    konten = getString(R.string.info_upgrade_items),
                    undertitle = "",
                    bgc = gradientnow
                    ))
                break
            }

            // Fields are read with opt getters, which give an empty string or 0 for a missing key
            // instead of throwing.
            val jo = jsonData.optJSONObject(i)
            val imam = jo.optString("imam")
            val no = jo.optInt("no_hadits")
            val judul = jo.optString("judul")
            val konten = jo.optString("content")
            val tgl = jo.optString("tgl")

            val gradientId = getGradient()

            // The JSON judul goes into title and tgl into undertitle, while the item's own judul
            // field is left empty.
            fNames.add(HaditsItem(
                imam = imam,
                no = no,
                judul = "",
                title = judul,
                konten = konten,
                undertitle = tgl,
                bgc = gradientId
                ))
        }

        // With no saved entries, a single placeholder row is added. Its empty imam makes the click
        // handler show the last-read info message instead of opening a hadith.
        if (jsonData.length() == 0) {
            val td = getString(R.string.belum_ada_data)
            val gradientId = getGradient()

            fNames.add(HaditsItem(
                imam = "",
                no = 0,
                judul = "",
                title = td,
                konten = td,
                undertitle = "",
                bgc = gradientId
            ))
        }

        return fNames
    }

    /**
     * Resets the action bar title and clears the subtitle on every resume, matching what
     * onHiddenChanged does when the fragment is shown.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar?.title = getString(R.string.last_read)
        (activity as MainActivity).supportActionBar?.subtitle = null
    }
}
