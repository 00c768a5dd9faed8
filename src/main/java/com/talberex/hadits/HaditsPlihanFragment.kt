/*
 * Shows the daily hadith list taken from the host MainActivity's JSON array, giving each row a
 * random gradient background that differs from the row above it. Row taps are routed by the
 * entry's imam field: "PRO" opens the purchase page, "STILL" shows a thank-you message, and any
 * other value opens the entry through showInfo. The bottom button and the pro banner change with
 * isPro(). Every handler casts activity to MainActivity, so this fragment only works when attached
 * to that activity.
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
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Random
import org.json.JSONArray

class HaditsPlihanFragment : Fragment() {

    private lateinit var listviewhadis: ListView
    private lateinit var listviewhadisAdapter: GaleryHaditsAdapter
    private lateinit var buttonunder: LinearLayout
    private lateinit var stringbuttonunder: TextView
    /**
     * Gradient chosen for each row index, so getData can compare a row with the one before it. Its
     * fixed size of 31 means the JSON array must hold at most 31 entries.
     */
    private val bgContent = IntArray(31)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        arguments: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.new_fragment_hadits_plihan, container, false)
        listviewhadis = view.findViewById(R.id.listviewhadistpilihan)!!
        buttonunder = view.findViewById(R.id.btnunderlistpro)!!
        stringbuttonunder = view.findViewById(R.id.stringbuttonlistpro)!!
        val listhadis = this.activity as MainActivity
        // The !! throws if the activity has no daily list yet.
        val listhadisharian = listhadis.getListHaditsHarian()!!
        val getdata = getData(listhadisharian)
        listviewhadisAdapter = GaleryHaditsAdapter(listhadis.getApplicationContext(), R.layout.new_list_hadis, getdata, listhadis.isPro(), listhadis)
        listviewhadis.adapter = listviewhadisAdapter
        listviewhadis.onItemClickListener = AdapterView.OnItemClickListener {_, _, position, _ ->
            val data = listviewhadis.adapter.getItem(position) as HaditsItem
            // The imam field doubles as a marker, so "PRO" and "STILL" rows are placeholders
            // rather than hadith entries.
            if (data.imam == "PRO") {
                (activity as MainActivity).setLastScreen("Hadits Pilihan")
                (activity as MainActivity).setActivePage("purchase")
            } else {
                if (data.imam == "STILL") {
                    (activity as MainActivity).showMessage(this.getString(R.string.thanks_pro), this.getString(R.string.info_tetep_pro, this.getString(R.string.hadits_pilihan)))
                } else {
                    (activity as MainActivity).showInfo(data.text, data.content, data.imam, data.no.toString(), "hadits pilihan")
                }
            }
        }

        //button under
        if (!listhadis.isPro()) {
            stringbuttonunder.text = this.getString(R.string.info_upgrade_items)
        } else {
            // pro
            stringbuttonunder.visibility = View.GONE
            // The pro banner appears only for pro users; the close icon hides it until the view is
            // rebuilt.
            val viewPro = view.findViewById<RelativeLayout>(R.id.viewPro)
            val tv1 = view.findViewById<TextView>(R.id.tvPro1)
            val tv2 = view.findViewById<TextView>(R.id.tvPro2)
            val btnClose = view.findViewById<ImageView>(R.id.btnClose)
            btnClose.setOnClickListener { viewPro.visibility = View.GONE }
            viewPro.visibility = View.VISIBLE
            val str = "${this.getString(R.string.thanks_pro)}."
            tv1.text = str
            tv2.setOnClickListener { (activity as MainActivity).showMessage(this.getString(R.string.thanks_pro), this.getString(R.string.info_tetep_pro, this.getString(R.string.hadits_pilihan))) }
        }

        //button under
        buttonunder.setOnClickListener {
            // Only non-pro users record "Hadits Pilihan" as the last screen. Pro users are sent to
            // the purchase page without it.
            if (!(activity as MainActivity).isPro()) {
                (activity as MainActivity).setLastScreen("Hadits Pilihan")
            }
            (activity as MainActivity).setActivePage("purchase")
        }

        return view
    }

    /**
     * If parsing fails, the stack trace is printed and the Date created just before, which holds
     * the current time, is returned. The text is parsed with the device's default time zone.
     */
    fun toDate(date: String): Date {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var parsed = Date()
        try {
            parsed = format.parse(date)
            parsed.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return parsed;
    }

    fun getGradient(): Int {
        val arrgradient = intArrayOf(
            R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4,
            R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8,
            R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12
        )
        val rand = Random()
        // nextInt(12) yields 0 to 11, so each of the twelve drawables can be picked.
        return arrgradient[rand.nextInt(12)]
    }

    fun getData(list: JSONArray): ArrayList<HaditsItem> {
        val data = java.util.ArrayList<HaditsItem>()
        for (i in 0 until list.length()) {
            var gradient = getGradient()
            // avoid giving two neighbouring items the same background
            if (i > 0) {
                // Draws again until the result differs from the previous row. For example, if row
                // 0 got gradient3, row 1 keeps redrawing while it gets gradient3. With twelve
                // choices, this usually needs only one or two draws.
                while (bgContent[i - 1] == gradient)
                    gradient = getGradient()
            }
            bgContent[i] = gradient
            val haditsObj = list.optJSONObject(i)
            val tgl_kirim = haditsObj.optString("tgl_kirim")
            (activity as MainActivity).getTimeAgo(this.toDate(tgl_kirim))
            // optString and optInt turn missing keys into "" and 0 instead of throwing.
            data.add(
                HaditsItem(
                    haditsObj.optString("imam"),
                    haditsObj.optInt("no_hadits"),
                    "",
                    haditsObj.optString("judul"),
                    haditsObj.optString("content"),
                    tgl_kirim,
                    gradient
                )
            )
        }
        return data
    }

    override fun onResume() {
        // Sets the title again on every resume, so it is restored after returning from another
        // page.
        super.onResume()
        (activity as MainActivity).supportActionBar?.setTitle(this.getString(R.string.hadits_pilihan))
    }

}
