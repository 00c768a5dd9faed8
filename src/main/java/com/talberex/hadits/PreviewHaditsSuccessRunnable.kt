/*
 * Fills a FragmentKitab's hadith detail view from a JSON query result. It takes the first row of
 * "rows" and splits the Arabic text at the "# Muallaq #" marker into a main part and a muallaq
 * part. It then picks an English or Indonesian translation from how the activity was opened and
 * its language settings, and wraps narrator names through the fragment's clickable-perawi helpers.
 * Words of the activity's search text are highlighted, and one or two grade (derajat) badges are
 * drawn with click handlers that show the grade and its source. All state is read from and written
 * to the fragment and its mainActivity, so their views must already exist before run is posted.
 */
package com.talberex.hadits

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Holds the nullable query result, the fragment whose views it fills and the book whose title
 * heads the grade dialogs. Every step sets view properties directly, so the runnable has to be
 * executed on the UI thread.
 */
class PreviewHaditsSuccessRunnable(
    private val result: JSONObject?,
    private val fragment: FragmentKitab,
    private val dataBuku: DataBuku
) : Runnable {

    /**
     * The whole body sits in one try block. A missing view, an absent JSON key or a null hit by a
     * !! stops the rest of the rendering with only a debug log, and any changes made before that
     * point stay on screen.
     */
    override fun run() {
        try {
            if (result != null) {
                fragment.mNamaKitab = ""

                val coroutineScope = CoroutineScope(Dispatchers.Main)
                coroutineScope.launch {
                }
                fragment.getString(R.string.kitab)
                // The chapter title and chapter-number views are hidden when the chapter name,
                // lowercased with Locale.ROOT, equals "kitab " plus the lowercased book name, or
                // is the literal "0". Because mNamaKitab is set to empty just above, the first
                // test compares against "kitab " alone.
                if (fragment.mNamaBab.lowercase(Locale.ROOT) == "kitab " + fragment.mNamaKitab!!.lowercase(
                        Locale.ROOT
                    )   || fragment.mNamaBab == "0"
                ) {
                    fragment.ttNoLain!!.visibility =
                        View.GONE
                    fragment.tvBab!!.visibility =
                        View.GONE
                }
                val bgWarning = BackgroundColorSpan(0xFFFFFF33.toInt())//yellow3
                val derajatHadits: TextView = fragment.localView!!.findViewById(R.id.hdrDerajatHadits)
                val flDerajatArrow =
                    fragment.localView!!.findViewById<ImageView>(R.id.flDerajatBgArrow)
                val background = fragment.localView!!.findViewById<LinearLayout>(R.id.flDerajatBg)
                val derajatHadits2 = fragment.localView!!.findViewById<TextView>(R.id.hdrDerajatHadits2)
                val flDerajatArrow2 =
                    fragment.localView!!.findViewById<ImageView>(R.id.flDerajatBgArrow2)
                val background2 = fragment.localView!!.findViewById<LinearLayout>(R.id.flDerajatBg2)
                // The second grade badge starts hidden and is shown only when the result holds
                // more than one row.
                derajatHadits2.visibility = View.GONE
                flDerajatArrow2.visibility = View.GONE
                background2.visibility = View.GONE
                // getJSONArray throws if "rows" is absent, and getJSONObject(0) throws on an empty
                // array. Both go to the outer catch, so the badges keep their earlier state.
                val results = result.getJSONArray("rows")
                val hadits = results.getJSONObject(0)
                Log.d(FragmentKitab.TAG, "Derajat => $hadits")
                // If the marker is missing, substringBefore and substringAfter both return the
                // whole string, so the muallaq text then equals the main text. For "A # Muallaq #
                // B", the main part is "A " and the muallaq part is " B".
                val arabText =hadits.optString("Isi_Arab").substringBefore("# Muallaq #")
                val muallaqText =hadits.optString("Isi_Arab").substringAfter("# Muallaq #")

                fragment.textArab!!.text =  fragment.beuatifyArab(arabText)
                fragment.textArabMuallaqot!!.text =  fragment.beuatifyArab(muallaqText)
                // Whether the marker is present is stored on the fragment and passed to
                // muallaqVisibility. This flag, not the text at 65, tells the fragment whether a
                // muallaq part exists.
                fragment.isMuallaqAvailable =  hadits.optString("Isi_Arab").contains("# Muallaq #")
                fragment.muallaqVisibility(fragment.isMuallaqAvailable)

                fragment.mainActivity!!.ErrorLog("trackdmuallaqini", "arab ${hadits.optString("Isi_Arab")}")
                fragment.mainActivity!!.ErrorLog("trackdmuallaqini", "ini indo ${hadits.optString("Isi_Indonesia")}")

                // Both translation views get the long-click link movement method before any text
                // is assigned. It is set again once the narrator spans are added below.
                fragment.textTerjemah!!.movementMethod = LongClickLinkMovementMethod.getInstance()
                fragment.textTerjemahMuallaqot!!.movementMethod = LongClickLinkMovementMethod.getInstance()



                fragment.mainActivity!!.ErrorLog("trackdpencrian", "ini 1 ${fragment.mainActivity!!.openFrom}")



                // Results opened from search follow the activity's bahasa setting. Other results
                // follow currentLocale, and they use English only when adaEnglish is also true.
                if (fragment.mainActivity!!.openFrom == "pencarian") {


                    if (fragment.mainActivity!!.bahasa == "eng"){

                        // Android's optString returns "" for a missing key and the string "null"
                        // for a JSON null value. English is used only when it is neither of these;
                        // otherwise the Indonesian column is shown.
                        if (hadits.optString("Isi_English") != null && hadits.optString("Isi_English").isNotEmpty() &&  hadits.optString("Isi_English") != "null") {
                            fragment.textTerjemah!!.text =
                                fragment.beautifyTextTerjemah(
                                    hadits.optString("Isi_English").substringBefore("# Muallaq #"),
                                    true
                                )
                            // The muallaq translation uses "" as the fallback for a missing
                            // marker, so without the marker this view is empty. The Arabic split
                            // at 62 behaves differently and copies the whole text. The second
                            // boolean passed to beautifyTextTerjemah is true for English text, and
                            // the third differs between these branches.
                            fragment.textTerjemahMuallaqot!!.text =
                                fragment.beautifyTextTerjemah(
                                    hadits.optString("Isi_English").substringAfter("# Muallaq #", "")
                                        .trim(), true, false
                                )

                        }else {
                            fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(
                                hadits.optString("Isi_Indonesia").substringBefore("# Muallaq #"),
                                false
                            )
                            fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(
                                hadits.optString("Isi_Indonesia").substringAfter("# Muallaq #", "")
                                    .trim(), false, true
                            )
                        }
                    }
                    else{
                        fragment.textTerjemah!!.text =  fragment.beautifyTextTerjemah(hadits.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                        fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(hadits.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(),false, true)

                    }
                }
                else {

                    if (fragment.mainActivity!!.currentLocale != "en") {

                        fragment.textTerjemah!!.text =
                            fragment.beautifyTextTerjemah(hadits.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                        fragment.textTerjemahMuallaqot!!.text =
                            fragment.beautifyTextTerjemah(
                                hadits.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), 

                                false, true
                            )
                    } else {

                        if (fragment.adaEnglish) {
                            if (hadits.optString("Isi_English") != null && hadits.optString("Isi_English").isNotEmpty() &&  hadits.optString("Isi_English") != "null") {
                                fragment.textTerjemah!!.text =
                                    fragment.beautifyTextTerjemah(
                                        hadits.optString("Isi_English").substringBefore("# Muallaq #"),
                                        true
                                    )
                                fragment.textTerjemahMuallaqot!!.text =
                                    fragment.beautifyTextTerjemah(
                                        hadits.optString("Isi_English").substringAfter("# Muallaq #", "")
                                            .trim(), true, true
                                    )
                            } else {
                                fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(
                                    hadits.optString("Isi_Indonesia").substringBefore("# Muallaq #"),
                                    false
                                )
                                fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(
                                    hadits.optString("Isi_Indonesia").substringAfter("# Muallaq #", "")
                                        .trim(), false, true
                                )
                            }

                        } else {

                            fragment.textTerjemah!!.text =
                                fragment.beautifyTextTerjemah(hadits.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                            fragment.textTerjemahMuallaqot!!.text =
                                fragment.beautifyTextTerjemah(
                                    hadits.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true
                                )
                        }

                    }
                }





                // This step must follow the branch above, because addClickablePerawi reads
                // whatever translation text was just chosen. The result is stored with
                // BufferType.SPANNABLE so that later steps can keep adding spans.
                fragment.textTerjemah!!.movementMethod = LongClickLinkMovementMethod.getInstance()
                fragment.textTerjemah!!.setText(fragment.addClickablePerawi(fragment.textTerjemah!!.text), TextView.BufferType.SPANNABLE)

                fragment.textTerjemahMuallaqot!!.movementMethod = LongClickLinkMovementMethod.getInstance()
                // The muallaq view goes through its own helper, addClickablePerawiMuallaq, rather
                // than the one used for the main text.
                fragment.textTerjemahMuallaqot!!.setText(
                    fragment.addClickablePerawiMuallaq(fragment.textTerjemahMuallaqot!!.text),
                    TextView.BufferType.SPANNABLE)

                // The raw row is kept on the fragment as selectedItem so that other fragment code
                // can reach the current hadith.
                fragment.selectedItem = hadits
                var derajat = "N/A"
                var idSumberHadits: String

                // Periksa apakah teks pencarian (tanpa spasi di tepi) sesuai dengan pola regex kosong
                val regex = Regex("")  // Regex kosong
                // searchText is dereferenced with !!. If it is null, the outer catch is reached
                // and neither the highlighting nor the grade badges run.
                val searchText = fragment.mainActivity!!.searchText!!

                // Hanya jalankan jika searchText bukan string kosong
                if (!searchText.trim().matches(regex)) {

                    val position = 0
                    // Search terms come from splitting on single spaces. Text containing "sholat"
                    // gets "salat" and "shalat" appended, so "sholat jumat" becomes sholat, jumat,
                    // salat and shalat. Text containing "shalat" is replaced with the original
                    // plus "salat".
                    var tmp = fragment.mainActivity!!.searchText!!.split(" ").toTypedArray()
                    if (searchText.indexOf("sholat", position, ignoreCase = true) > -1) {
                        tmp =  fragment.mainActivity!!.searchText!!.plus(" salat shalat").split(" ").toTypedArray()
                    }
                    if (searchText.indexOf("shalat", position, ignoreCase = true) > -1) {
                        tmp =  fragment.mainActivity!!.searchText!!.plus(" salat").split(" ").toTypedArray()
                    }
                    fragment.mainActivity!!.ErrorLog("trackdsearchhigh", "tmp " + tmp.size)


                    // tmpIndex starts at a large value and is lowered to the smallest match start
                    // found.
                    var tmpIndex: Int = 999999

                    // Each pass rebuilds a SpannableString from the view's current text. That
                    // constructor copies existing spans, so the narrator links and earlier
                    // highlights carry over. Only the first occurrence of each lowercased term is
                    // marked, because indexOf stops at the first hit.
                    for (e in tmp.indices) {
                        tmp[e] = tmp.get(e).lowercase(Locale.ROOT)
                        val spTextTerjemah: SpannableString
                        // Search text that looks Arabic is highlighted in the Arabic view; any
                        // other search text is highlighted in the translation view.
                        if (MainActivity.isProbablyArabic(fragment.mainActivity!!.searchText)) {
                            spTextTerjemah = SpannableString(fragment.textArab!!.text)
                        } else {
                            spTextTerjemah = SpannableString(fragment.textTerjemah!!.text)
                        }

                        val mostBkgSpan: BackgroundColorSpan =
                            BackgroundColorSpan(0xFFFFDD00.toInt())
                        val index = spTextTerjemah.toString().lowercase(Locale.ROOT)
                            .indexOf(tmp.get(e))
                        val endindex = index + tmp.get(e).length

                        // The endindex check skips empty terms left by double spaces. Searching
                        // for "" gives index 0 and endindex 0, so no span is set for it.
                        if (index > -1 && endindex > 0) {
                            tmpIndex = min(index, tmpIndex)
                            spTextTerjemah.setSpan(
                                mostBkgSpan,
                                min(index, endindex),
                                max(index, endindex),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            if (MainActivity.isProbablyArabic(fragment.mainActivity!!.searchText)) {
                                fragment.textArab!!.text = spTextTerjemah
                            } else {
                                fragment.textTerjemah!!.text = spTextTerjemah
                            }
                        }

                        fragment.mainActivity!!.ErrorLog(
                            "trackdsearchhigh",
                            "text " + spTextTerjemah
                        )
                    }
                }
                try {
                    // When Derajat is the string "null", the badge shows "N/A" and the source id
                    // is empty. Otherwise the imam "malik" always maps to source id "5", and other
                    // imams read IdSumber. If IdSumber is missing, getString throws, the id
                    // becomes "", and derajat keeps the value already read.
                    derajat = hadits.optString("Derajat")
                    if ( derajat == null ||  derajat == "null") {
                        derajat = "N/A"
                        idSumberHadits = ""
                    }else{
                        idSumberHadits = if (fragment.imam == "malik") {
                            "5"
                        } else {
                            hadits.getString("IdSumber")
                        }

                    }
                } catch (e: Exception) {
                    idSumberHadits = ""
                }
                // The source name is looked up from the static derajatSumber table using the id
                // chosen above, before the badge is drawn. The click handler below captures it.
                val sumber: String =MainActivity.derajatSumber.getString(idSumberHadits)
                fragment.mainActivity!!.ErrorLog("trackdadhedegree", "1 $idSumberHadits")
                // A grade of "N/A" gets the colorTextNA text colour and the generic "lainnya"
                // arrow and background. Any other grade is shown in white on drawables that the
                // fragment chooses from the grade text.
                if (derajat == "N/A") {
                    derajatHadits.text = "N/A"
                    derajatHadits.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.colorTextNA))
                    flDerajatArrow.setImageResource(R.drawable.arrow_lainnya)
                    background.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                } else {
                    derajatHadits.setTextColor(Color.WHITE)
                    var derajatShort = ""
                    // Grades longer than 15 characters are cut for the badge. For example, a
                    // 20-character grade becomes its first 15 characters plus "...", 18 in all.
                    // The second badge at 311 shows its grade without cutting.
                    derajatShort = if (derajat.length > 15) derajat.substring(0, 15) + "..." else derajat.toString()
                    derajatHadits.text = derajatShort
                    flDerajatArrow.setImageResource(fragment.getBackgroundDerajatArrow(derajat))
                    background.setBackgroundResource(fragment.getBackgroundDerajat(derajat))
                }
                fragment.mainActivity!!.ErrorLog("trackdadhedegree", "derajat1 $derajat")

                // The click handler captures the full, uncut derajat and sumber values. It shows a
                // dialog titled with the book title and hadith number, whose message is the grade,
                // the "menurut" string and the source name. A badge showing "N/A" opens the
                // info_derajat_none message instead.
                background.setOnClickListener {

                    if (derajatHadits.text.toString().trim() != "N/A" && derajatHadits.text.toString().trim() !== "N/A")
                        fragment.showMessage(dataBuku.judul + " - " + fragment.noHadits, derajat + " " + fragment.getString(R.string.menurut)+ " " +sumber)
                    else {
                        fragment.showMessage(dataBuku.judul + " - " + fragment.noHadits, fragment.getString(R.string.info_derajat_none))
                    }
                }
                if (results.length() > 1) {
                    flDerajatArrow2.visibility = View.VISIBLE
                    background2.visibility = View.VISIBLE
                    derajatHadits2.visibility = View.VISIBLE
                    // The second row fills the second badge the same way. When that row's grade is
                    // "null", or the lookup throws, idSumberHadits keeps the value set for the
                    // first row, and sumber2 is looked up from that value.
                    val hadits2 = results.getJSONObject(1)
                    var derajat2: String = ""
                    try
                    {
                        derajat2 = hadits2.optString("Derajat")
                        if ( derajat2 == null ||  derajat2 == "null") {
                            derajat2 = "N/A"
                        }else{
                            idSumberHadits = if (fragment.imam === "malik") {
                                "5"
                            } else {
                                fragment.mainActivity!!.ErrorLog("trackdadhedegree", "1")
                                hadits2.getString("IdSumber")
                            }

                        }
                    }catch (e: Exception){}

                    fragment.mainActivity!!.ErrorLog("trackdadhedegree", "derajat $derajat2")
                    // sumber2 is read once here and captured by the second badge's click handler.
                    // As with the first badge, "N/A" shows info_derajat_none instead.
                    val sumber2 = MainActivity.derajatSumber.getString(idSumberHadits)
                    fragment.mainActivity!!.ErrorLog("trackdadhedegree", "2 $idSumberHadits")
                    if (derajat2 == "N/A") {
                        derajatHadits2.text = "N/A"
                        derajatHadits2.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.colorTextNA))
                        flDerajatArrow2.setImageResource(R.drawable.arrow_lainnya)
                        background2.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                    } else {
                        derajatHadits2.setTextColor(Color.WHITE)
                        derajatHadits2.text = derajat2
                        flDerajatArrow2.setImageResource(fragment.getBackgroundDerajatArrow(derajat2))
                        background2.setBackgroundResource(fragment.getBackgroundDerajat(derajat2))
                    }
                    background2.setOnClickListener {
                        if (derajatHadits2.text.toString().trim() != "N/A" && derajatHadits2.text.toString().trim() !== "N/A") {
                            fragment.showMessage(dataBuku.judul + " - " + fragment.noHadits, derajat2 + " "+ fragment.getString(R.string.menurut)+" " + sumber2)} else {
                            fragment.showMessage(dataBuku.judul + " - " + fragment.noHadits, fragment.getString(R.string.info_derajat_none))
                        }
                    }
                }
            }  else {
                // A null result skips all rendering and hands control to the activity's
                // showTodoWhenBlank.
                fragment.mainActivity!!.showTodoWhenBlank()
            }
        }catch (e:Exception){

            // Only the exception message is logged, under the fragment's tag. Nothing is rethrown,
            // so the caller never learns that rendering stopped.
            Log.d(FragmentKitab.TAG, "Derajat => ${e.message}")
        }
    }
}
