/*
 * Shows a chain of narrators for one hadith as a vertical list of cards. Each card holds the
 * narrator's details, a bar chart of how many hadiths each of nine books credits to them, and
 * scholars' comments. onCreateView inflates the layout and, when its arguments carry "imam", hands
 * the book, hadith number, sanad index and the fragment itself to MainActivity.previewJalur. The
 * fragment's own previewJalur(rows) rebuilds the container from the J1 to J10 names in a row,
 * fetching each narrator's record and comments through MainActivity. formatRibuan groups digits
 * with dots for the chart's value labels.
 */
package com.talberex.hadits

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import org.json.JSONObject

class SanadPreviewer : Fragment(){

    private lateinit var rootView: View
    /**
     * Shadows Fragment.getActivity(); it is set in onCreateView and used with !! afterwards, so
     * previewJalur needs onCreateView to have run inside a MainActivity.
     */
    private var activity: MainActivity? = null
    /**
     * Holds one inflated sanad_item per narrator; previewJalur empties it first so repeated calls
     * do not stack cards.
     */
    private var sanadContainer: LinearLayout? = null

    companion object {
        /**
         * Returns the number with a dot between every group of three digits, counted from the
         * right, as a plain string.
         */
        fun formatRibuan(value: Int): String {
            var hasil = ""
            // Only values strictly above 1000 are grouped; 1000 itself, smaller numbers and
            // negatives come back as plain toString().
            if (value > 1000) {
                val data = value.toString()
                var a = data.length - 1
                var titik = 0
                var tempData = ""
                // The first pass copies the digits right to left and puts a dot before every
                // fourth digit, so 1234567 gives "765.432.1".
                while (a > -1) {
                    if (titik == 3) {
                        tempData += "."
                        titik = 0
                    }
                    titik++
                    tempData += data[a]
                    a--
                }
                // The second pass reverses that string back, so the example becomes "1.234.567".
                a = tempData.length - 1
                while (a > -1) {
                    hasil += tempData[a].toString()
                    a--
                }
            } else {
                hasil = value.toString()
            }

            return hasil
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_sanad_preview, container, false)
        sanadContainer = rootView.findViewById(R.id.perawi_container)

        // A host that is not a MainActivity makes this cast throw, while a null activity leaves
        // the field null.
        activity = getActivity() as MainActivity?

        val bundle = arguments
        // Without an "imam" argument nothing is loaded and the container stays as inflated; a
        // missing "noHadits" or "sanad" reads as 0, since Bundle.getInt defaults to 0.
        if (bundle != null && bundle.containsKey("imam")) {
            activity!!.previewJalur(bundle.getString("imam")!!, bundle.getInt("noHadits"), this@SanadPreviewer,
                    bundle.getInt("sanad"))
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        rootView.requestLayout()
    }

    /**
     * Expects rows to hold string keys J1 to J10, with "0" marking an empty slot; each other name
     * becomes one card, added in key order.
     */
    fun previewJalur(rows: JSONObject) {
        try {
            sanadContainer!!.removeAllViews()
            // Placeholder so the hide after the loop has a target even when no card is built; it
            // is never attached to the layout.
            var loader = ImageView(context)
            for (i in 1..10) {
                // getString throws for a missing key; that exception reaches the outer catch,
                // which ends the loop early and skips the hide after it.
                if (rows.getString("J" + i) == "0") continue
                val namaPerawi = rows.getString("J" + i)
                // Only the return value of getPerawi is used here; the CallbackContext passed in
                // overrides nothing.
                val perawi = activity!!.getPerawi(namaPerawi, CallbackContext())
                // Per-narrator try: a failure for one name is logged and the loop moves on to the
                // next J key.
                try {
                    // org.json's getJSONObject throws rather than returning null, so an empty rows
                    // array is handled by the catch below, not by this check.
                    if (perawi.getJSONArray("rows").getJSONObject(0) != null) {
                        val p = perawi.getJSONArray("rows").getJSONObject(0)
                        val inflater =
                            getActivity()!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        // Inflated with a null parent, so layout_ attributes on the item's root
                        // are dropped and addView gives the item the container's default params.
                        @SuppressLint("InflateParams") val sanadItem = inflater.inflate(R.layout.sanad_item, null)

                        val nama = sanadItem.findViewById<TextView>(R.id.nama_perawi)
                        val tvKalangan = sanadItem.findViewById<TextView>(R.id.tvKalangan)
                        val tvKuniyah = sanadItem.findViewById<TextView>(R.id.tvKuniyah)
                        val tvTahunWafat = sanadItem.findViewById<TextView>(R.id.tvTahun)
                        val tvKomentar = sanadItem.findViewById<TextView>(R.id.tvListKomentar)
                        val chart = sanadItem.findViewById<BarChart>(R.id.chartSanad)
                        val tvSelengkapnya = sanadItem.findViewById<TextView>(R.id.tvSelengkapnya)
                        val btnSelengkapnya = sanadItem.findViewById<RelativeLayout>(R.id.btnSelengkapnya)
                        val imgSelengkapnya = sanadItem.findViewById<ImageView>(R.id.imgSelengkapnya)
                        val tvNegeri = sanadItem.findViewById<TextView>(R.id.tvNegeri)

                        val textKalangan = sanadItem.findViewById<TextView>(R.id.textKalangan)
                        val textKuniyah = sanadItem.findViewById<TextView>(R.id.textKuniyah)
                        val textNegeriHidup = sanadItem.findViewById<TextView>(R.id.textNegeriHidup)
                        val textTahunWafat = sanadItem.findViewById<TextView>(R.id.textTahunWafat)
                        val textJml = sanadItem.findViewById<TextView>(R.id.textJumlahDiriwayatkan)
                        val textKomentar = sanadItem.findViewById<TextView>(R.id.textKomentarUlama)

                        textKalangan.text = resources.getString(R.string.kalangan)
                        textKuniyah.text = resources.getString(R.string.kuniyah)
                        textNegeriHidup.text = resources.getString(R.string.negeri_hidup)
                        textTahunWafat.text = resources.getString(R.string.tahun_wafat)
                        textJml.text = resources.getString(R.string.jml_hadits)
                        textKomentar.text = resources.getString(R.string.komentar)

                        tvSelengkapnya.text = getString(R.string.selengkapnya)

                        nama.text = p.getString("Nama")
                        tvKalangan.text = p.getString("Kalangan")
                        tvKuniyah.text = p.getString("Kuniyah")
                        tvTahunWafat.text = p.getString("Tahun_Wafat")
                        tvNegeri.text = p.getString("Negeri_Hidup")

                        // the arrow of the latest item is what gets hidden after the loop
                        loader = sanadItem.findViewById(R.id.ivArrow)

                        // Toggles the detail section of this card only, swapping the label and
                        // chevron to match; each card starts in the collapsed "selengkapnya" state
                        // set above.
                        btnSelengkapnya.setOnClickListener {
                            val llDetailPerawi = sanadItem.findViewById<LinearLayout>(R.id.llDetailPerawi)
                            if (llDetailPerawi.visibility == View.VISIBLE) {
                                llDetailPerawi.visibility = View.GONE
                                tvSelengkapnya.text = getString(R.string.selengkapnya)
                                imgSelengkapnya.setImageDrawable(resources.getDrawable(R.drawable.chevron_down_black))
                            } else {
                                tvSelengkapnya.text = getString(R.string.sembunyikan)
                                llDetailPerawi.visibility = View.VISIBLE
                                imgSelengkapnya.setImageDrawable(resources.getDrawable(R.drawable.chevron_up_black))
                            }
                        }
                        // The nine book initials become the chart's x labels; their order must
                        // match entry indices 0 to 8 and the colors array below.
                        val kitab = java.util.ArrayList<String?>()
                        val haditsSetting = MainActivity.haditsSetting
                        // Each lookup is cast to DataBuku, so a missing key throws (null cannot be
                        // cast) and this narrator's card is skipped.
                        kitab.add((haditsSetting["bukhari"] as DataBuku).initial)
                        kitab.add((haditsSetting["muslim"] as DataBuku).initial)
                        kitab.add((haditsSetting["abudaud"] as DataBuku).initial)
                        kitab.add((haditsSetting["tirmidzi"] as DataBuku).initial)
                        kitab.add((haditsSetting["nasai"] as DataBuku).initial)
                        kitab.add((haditsSetting["ibnumajah"] as DataBuku).initial)
                        kitab.add((haditsSetting["ahmad"] as DataBuku).initial)
                        kitab.add((haditsSetting["malik"] as DataBuku).initial)
                        kitab.add((haditsSetting["darimi"] as DataBuku).initial)
                        val valueSet1 = java.util.ArrayList<BarEntry>()
                        val colors = intArrayOf(
                            ContextCompat.getColor(activity!! , R.color.colorBukhari),
                            ContextCompat.getColor(activity!! , R.color.colorMuslim),
                            ContextCompat.getColor(activity!! , R.color.colorAbudaud),
                            ContextCompat.getColor(activity!! , R.color.colorTirmidzi),
                            ContextCompat.getColor(activity!! , R.color.colorNasai),
                            ContextCompat.getColor(activity!! , R.color.colorIbnumajah),
                            ContextCompat.getColor(activity!! , R.color.colorAhmad),
                            ContextCompat.getColor(activity!! , R.color.colorMalik),
                            ContextCompat.getColor(activity!! , R.color.colorDarimi)
                        )

                        // Each book's count for this narrator becomes one bar at the x index of
                        // its label; for example, the bukhari count sits at index 0 under the
                        // Bukhari initial and gets colorBukhari.
                        var s1 = p.getInt("bukhari").toFloat()
                        var v1e1 = BarEntry(s1, 0)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("muslim").toFloat()
                        v1e1 = BarEntry(s1, 1)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("abudaud").toFloat()
                        v1e1 = BarEntry(s1, 2)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("tirmidzi").toFloat()
                        v1e1 = BarEntry(s1, 3)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("nasai").toFloat()
                        v1e1 = BarEntry(s1, 4)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("ibnumajah").toFloat()
                        v1e1 = BarEntry(s1, 5)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("ahmad").toFloat()
                        v1e1 = BarEntry(s1, 6)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("malik").toFloat()
                        v1e1 = BarEntry(s1, 7)
                        valueSet1.add(v1e1)

                        s1 = p.getInt("darimi").toFloat()
                        v1e1 = BarEntry(s1, 8)
                        valueSet1.add(v1e1)

                        val barDataSet1 = BarDataSet(valueSet1, "")
                        // Bar values are floats; they are truncated to Int and dot-grouped, so
                        // 2345.0 shows as "2.345".
                        barDataSet1.setValueFormatter { value, _, _, _ -> formatRibuan(value.toInt()) }

                        barDataSet1.setBarSpacePercent(10f)
                        barDataSet1.setColors(colors)

                        val dataSets = java.util.ArrayList<IBarDataSet>()
                        dataSets.add(barDataSet1)
                        // The legend, grid lines, both y axes and the description are turned off,
                        // so only the bars, their values and the bottom x labels show.
                        chart.legend.isEnabled = false
                        val data = BarData(kitab, dataSets)
                        data.setValueTextSize(10f)
                        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
                        chart.axisLeft.setDrawGridLines(false)
                        chart.xAxis.setDrawGridLines(false)
                        chart.axisLeft.isEnabled = false
                        chart.axisRight.isEnabled = false
                        chart.setDrawGridBackground(false)
                        chart.setDescription("")
                        chart.data = data
                        // The card is added below whether or not this callback has run yet;
                        // tvKomentar is set only when success is called.
                        activity!!.getKomentarImam(namaPerawi, object: CallbackContext() {
                            override fun success(obj: JSONObject?) {
                                try {
                                    val k = obj!!.getJSONArray("rows")
                                    var teks = ""
                                    var b = 0
                                    while (b < k.length()) {
                                        val l = k.getJSONObject(b)
                                        val koment = l.getString("Koment")
                                        // Upper-cases the first character of each comment; an
                                        // empty comment throws here, and the catch leaves
                                        // tvKomentar unset for that narrator.
                                        val kapital = koment[0].uppercaseChar()
                                        val lainnya = koment.substring(1)
                                        // Each row adds a bold paragraph with the scholar's name
                                        // followed by the comment paragraph; the whole string is
                                        // parsed once after the loop.
                                        teks += "<p><b>" + l.getString("Ulama") + "</b></p>"
                                        teks += "<p>" + kapital + lainnya + "</p>"
                                        b++
                                    }
                                    tvKomentar.text = Html.fromHtml(teks)
                                } catch (e: Exception) {
                                    Log.d("PerawiSanad", e.message!!)
                                }
                            }
                        })

                        sanadContainer!!.addView(sanadItem)
                    }
                    // Runs even when no card was added for this name.
                    sanadContainer!!.invalidate()
                } catch (e: Exception) {
                    Log.d("PreviewSanad", e.message.toString())
                }
            }
            // Only the arrow of the last card built is hidden; arrows on earlier cards stay
            // visible.
            loader.visibility = View.GONE
        } catch (e: Exception) {
            Log.d("Sanad", e.message!!)
        }
    }
}
