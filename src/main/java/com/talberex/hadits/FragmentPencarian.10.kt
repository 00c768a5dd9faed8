package com.talberex.hadits

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

class FragmentPencarian : Fragment() {
    private lateinit var cth1: TextView
    private lateinit var tvCountPro: TextView
    private lateinit var cv1: MaterialCardView
    private lateinit var cv2: MaterialCardView
    private lateinit var cv3: MaterialCardView
    private lateinit var cbImam: MaterialCheckBox
    private lateinit var cbPerawi: MaterialCheckBox
    private lateinit var cbDerajat: MaterialCheckBox
    private lateinit var cbKategori: MaterialCheckBox
    private lateinit var imam: JSONArray
    private lateinit var mushonif: JSONArray
    private lateinit var derajat: JSONArray
    private lateinit var kategori: JSONArray
    internal lateinit var TAG: String
    private var activity: MainActivity? = null
    private lateinit var db: Database
    private var model = 0
    private var llResultPro: LinearLayout? = null
    private var tvHasilFree: TextView? = null
    private var listCheckedImam: MutableSet<String> = mutableSetOf()
    private lateinit var listCheckedMushonif: MutableList<String>
    private lateinit var listCheckedKategori: MutableList<String>
    private var listCheckedDerajat: MutableSet<String> = mutableSetOf()
    private lateinit var selectedImam: MutableList<String>
    private lateinit var selectedMushonif: MutableList<String>
    private lateinit var selectedKategori: MutableList<String>
    private lateinit var selectedDerajat: MutableList<String>
    private lateinit var viewLoading: LinearLayout
    private var viewFilter: HorizontalScrollView? = null
    private lateinit var scrollFilter: HorizontalScrollView
    private var clicked = false
    private var linearLayout: LinearLayout? = null
    private var frameLayout: ScrollView? = null
    private var viewEmptySearch: LinearLayout? = null
    private lateinit var viewEmptySearchPro: LinearLayout
    private lateinit var viewEmptySearchLokal: LinearLayout
    private var emptySearchPro = false
    private var emptySearchLokal = false
    private var pencarianLokal = 0

    /**
     * Adds v to l only when it passes the imam and grade filters. s is matched against
     * listCheckedImam; d is the grade matched against listCheckedDerajat; h is a second grade, and
     * an empty h means d alone decides. A row is added at most once, because each branch ends in a
     * single addView.
     */
    fun filter(s: String, d: String, h: String, l: LinearLayout, v: View) {
        when {
            // Four or more checked grades counts as every grade selected, so the grade test is
            // skipped and only the imam test applies.
            listCheckedDerajat.size >= 4 -> {
                when {
                    // Nine or more checked imams counts as every imam selected, so the row is
                    // always added.
                    listCheckedImam.size >= 9 -> {//checked semua derajat & imam
                        l.addView(v)
                    }
                    listCheckedImam.contains(s) -> {
                        l.addView(v)//checked semua derajat
                    }
                }
            }
            // Every imam is selected here but not every grade, so only the grade decides.
            listCheckedImam.size >= 9 -> {//checked semua imam
                when {
                    h.isNotEmpty() -> {
                        when {
                            // A match on either grade is enough. Both are lowercased because
                            // listCheckedDerajat is compared in lowercase.
                            listCheckedDerajat.contains(d.lowercase()) || listCheckedDerajat.contains(h.lowercase()) -> {
                                l.addView(v)
                            }
                            // "lainnya" takes every row whose grades are not shahih, hasan or
                            // dhaif. This branch is reached only when neither grade is checked
                            // directly.
                            listCheckedDerajat.contains("lainnya") -> {
                                when (d.lowercase()) {
                                    "shahih", "hasan", "dhaif" -> {
                                        // When d is one of the three named grades, the row is
                                        // still added if h is some other value.
                                        when (h.lowercase()) {
                                            "shahih" -> {
                                            }
                                            "hasan" -> {
                                            }
                                            "dhaif" -> {
                                            }
                                            else -> {
                                                l.addView(v)
                                            }
                                        }
                                    }
                                    else -> {
                                        l.addView(v)
                                    }
                                }
                            }
                        }
                    }
                    // With no second grade, only d is compared.
                    listCheckedDerajat.contains(d.lowercase()) -> {
                        l.addView(v)
                    }
                    listCheckedDerajat.contains("lainnya") -> {
                        // The empty branches drop rows graded shahih, hasan or dhaif, because
                        // those are reached only when that grade is unchecked.
                        when (d.lowercase()) {
                            "shahih" -> {
                            }
                            "hasan" -> {
                            }
                            "dhaif" -> {
                            }
                            else -> {
                                l.addView(v)
                            }
                        }
                    }
                }
            }
            // The imam matches but not every grade is selected, so the grade rules are the same as
            // in the all-imams branch.
            listCheckedImam.contains(s) -> {//checked derajat & imam
                when  {
                    h.isNotEmpty() -> {
                        when {
                            // The when is used as a statement, so the empty else drops rows that
                            // match no checked grade and where "lainnya" is not checked.
                            listCheckedDerajat.contains(d.lowercase()) || listCheckedDerajat.contains(h.lowercase()) -> l.addView(v)
                            listCheckedDerajat.contains("lainnya") -> {
                                when (d.lowercase()) {
                                    "shahih", "hasan", "dhaif" -> {
                                        when (h.lowercase()) {
                                            "shahih" -> {
                                            }
                                            "hasan" -> {
                                            }
                                            "dhaif" -> {
                                            }
                                            else -> {
                                                l.addView(v)
                                            }
                                        }
                                    }
                                    else -> {
                                        l.addView(v)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    listCheckedDerajat.contains(d.lowercase()) -> l.addView(v)
                    listCheckedDerajat.contains("lainnya") -> {
                        when (d.lowercase()) {
                            "shahih" -> {
                            }
                            "hasan" -> {
                            }
                            "dhaif" -> {
                            }
                            else -> {
                                l.addView(v)
                            }
                        }
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Throws if s is null, because of s!!. Returns true once any code point falls in
         * U+0600..U+06E0. Walking by code point means surrogate pairs are stepped over whole
         * instead of as two chars.
         */
        fun isProbablyArabic(s: String?): Boolean {
            var i = 0
            while (i < s!!.length) {
                val c = s.codePointAt(i)
                if (c >= 0x0600 && c <= 0x06E0)
                    return true
                // Advances by 2 for a supplementary code point, so i always lands on a code point
                // boundary.
                i += Character.charCount(c)
            }
            return false
        }

        fun isWithHarakat(s: String): Boolean {
            // Matches the Arabic vowel marks U+064B..U+0652. find() returns true on the first
            // mark, so one mark is enough.
            val matchPattern = Pattern.compile("[\\u064b-\\u064f\\u0650-\\u0652]")
            val matchMatcher = matchPattern.matcher(s)
            return matchMatcher.find()
        }
    }

    private fun replaceText(s: String, k: String): String {
        activity!!.ErrorLog("trackdadhereplace", "search $k dan $s")
        // Case-sensitive, literal replacement of every occurrence. An empty k would insert the
        // tags between every pair of characters.
        return s.replace(k, "<em>$k</em>", false)
    }

    fun setTotalFree(n: Int) {
        var strTotal: String
        // The "ar" and "en" locales get the same English text; every other locale gets Indonesian.
        strTotal = if (Locale.getDefault().language == "ar") {
            "$n Hadiths found"
        } else if (Locale.getDefault().language == "en") {
            "$n Hadiths found"
        } else {
            "Ditemukan $n Hadits"
        }
        Log.d("trackdtotalhasillokal", "count $n")
        if (activity!!.isPro()) {
            tvHasilFree!!.text = strTotal
        } else {
            // Non-pro users see a fixed resource string once n is above 6, instead of the real
            // count.
            if (n > 6) {
                tvHasilFree!!.text = getString(R.string.hadits_found_6)
            } else tvHasilFree!!.text = "Ditemukan $n Hadits"
        }

    }

    fun emptySearch() {
        // The shared empty view appears only when both the pro and the local search came back
        // empty. Otherwise each empty section shows its own notice.
        if (emptySearchPro && emptySearchLokal) {
            frameLayout!!.visibility = View.GONE
            activity!!.logger("v_hasil_pencarian_tidak_ditemukan","view")
            viewEmptySearch!!.visibility = View.VISIBLE
        } else {
            if (emptySearchPro) {
                viewEmptySearchPro.visibility = View.VISIBLE
            }
            if (emptySearchLokal) {
                viewEmptySearchLokal.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each non-empty source shows the results and the filter and hides the shared empty view. Only
     * that source's own empty notice is cleared, so the other one can stay visible.
     */
    fun notEmptySearch() {
        if (emptySearchPro.not()) {
            frameLayout!!.visibility = View.VISIBLE
            viewFilter!!.visibility = View.VISIBLE
            viewEmptySearch!!.visibility = View.GONE
            viewEmptySearchPro.visibility = View.GONE
        }
        if (emptySearchLokal.not()) {
            frameLayout!!.visibility = View.VISIBLE
            viewFilter!!.visibility = View.VISIBLE
            viewEmptySearch!!.visibility = View.GONE
            viewEmptySearchLokal.visibility = View.GONE
        }
    }

    fun setEmptyRow() {
        JSONObject()
        // Inflating with a null parent means the layout params in the XML are not applied until
        // the row is added to linearLayout.
        val vi = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = vi.inflate(R.layout.menu_item, null)
        val title = v.findViewById<TextView>(R.id.mi_title)
        val subtitle = v.findViewById<TextView>(R.id.mi_subtitle)
        val initial = v.findViewById<TextView>(R.id.mi_initial)
        val circleup = v.findViewById<ImageView>(R.id.mi_circle)
        title.text = getString(R.string.no_results_found)
        subtitle.setText(R.string.empty_search)
        initial.text = "NA"
        circleup.setImageResource(R.drawable.circle_na)
        linearLayout!!.addView(v)
    }

    fun appendNeedOnline() {
        try {
            val ldp: ListDataProvider
            // Throws if the "pro" entry is missing or is not a DataBuku. The outer catch then logs
            // it and no row is appended.
            val buku = MainActivity.haditsSetting["pro"] as DataBuku
            ldp =  ListDataProvider(buku.judul!!, buku.buku!!, buku.initial!!, buku.circle, JSONObject(), "")
            val vi = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = vi.inflate(R.layout.menu_item, null)
            val title = v.findViewById<TextView>(R.id.mi_title)
            val subtitle = v.findViewById<TextView>(R.id.mi_subtitle)
            val initial = v.findViewById<TextView>(R.id.mi_initial)
            val circleup = v.findViewById<ImageView>(R.id.mi_circle)
            val ivInitial = v.findViewById<RelativeLayout>(R.id.ivInitial)
            val rlCheckBox = v.findViewById<RelativeLayout>(R.id.rlCheckBox)
            val check = v.findViewById<ImageView>(R.id.mi_check)
            val checkbg = v.findViewById<ImageView>(R.id.mi_checkbg)
            ivInitial.visibility = View.GONE
            rlCheckBox.visibility = View.VISIBLE
            // Reuses the book's circle as the background behind the online-search icon. The
            // initial badge is hidden in favour of the checkbox layout.
            checkbg.setImageResource(ldp.circle)
            check.setImageResource(R.drawable.online_search_pro)
            title.text = "Hasil pencarian tidak ditemukan?"
            subtitle.text = "Cobalah fitur Online Search pada versi PRO. Upgrade sekarang"
            linearLayout!!.addView(v)
            v.setOnClickListener {
                try {
                    activity!!.setActivePage("purchase")
                } catch (e: Exception) {
                    // e.message!! throws a second time if the exception has no message.
                    Log.d(TAG, e.message!!)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

}
