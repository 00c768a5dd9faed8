/*
 * Binds one search-result row to the given views. It runs the stored query, treats the first
 * returned row as the hadith and any second row as a second grade, and fills in the title,
 * chapter, book, version, fawaid, grade badges and a highlighted snippet. The Ref holders are only
 * read, so the caller must set the query, the language, chapter and book column names and the
 * index object first. The row is then passed to fragment.filter. Its click listener stores the
 * chosen hadith and navigation state on the activity. If the query returns no rows, nothing is
 * bound.
 */
package com.talberex.hadits

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.util.Locale

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONObject

suspend fun bindHaditRow(fragment: FragmentPencarian, sql: Ref.ObjectRef<String>,
                         rowImam: String, bahasahadis: Ref.ObjectRef<String>,
                         kamuskata: String, rowNoHdt: String, textVersi: TextView, tvVersi: TextView,
                         textFawaid: TextView, tvFawaid: TextView, tvDerajat2: TextView,
                         flDerajatBg2: LinearLayout, flDerajatBgArrow2: ImageView,
                         tvDerajat: TextView, flDerajatBgArrow: ImageView,
                         flDerajatBg: LinearLayout, tvTitle1: TextView, tvBab: TextView,
                         babHadits: Ref.ObjectRef<String>, tvKitab: TextView,
                         kitabhadits: Ref.ObjectRef<String>, btnSanad: LinearLayout,
                         tvSubTitle1: TextView, mLinearView1: View,
                         dataidxhadis: Ref.ObjectRef<JSONObject>) {

    // The query runs with an empty argument array. The result must be a JSONObject that holds a
    // "rows" array.
    val result = fragment.activity!!.database!!.executeSQL2(sql.element, JSONArray()) as JSONObject

    if (result.optJSONArray("rows").length() != 0) {
        Log.d("inisertverssearch", "ini result " + result.optJSONArray("rows").length())
        val objectHadits = result.getJSONArray("rows").getJSONObject(0)

        val setting = MainActivity.haditsSetting[rowImam] as DataBuku
        // The theme comes from the chosen language's text after replacebold marks kamuskata. An
        // empty theme falls back to the Indonesian text.
        var tema = fragment.activity!!.cariTema(fragment.replacebold(objectHadits.getString(bahasahadis.element), kamuskata))
        if (tema == "") {
            tema = fragment.activity!!.cariTema(fragment.replacebold(objectHadits.getString("Isi_Indonesia"), kamuskata))
        }
        var dataProvider: ListDataProvider

        var strVersi = ""

        // A NoMapping stored as JSON null reads as the text "null" here. A missing key reads as an
        // empty string and takes the version branch.
        if (objectHadits.optString("NoMapping") == "null") {
            strVersi = "${setting.judul} - $rowNoHdt"
            dataProvider =
                ListDataProvider(
                    "$strVersi", tema, setting.initial!!, setting.circle, objectHadits, ""
                )
        } else {
            // Example: judul "J", rowNoHdt "12", dataSumber[IdSumber] "S", NoMapping "45" and an
            // empty addText give "J - 12 | versi S -  45".
            strVersi =
                    "${setting.judul} - $rowNoHdt | versi " + fragment.activity!!.dataSumber!![objectHadits.optInt(
                "IdSumber"
            )] + " -  " + objectHadits.optString(
                "NoMapping"
            ) + objectHadits.optString("addText")

            dataProvider = ListDataProvider(
                strVersi, tema, setting.initial!!, setting.circle, objectHadits, ""
            )
        }

        // The version views are only made visible here. This function never hides them.
        if (objectHadits.optString("NoMapping") != "null") {
            textVersi.visibility = View.VISIBLE
            tvVersi.visibility = View.VISIBLE
            tvVersi.text =
                    fragment.activity!!.dataSumber!![objectHadits.optInt("IdSumber")] + " - " + objectHadits.optString(
                        "NoMapping"
                    )
        }

        // The fawaid views are hidden when fawaid is null. Otherwise only the text is set and
        // visibility is left as it is.
        if (objectHadits.optString("fawaid") == "null") {
            textFawaid.visibility = View.GONE
            tvFawaid.visibility = View.GONE
        } else {
            val fawaid = objectHadits.optString("fawaid")
            tvFawaid.text = fawaid
        }

        var objectHadits2: JSONObject
        var derajat2 = ""
        // A second row only supplies a second grade badge. derajat2 stays empty when there is just
        // one row.
        if (result.optJSONArray("rows").length() > 1) {
            tvDerajat2.visibility = View.VISIBLE
            flDerajatBg2.visibility = View.VISIBLE
            flDerajatBgArrow2.visibility = View.VISIBLE

            objectHadits2 = result.getJSONArray("rows").getJSONObject(1)
            derajat2 = objectHadits2.optString("Derajat")
            if (derajat2 == "N/A") {
                tvDerajat2.text = "N/A"
                tvDerajat2.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.colorTextNA))
                flDerajatBgArrow2.setImageResource(R.drawable.arrow_lainnya)
                flDerajatBg2.setBackgroundResource(R.drawable.bg_arrow_lainnya)
            } else {
                tvDerajat2.setTextColor(Color.WHITE)
                // Grades longer than 15 characters are cut. For example, a 20-character grade
                // shows its first 15 characters followed by "...".
                if (derajat2.length > 15) {
                    tvDerajat2.text = derajat2.substring(0, 15) + "..."
                } else {
                    tvDerajat2.text = derajat2
                }
                flDerajatBgArrow2.setImageResource(fragment.getBackgroundDerajatArrow(
                    derajat2
                ))
                flDerajatBg2.setBackgroundResource(fragment.getBackgroundDerajat(derajat2))
            }
        }

        val derajat = objectHadits.optString("Derajat")

        // "N/A" gets the neutral colour and the neutral arrow drawables. Any other grade gets
        // white text and the drawables that the fragment picks for that grade.
        if (derajat == "N/A") {
            tvDerajat.text = "N/A"
            tvDerajat.setTextColor(
                ContextCompat.getColor(fragment.context!!, R.color.colorTextNA)
            )
            flDerajatBgArrow.setImageResource(R.drawable.arrow_lainnya)
            flDerajatBg.setBackgroundResource(R.drawable.bg_arrow_lainnya)
        } else {
            tvDerajat.setTextColor(Color.WHITE)
            if (derajat.length > 15) {
                tvDerajat.text = derajat.substring(0, 15) + "..."
            } else {
                tvDerajat.text = derajat
            }
            flDerajatBgArrow.setImageResource(fragment.getBackgroundDerajatArrow(derajat!!))
            flDerajatBg.setBackgroundResource(fragment.getBackgroundDerajat(derajat))
        }

        tvTitle1.text = "${setting.judul} - $rowNoHdt"

        // Chapter and book use the chosen language column. They fall back to the Indonesian column
        // when that value is empty or missing.
        tvBab.text =
                objectHadits.optString(
                    if (objectHadits.optString(babHadits.element).length > 0
                    ) babHadits.element else "Bab_Indonesia"
                )
        tvKitab.text =
                objectHadits.optString(
                    if (objectHadits.optString(kitabhadits.element).length > 0
                    ) kitabhadits.element else "Kitab_Indonesia"
                )

        // dataidxhadis is read when the button is clicked, so the sanad sheet uses whatever index
        // object the Ref holds at that moment.
        btnSanad.setOnClickListener {
            fragment.activity!!.logger("c_lihat_sanad_pencarian", "click")
            fragment.activity!!.bottomSheetSanad(fragment, dataidxhadis.element.getString("imam"),
                dataidxhadis.element.getInt("nohdt"))
        }

        Log.d("inisertverssearch", "ini" + sql.element + " " + objectHadits)

        // The subtitle is first rendered whole. The FTS5 branch below may replace it with a
        // shorter snippet.
        tvSubTitle1.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvSubTitle1.text = Html.fromHtml(
                dataProvider.subtitle,
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            tvSubTitle1.text = Html.fromHtml(dataProvider.subtitle)
        }
        if (fragment.userLocalData!!.getBooleanKeyValue("isFTS5")) {
            var text = dataProvider.subtitle
            val indexEm = text.lowercase(Locale.ROOT).indexOf("<em", 0)
            // 999999 marks "no <em tag found", and in that case the full text is kept.
            var indexFound = if (indexEm > -1) indexEm else 999999
            Log.d(fragment.TAG, "TEXT 3 FTS5 $indexEm  $text")
            // harus dipotong
            if (indexFound > -1 && indexFound != 999999) {
                // Example: a match at 50 in a 300-character text gives substring(30, 150) with
                // "..." in front. A match within the first 20 characters keeps the whole text.
                val start = indexFound - 20
                if (start > -1) {
                    var end = indexFound + 100
                    // end is clamped to the text length, so a match near the end cuts to the end
                    // of the text.
                    if (end > (text.length - 1)) {
                        end = text.length
                    }
                    text = text.substring(start, end)
                    text = "...$text"
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvSubTitle1.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                tvSubTitle1.text = Html.fromHtml(text)
            }
        }

        // Both grades go to fragment.filter, with derajat2 empty for a single-row result.
        fragment.filter(rowImam, derajat ?: "", derajat2, fragment.linearLayoutpro!!,
            mLinearView1)

        // rowNoHdt.toInt() throws on a non-numeric number. The catch then logs it, and the fields
        // set before that call keep their new values.
        mLinearView1.setOnClickListener {
            val mObject = dataProvider.getObject()
            fragment.activity!!.currentObject = mObject
            try {
                fragment.activity!!.logger("open_hadits_pencarian", "sultan")
                fragment.activity!!.insertKlikHadis(fragment.searchText, rowImam, rowNoHdt)
                fragment.activity!!.openFrom = "pencarian"
                fragment.activity!!.imam = rowImam
                fragment.activity!!.noHadits = rowNoHdt.toInt()
                fragment.activity!!.notFromSearch = false
                fragment.activity!!.activePage = "kitab"
            } catch (e: Exception) {
                Log.d("HaditsItem", e.message!!)
            }
        }
    }
}
