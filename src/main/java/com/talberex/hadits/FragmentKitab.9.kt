package com.talberex.hadits

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {

    /**
     * onLongClick is declared here for subclasses; both span kinds in this class leave it empty.
     */
    internal abstract inner class MyClickableSpan : ClickableSpan() {
        abstract fun onLongClick(widget: View)
    }

    var mainActivity: MainActivity? = null
    var mFawaid: TextView? = null
    var mFawaidContainer: FrameLayout? = null
    var mFawaidHeader: LinearLayout? = null
    var mMoreContainer: FrameLayout? = null
    var imam: String? = null
    var noHadits: Int = 0

    private lateinit var indexSanad: ArrayList<String>
    private lateinit var indexSanadMuallaq: ArrayList<String>

    /**
     * Shows or hides the Arabic and translation containers together, so they always share the same
     * visibility.
     */
    fun muallaqVisibility(visibility: Boolean) {
        if (visibility)
        {
            mContainerTeksTerjemah.visibility = View.VISIBLE
            mContainerTeksArab.visibility = View.VISIBLE
            mainActivity!!.ErrorLog("muallaqshow", "true")
        }
        else
        {
            mContainerTeksTerjemah.visibility = View.GONE
            mContainerTeksArab.visibility = View.GONE
            mainActivity!!.ErrorLog("muallaqshow", "false")
        }
    }

    // Add our clickable spans
    fun addClickablePerawi(str: CharSequence): SpannableString {

        val rawi = SpannableString(str)
        mainActivity!!.ErrorLog("trackdinisnd","ini " + str)
        mainActivity!!.ErrorLog("trackdinisnd","pertama itu " + rawi)

        for (index in indexSanad.indices) {

            // Each indexSanad entry is "start,end"; the span stops one character short of end, so
            // "4,12" marks characters 4 to 10. A start past end or outside str makes subSequence
            // and setSpan throw, and the loop does not catch it.
            val start = Integer.parseInt(indexSanad[index].substringBefore(","))
            val end = Integer.parseInt(indexSanad[index].substringAfter(",")) - 1
            val text = str.subSequence(start, end).toString()

            rawi.setSpan(object : MyClickableSpan() {

                override fun onClick(tv: View) {
                    // The perawi code is looked up by the span's 1-based position in indexSanad
                    // plus the current imam and noHadits, so the order of indexSanad must match
                    // the order of narrators in the sanad.
                    val k = mainActivity!!.getKodePerawi((index + 1).toString(), noHadits.toString(), imam!!)
                    try {
                        val arr = k.getJSONArray("rows")
                        // Only the first row is used; an empty "rows" array throws from
                        // getJSONObject(0) and lands in the catch below, so the tap does nothing.
                        if (arr.getJSONObject(0) != null) {

                            val obj = arr.getJSONObject(0)
                            popupRawi(obj.getInt("Kode_Rawi").toString())
                        }
                    }
                    catch (e: Exception)
                    {
                        mainActivity!!.ErrorLog("trackdadheerro",e.message)

                    }

                }

                override fun updateDrawState(ds: TextPaint) {
                    // OVERRIDE TO CUSTOMIZE LINK COLOR (GETS RID OF SHITTY BLUE LINKS)
                    ds.color = resources.getColor(R.color.colorPrimaryDark)
                    ds.isUnderlineText = false
                }

                override fun onLongClick(view: View) {
                }

            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Set italic
            rawi.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        mainActivity!!.ErrorLog("trackdrawi","str " + str)
        mainActivity!!.ErrorLog("trackdrawi","rawi " + rawi)

        return rawi
    }
    fun addClickablePerawiMuallaq(str: CharSequence): SpannableString {

        val rawi = SpannableString(str)
        mainActivity!!.ErrorLog("trackdinisnd","ini " + str)
        mainActivity!!.ErrorLog("trackdinisnd","pertama itu " + rawi)

        for (index in indexSanadMuallaq.indices) {

            // Uses the same "start,end" format and the same end - 1 trim as indexSanad.
            val start = Integer.parseInt(indexSanadMuallaq[index].substringBefore(","))
            val end = Integer.parseInt(indexSanadMuallaq[index].substringAfter(",")) - 1
            val text = str.subSequence(start, end).toString()

            // These spans only style the text, since onClick is empty and no popup opens for
            // muallaq narrators.
            rawi.setSpan(object : MyClickableSpan() {


                override fun onClick(tv: View) {
                }

                override fun updateDrawState(ds: TextPaint) {
                    // OVERRIDE TO CUSTOMIZE LINK COLOR (GETS RID OF SHITTY BLUE LINKS)
                    ds.color = resources.getColor(R.color.colorPrimaryDark)
                    ds.isUnderlineText = false
                }

                override fun onLongClick(view: View) {
                }

            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Set italic
            rawi.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        mainActivity!!.ErrorLog("trackdrawi","str " + str)
        mainActivity!!.ErrorLog("trackdrawi","rawi " + rawi)

        return rawi
    }

    fun popupRawi(kode:String){
        try {
            mainActivity!!.logger("v_profil_perawi","view")
            val k = mainActivity!!.getPerawi(kode, CallbackContext())
            val arr = k.getJSONArray("rows")

            if (arr.getJSONObject(0) != null) {
                val obj = arr.getJSONObject(0)
                val inflater = mainActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
                val view = inflater!!.inflate(R.layout.rawi_item, mainActivity?.scrollView, false)



                // The dialog is shown before the bottom sheet is looked up, because
                // design_bottom_sheet only exists once the dialog content is set up.
                val dialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)

                dialog.setContentView(view)
                dialog.show()

                // Clear the sheet background and set its peek height
                val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
                bottomSheet.background = null

                val behavior = dialog.behavior
                // The peek height is taken from the fragment's own measured height, so the sheet
                // opens as tall as the fragment; this.view is null if the fragment has no view
                // yet.
                behavior.setPeekHeight(this.view!!.measuredHeight)


                val nama_perawi : TextView = view.findViewById(R.id.nama_perawi)
                val kalangan : TextView = view.findViewById(R.id.tvKalangan)
                val kuniyah : TextView = view.findViewById(R.id.tvKuniyah)
                val tvNegeri : TextView = view.findViewById(R.id.tvNegeri)
                val tvTahun : TextView = view.findViewById(R.id.tvTahun)
                val chartSanad : BarChart = view.findViewById(R.id.chartSanad)

                //set up a name
                nama_perawi.text = obj.getString("Nama")
                kalangan.text = obj.getString("Kalangan")
                kuniyah.text = obj.getString("Kuniyah")
                tvNegeri.text = obj.getString("Negeri_Hidup")
                tvTahun.text = obj.getString("Tahun_Wafat")

                //set up the close button
                val btnClose = view.findViewById<ImageView>(R.id.btnClose)
                btnClose.setOnClickListener{
                    dialog.dismiss()
                }
                val container = view.findViewById<LinearLayout>(R.id.containerKomentarUlama)
                val labels: ArrayList<String> = ArrayList()

                val mCurrentSetting : JSONObject = MainActivity.haditsSetting

                // The label order here must match the entry indexes 0 to 8 below and the color
                // order in myColors, because bars, x labels and colors are paired by position.
                labels.add((mCurrentSetting.get("bukhari") as DataBuku).initial)
                labels.add((mCurrentSetting.get("muslim") as DataBuku).initial)
                labels.add((mCurrentSetting.get("abudaud") as DataBuku).initial)
                labels.add((mCurrentSetting.get("tirmidzi") as DataBuku).initial)
                labels.add((mCurrentSetting.get("nasai") as DataBuku).initial)
                labels.add((mCurrentSetting.get("ibnumajah") as DataBuku).initial)
                labels.add((mCurrentSetting.get("ahmad") as DataBuku).initial)
                labels.add((mCurrentSetting.get("malik") as DataBuku).initial)
                labels.add((mCurrentSetting.get("darimi") as DataBuku).initial)

                val entries = ArrayList<BarEntry>()

                val myColors = intArrayOf(
                    ContextCompat.getColor(requireActivity(), R.color.colorBukhari),
                    ContextCompat.getColor(requireActivity(), R.color.colorMuslim),
                    ContextCompat.getColor(requireActivity(), R.color.colorAbudaud),
                    ContextCompat.getColor(requireActivity(), R.color.colorTirmidzi),
                    ContextCompat.getColor(requireActivity(), R.color.colorNasai),
                    ContextCompat.getColor(requireActivity(), R.color.colorIbnumajah),
                    ContextCompat.getColor(requireActivity(), R.color.colorAhmad),
                    ContextCompat.getColor(requireActivity(), R.color.colorMalik),
                    ContextCompat.getColor(requireActivity(), R.color.colorDarimi))

                // Each count becomes the bar height and the second argument is its x index, so
                // "bukhari" is column 0 and "darimi" is column 8. A missing key throws and the
                // whole popup is skipped.
                entries.add(BarEntry((obj.getInt("bukhari")).toFloat(), 0))
                entries.add(BarEntry((obj.getInt("muslim")).toFloat(), 1))
                entries.add(BarEntry((obj.getInt("abudaud")).toFloat(), 2))
                entries.add(BarEntry((obj.getInt("tirmidzi")).toFloat(), 3))
                entries.add(BarEntry((obj.getInt("nasai")).toFloat(), 4))
                entries.add(BarEntry((obj.getInt("ibnumajah")).toFloat(), 5))
                entries.add(BarEntry((obj.getInt("ahmad")).toFloat(), 6))
                entries.add(BarEntry((obj.getInt("malik")).toFloat(), 7))
                entries.add(BarEntry((obj.getInt("darimi")).toFloat(), 8))

                val barDataSet = BarDataSet(entries, "")

                // Bar values are shown as whole numbers formatted by SanadPreviewer.formatRibuan,
                // so a value like 1234.0 is first truncated to 1234.
                val formatter = ValueFormatter { value, _, _, _ -> SanadPreviewer.formatRibuan(value.toInt())}

                barDataSet.setValueFormatter(formatter)
                barDataSet.barSpacePercent = 10f
                barDataSet.setColors(myColors)

                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(barDataSet)

                chartSanad.legend.isEnabled = false

                // BarData takes the x labels and the data sets together, so labels must hold one
                // entry for each bar index.
                val data: BarData = BarData(labels, dataSets)
                data.setValueTextSize(10f)

                chartSanad.xAxis.position = XAxis.XAxisPosition.BOTTOM
                chartSanad.getAxisLeft().setDrawGridLines(false)
                chartSanad.getXAxis().setDrawGridLines(false)
                chartSanad.getAxisLeft().setEnabled(false)
                chartSanad.setDrawGridBackground(false)
                chartSanad.getAxisRight().setEnabled(false)
                chartSanad.setDescription("")
                chartSanad.data = data

                // The scholars' comments are loaded separately and written into container through
                // the callback, after the chart is already shown.
                mainActivity!!.getKomentarImam(kode, KomentarImamCallback(this, container))
            }
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    /**
     * Every fawaid view is hidden first, so a hadith without fawaid does not keep the text from
     * the previous one.
     */
    fun findFawaid() {
        mFawaid!!.visibility = View.GONE
        mFawaidContainer!!.visibility = View.GONE
        mFawaidHeader!!.visibility = View.GONE
        mMoreContainer!!.visibility = View.GONE

        // Fetch fawaid
        mainActivity!!.ErrorLog("Fawaid", "Fetch fawaid " + imam + " " + noHadits)
        val fawaidData = mainActivity!!.fetchFawaid(imam!!, noHadits)
        mainActivity!!.ErrorLog("trackdadhefawaid","fawaid")
        mainActivity!!.ErrorLog("trackdadhefawaid",fawaidData)
        // An empty result returns with the views still hidden.
        if (fawaidData.isEmpty()) return
        // Whitespace-only text also leaves the section hidden, because isNotBlank fails for it.
        if (fawaidData.isNotBlank() && fawaidData != "")
        {
            mFawaid!!.visibility = View.VISIBLE
            mFawaidContainer!!.visibility = View.VISIBLE
            mFawaidHeader!!.visibility = View.VISIBLE
            mMoreContainer!!.visibility = View.VISIBLE
            mFawaid!!.text = fawaidData
        }

    }


    fun loadHaditsPembanding() {
        try {
            // The hadith number is passed as a bound parameter. The imam name is inserted directly
            // into the table name penguat_$imam, so it must name an existing table.
            val nohadits = JSONArray()
            nohadits.put(noHadits)

            val transaction = SQLiteTransaction(mainActivity!!.database!!)
            val adaEnglish = mainActivity!!.userLocalData!!.getBooleanKeyValue("adaEnglish")
            transaction.executeSql(
                    if (adaEnglish) "select a.nama, a.nobanding, nourut, c.isi_indonesia, c.isi_english  from penguat_$imam a  inner join had_agregat c on c.nohdt = a.nobanding and c.imam = a.nama where  a.nohdt = ?  "
                    else "select a.nama, a.nobanding, nourut, c.isi_indonesia, 'null' as isi_english  from penguat_$imam a  inner join had_agregat c on c.nohdt = a.nobanding and c.imam = a.nama where  a.nohdt = ?  ",
                    nohadits,
                    object : SQLiteCallback {

                        override fun success(res: JSONObject?) {
                            // The result comes back through the SQLite callback and is applied on
                            // the UI thread, because PembandingUiUpdate changes views.
                            this@FragmentKitab.mainActivity!!.runOnUiThread(PembandingUiUpdate(res, this@FragmentKitab))
                        }
                    }
            )
            // Nothing is sent to the SQL layer until run is called, and executeSql before it only
            // queues the statement.
            transaction.run(null)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun showMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(message).setTitle(title)
        builder.setPositiveButton("Ok", null)
        val dialog = builder.create()
        dialog.show()
    }
}
