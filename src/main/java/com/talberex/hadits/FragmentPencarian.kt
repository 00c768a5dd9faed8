package com.talberex.hadits

import android.view.Menu
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import kotlin.text.Regex

class FragmentPencarian : Fragment() {
    @JvmField
    internal var activity: MainActivity? = null
    internal var userLocalData: UserLocalData? = null
    internal var firstLoad = true
    internal var mLoadFromResume = false
    val TAG = "Cari"
    private var searchText = ""
    private var lkamuskata = ""
    private var fromFilter = ""
    private var listCheckedImam: MutableSet<String> = mutableSetOf(
        "bukhari", "muslim", "abudaud", "tirmidzi", "nasai",
        "ibnumajah", "malik", "ahmad", "darimi"
    )
    private var listCheckedDerajat: MutableSet<String> = mutableSetOf("shahih", "hasan", "dhaif", "lainnya")
    private var frameContainer: RelativeLayout? = null
    private var tvCariHadits: TextView? = null
    private var tvCariHaditsLokal: TextView? = null
    private var tvCariHaditsPro: TextView? = null
    private var tvHasilFree: TextView? = null
    private var tvHasilPro: TextView? = null
    private var linearLayout: LinearLayout? = null
    private var linearLayourHasilFree: LinearLayout? = null
    internal var linearLayoutpro: LinearLayout? = null
    private var viewFilter: HorizontalScrollView? = null
    private var btnFilter: LinearLayout? = null
    private var btnFilterDerajat: LinearLayout? = null
    private var btnFilterImam: LinearLayout? = null
    private var btnMetodePencarian: LinearLayout? = null
    private var selectedMetodePencarian = 0
    private var mainMenu: Menu? = null
    private var lbahasa = ""
    private var page = 0
    internal var totalRow = 0
    private var isOnline = false
    private var isDataProAvail = false
    private var isLokal = false
    private var emptySearchLokal = false
    private var emptySearchPro = false
    private var listData: JSONArray? = null
    private var ldatahasilidhadislokal: JSONArray? = null
    private var ldatahasilidhadispro: JSONArray? = null
    private var frameLayout: ScrollView? = null
    private var mView: View? = null
    private var containerSearchPro: LinearLayout? = null
    private var viewEmptySearch: LinearLayout? = null
    private var viewEmptySearchLokal: LinearLayout? = null
    private var viewEmptySearchPro: LinearLayout? = null
    private var searchMoreProGLobal: LinearLayout? = null
    private var mShimmerViewContainerPro: ShimmerFrameLayout? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    private var mBottomDialogFilter: BottomSheetDialog? = null


    fun replacebold(text: String, query: String): String {

        var rapih = text
        // Splitting on single spaces yields empty strings for doubled or edge spaces; an empty
        // word makes the lookahead always true and bolds every word.
        val words = query.split(" ")

        // Each query word marks every whole word of the text that contains it
        for (word in words) {
            // The lookahead makes any word containing the query word match as a whole, so "kan"
            // bolds all of "makan". Escaping keeps query punctuation literal.
            val regex = Regex("(?i)\\b(?=\\w*${Regex.escape(word)})\\w+\\b")
            // Later query words run over text already wrapped in <b> tags, so a word can be
            // wrapped twice, and a query word such as "b" can match the tag letters themselves.
            rapih = rapih.replace(regex) {
                "<b>" + it.value + "</b>"
            }
        }


        // activity must be set before this is called, or the !! throws.
        activity!!.ErrorLog("trackdadhereplace", "search $query dan $text")
        activity!!.ErrorLog("trackdadhereplace", rapih)

        return rapih
    }



    companion object {
        fun isWithHarakat(s: String): Boolean {
            // Matches the Arabic vowel marks from fathatan through sukun, U+064B to U+0652; text
            // without any of them counts as bare.
            return Regex("[\\u064b-\\u064f\\u0650-\\u0652]").containsMatchIn(s)
        }


        /**
         * A null argument throws at the !! on the first loop check; an empty string returns false.
         */
        fun isProbablyArabic(s: String?): Boolean {
            var i = 0
            while (i < s!!.length) {
                val c = s.codePointAt(i)
                // Arabic block up to the Quranic annotation marks
                if (c in 0x0600..0x06E0) return true
                // Steps by code point so surrogate pairs are read as one character.
                i += Character.charCount(c)
            }
            return false
        }
    }
}
