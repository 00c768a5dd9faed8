/*
 * Shows a list of related hadiths held in a JSONArray, each row with its book title and number,
 * its text and a grade. The grade is fetched with a query through fragmentKitab.loadAdapter after
 * the row is already on screen. Each holder keeps a key for the row it last bound, so a late
 * result for an earlier row is dropped instead of landing on a reused view. Tapping the grade
 * opens a message through fragmentKitab. Tapping the row closes the related-hadith dialog and
 * opens that hadith on the "kitab" page through MainActivity.
 */
package com.talberex.hadits

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONObject

/**
 * adaEnglish decides whether the English text may be shown at all when the locale is "en".
 * fragmentKitab supplies the grade query, the grade backgrounds, the messages and the dialog to
 * close.
 */
class HaditsTerkaitAdapter(
    private val mainActivity: MainActivity,
    private val listHaditsTerkait: JSONArray,
    private val adaEnglish: Boolean,
    val fragmentKitab: FragmentKitab
) :
    RecyclerView.Adapter<HaditsTerkaitAdapter.ViewHolder>() {

    /**
     * Looks up the views once when the holder is created. Each bind overwrites the texts,
     * backgrounds, tags and click listeners, so nothing from a reused row remains.
     */
    inner class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {

        private val tvImamNoHdt: TextView = itemView.findViewById<TextView>(R.id.tvImamNoHdt)
        val flDerajatBg = itemView.findViewById<LinearLayout>(R.id.flDerajatBg)
        val tvDerajat = itemView.findViewById<TextView>(R.id.tv_derajat)
        val flDerajatBgArrow =
            itemView.findViewById<ImageView>(R.id.flDerajatBgArrow)
        private val tvHadits: TextView = itemView.findViewById<TextView>(R.id.tvHadits)
        /**
         * The key of the row this holder last bound. Grade callbacks compare their own captured
         * key with it.
         */
        private var boundKey: String? = null

        @SuppressLint("SetTextI18n")
        fun bindSearchList(row: JSONObject, position: Int) {
            val noHadits = row.getString("NoBanding")
            val imamLokal = row.getString("Nama")
            // The book entry comes from the shared haditsSetting map keyed by the row's Nama. Its
            // judul is used in the header and in the titles of both click messages.
            val buku = MainActivity.haditsSetting[row.getString("Nama")] as DataBuku
            var derajat: String? = "N/A"
            // Key format is Nama:NoBanding, for example "bukhari:12" for Nama "bukhari" and
            // NoBanding 12.
            val key = imamLokal + ":" + noHadits
            boundKey = key

            tvImamNoHdt.text = buku!!.judul + " - " + row!!.getInt("NoBanding")
            // Any locale other than "en" shows Isi_Indonesia. With "en", Isi_English is shown only
            // when adaEnglish is set and the value is neither empty nor the literal "null";
            // otherwise it falls back to Isi_Indonesia. Every choice goes through cariTema.
            if (mainActivity.currentLocale != "en") {
                tvHadits.text =
                    mainActivity.cariTema(row!!.optString("Isi_Indonesia"))
            } else {
                if (adaEnglish) {
                    if (row!!.optString("Isi_English") != null && row!!.optString("Isi_English") != "null" && row!!.optString(
                            "Isi_English"
                        ).isNotEmpty()
                    ) {
                        tvHadits.text =
                            mainActivity.cariTema(row!!.optString("Isi_English"))
                    } else {
                        tvHadits.text =
                            mainActivity.cariTema(row!!.optString("Isi_Indonesia"))
                    }

                } else {
                    tvHadits.text =
                        mainActivity.cariTema(row!!.optString("Isi_Indonesia"))

                }
            }
            // Resets the grade to N/A with default backgrounds before the query runs. Without
            // this, a reused holder would show the previous row's grade while it waits.
            tvHadits.tag = false
            tvDerajat.text = "N/A"
            flDerajatBgArrow.setImageResource(fragmentKitab.getBackgroundDerajatArrow(""))
            flDerajatBg.setBackgroundResource(fragmentKitab.getBackgroundDerajat(""))
            // The query reads derajat and idsumber from the table derajat_<Nama> where noHdt
            // equals NoBanding. The result arrives in success as a JSONObject with a "rows" array.
            fragmentKitab.loadAdapter(object : CallbackContext() {
                @SuppressLint("SetTextI18n")
                override fun success(user: JSONObject?) {
                    super.success(user)
                    // Holder was rebound to another row before this result came back, so the
                    // result is discarded.
                    if (boundKey != key) return
                    try {
                        if (user != null && !user.isNull("rows")) {
                            val rows = user.optJSONArray("rows")
                            if (rows != null && rows.length() != 0) {
                                // Only the first result row is used. This local row shadows the
                                // bound row from the outer method.
                                val row = rows.optJSONObject(0)

                                try {
                                    derajat = row.optString("Derajat")
                                    // A missing grade or the literal text "null" becomes "N/A".
                                    // That value then takes the same path as no grade.
                                    if (derajat == null || derajat == "null") derajat = "N/A"
                                } catch (e: Exception) {

                                }
                                if (derajat!!.trim() == "N/A") {
                                    tvDerajat.text = "N/A"
                                    flDerajatBgArrow.setImageResource(
                                        fragmentKitab.getBackgroundDerajatArrow(
                                            ""
                                        )
                                    )
                                    flDerajatBg.setBackgroundResource(
                                        fragmentKitab.getBackgroundDerajat(
                                            ""
                                        )
                                    )

                                } else {

                                    // Long grades are cut for display only. A 20-character grade
                                    // shows its first 15 characters plus "...", while derajat
                                    // keeps the full text for the click message.
                                    if (derajat!!.length > 15) {
                                        tvDerajat.text =
                                            derajat?.substring(0, 15) + "..."
                                    } else tvDerajat.text = derajat

                                    val derajatSumber = MainActivity.derajatSumber
                                    // IdSumber is used as a key into MainActivity.derajatSumber.
                                    // For imam "malik" the source is always the entry under "4".
                                    // The source text goes into tvDerajat.tag, where the click
                                    // listener reads it.
                                    var sumber = derajatSumber.getString(row.optString("IdSumber"))
                                    if (imamLokal == "malik") sumber =
                                        derajatSumber.getString("4")
                                    tvDerajat.tag = sumber
                                    flDerajatBgArrow.setImageResource(
                                        fragmentKitab.getBackgroundDerajatArrow(
                                            derajat!!
                                        )
                                    )
                                    flDerajatBg.setBackgroundResource(
                                        fragmentKitab.getBackgroundDerajat(
                                            derajat!!
                                        )
                                    )
                                }

                            } else {
                                // Query returned an empty rows array: the row shows N/A with
                                // default backgrounds.
                                tvDerajat.text = "N/A"
                                flDerajatBgArrow.setImageResource(fragmentKitab.getBackgroundDerajatArrow("") )
                                flDerajatBg.setBackgroundResource(fragmentKitab.getBackgroundDerajat("") )
                            }
                        } else {
                            // Result was null or had no usable "rows": same N/A display.
                            tvDerajat.text = "N/A"
                            flDerajatBgArrow.setImageResource(fragmentKitab.getBackgroundDerajatArrow("") )
                            flDerajatBg.setBackgroundResource(fragmentKitab.getBackgroundDerajat("") )
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the result, such as a missing source key,
                        // also ends in N/A with default backgrounds.
                        tvDerajat.text = "N/A"
                        flDerajatBgArrow.setImageResource(fragmentKitab.getBackgroundDerajatArrow("") )
                        flDerajatBg.setBackgroundResource(fragmentKitab.getBackgroundDerajat("") )
                        e.printStackTrace()
                    }
                }


            })
                .execute(
                    "select derajat, idsumber from derajat_" + row.getString("Nama") + " where noHdt = " + row.getString(
                        "NoBanding"
                    ) + " "

                )
            tvDerajat.setOnClickListener(View.OnClickListener {


                // Decides from the text currently displayed, so a grade still loading or missing
                // shows the info_derajat_none message. A real grade shows the full derajat, the
                // menurut string and the source stored in the tag.
                var tvDrajatWithoutRemoveWhiteSpaceAtStart =
                    tvDerajat.text.toString().trim()
                if (tvDrajatWithoutRemoveWhiteSpaceAtStart != "N/A") {
                    if (tvDrajatWithoutRemoveWhiteSpaceAtStart.trim() != "N/A") {
                        fragmentKitab.showMessage(
                            buku.judul + " - " + noHadits,
                            derajat + " " + fragmentKitab!!.getString(R.string.menurut) + " " + tvDerajat.tag
                        )
                    } else {
                        fragmentKitab.showMessage(
                            buku!!.judul + " - " + noHadits,
                            fragmentKitab!!.getString(
                                R.string.info_derajat_none
                            )
                        )
                    }
                } else {
                    fragmentKitab.showMessage(
                        buku!!.judul + " - " + noHadits,
                        fragmentKitab!!.getString(
                            R.string.info_derajat_none
                        )
                    )
                }
            })
            // Hides the bottom dialog and sets the animations, hadith number, imam and navigation
            // flags on MainActivity. setActivePage("kitab") comes last so the page opens with that
            // state already set. Any exception is only printed.
            itemView.setOnClickListener {
                try {
                    fragmentKitab!!.mBottomDialogHaditsTerkait!!.hide()
                    mainActivity.animLast = R.anim.exit_on_top
                    mainActivity.animFirst = R.anim.enter_from_bottom
                    mainActivity.setNoHadits(row!!.getInt("NoBanding"))
                    mainActivity.setImam(row.getString("Nama"))
                    mainActivity.notFromSearch = false
                    mainActivity.mFromBottomNavigation = false

                    mainActivity.setActivePage("kitab")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row: JSONObject = listHaditsTerkait.getJSONObject(position)
        holder.bindSearchList(row, position)
    }


    /**
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_hadits_terkait,
                parent,
                false
            )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Users without pro see at most three rows. For example, 7 related hadiths show 3 rows, or
        // all 7 with pro; a list of 2 shows 2 either way.
        if (listHaditsTerkait.length() > 3 && !mainActivity.isPro()) return 3 else return listHaditsTerkait.length()
    }


}
