/*
 * Shows a full-screen coach-mark dialog with a sample Arabic text view and a translated passage,
 * styled with the user's chosen font, size and display settings from MainActivity. onCreate stores
 * the host activity, onCreateView inflates the layout, and onStart wires the views and renders the
 * passage through beautifyTextTerjemah. That method applies the onlyMatan and readMode
 * preferences, then calls cariSanad repeatedly to colour bracketed spans, colours quoted spans,
 * and parses the result as HTML. Pressing btnPaham opens DialogFragmentCoachMark2 and dismisses
 * this dialog half a second later, so both are briefly on screen.
 */
package com.talberex.hadits

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import android.graphics.Typeface

import java.util.regex.Matcher
import java.util.regex.Pattern

class DialogFragmentCoachMark6 : androidx.fragment.app.DialogFragment() {

    /**
     * Set in onCreate and read by onStart and beautifyTextTerjemah, so onCreate must run before
     * either of them.
     */
    private lateinit var mainActivity: MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog already exists by the time onCreateView runs, so its window background can be
        // set here.
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.bg_coach_mark)
        return layoutInflater.inflate(R.layout.layout_coach_mark_6, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = activity as MainActivity
    }

    override fun onStart() {
        super.onStart()
        // Publishes the live instance through the companion property, whose setter only this class
        // can call.
        dialogFragmentCoachMark6 = this
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnPaham = dialog!!.findViewById<LinearLayout>(R.id.btnPaham)
        val textArab = dialog!!.findViewById<SelectableTextView>(R.id.textArab)
        val textTerjemah = dialog!!.findViewById<SelectableTextView>(R.id.textTerjemah)
        textArab.rtl = true
        // The font loaded from assets below replaces this typeface, so that font is the one shown.
        textArab.setTypeface(mainActivity.customFont)
        textArab.setTextSize(mainActivity.fontSize)
        val tf = Typeface.createFromAsset(mainActivity.assets, "fonts/" + mainActivity.fontName + ".ttf")
        textArab.setTypeface(tf)
        // Picks a line-spacing multiplier per font name; a font not listed here gets 0.9.
        when {
            mainActivity.fontName == "Scheherazade-R" -> textArab.setLineSpacing(0f, 0.8f)

            mainActivity.fontName == "DroidNaskh" -> textArab.setLineSpacing(0f, 1f)

            mainActivity.fontName == "UthmanTN1Ver10" -> textArab.setLineSpacing(0f, 1f)

            mainActivity.fontName == "UthmanicHafs1Ver09" -> textArab.setLineSpacing(0f, 1f)

            else -> textArab.setLineSpacing(0f, 0.9f)
        }
        textTerjemah.text = beautifyTextTerjemah("Telah menceritakan kepada kami Hafsh bin Umar, telah menceritakan kepada kami Syu'bah dari Abdullah bin Abu As Safar dari As Sya'bi dari Ibnu Umar dari Umar dia berkata, \u201cKhamr itu terbuat dari lima jenis, yaitu dari kismis, tamr (kurma kering), hinthah (biji gandum), tepung, dan (perasan) madu.\u201c")
        btnPaham.setOnClickListener {
            // Removing the listener on the first tap stops repeated taps from opening several
            // coach marks.
            btnPaham.setOnClickListener(null)
            val dialogCoachMark2 = DialogFragmentCoachMark2.newInstance()
            dialogCoachMark2.show(requireFragmentManager(), "")
            val handler = Handler(Looper.getMainLooper())
            handler.removeCallbacksAndMessages(null)
            // The dismissal is delayed 500 ms, so the next coach mark is shown before this dialog
            // closes.
            handler.postDelayed({ dialog?.dismiss() }, 500)
        }
    }
    /**
     * Builds HTML from the raw text in fixed steps: matan filtering, read-mode paragraph breaks,
     * bracket colouring, and quote colouring, in that order.
     */
    fun beautifyTextTerjemah(ctn: String): Spanned {
        var text: String
        text = if (mainActivity.userLocalData!!.getBooleanKeyValue("onlyMatan")) {
            try {
                var subStr1 = ""
                // Each match is a run without '[' that ends where a double quote or full stop
                // follows; the matches are joined in order.
                val pattern: Pattern = Pattern.compile(".([^\\[])+(?=[\".]).")
                val matcher: Matcher = pattern.matcher(ctn)
                while (matcher.find()) {
                    val results = matcher.group()
                    val indexes = matcher.start() until matcher.end()
                    Log.d("Coachmark", "REGEX matanOnly =>  $results:$indexes")
                    subStr1 += ctn.substring(indexes.first, indexes.last + 1)
                    Log.d("Coachmark", "REGEX matanOnly =>  $results:$indexes=> $subStr1")
                }
                // The joined matches get the R.string.dari text and a space in front of them.
                subStr1 = getString(R.string.dari) + " " + subStr1
                subStr1
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Gagal memuat hanya matan." + e.message, Toast.LENGTH_SHORT)
                ctn
            }
        } else {
            ctn
        }
        if (mainActivity.userLocalData!!.getBooleanKeyValue("readMode")) {
            try {
                var subStr: String
                var subStr1 = ""
                var stringEndIndex = 0
                // One alternative matches a quoted sentence that follows whitespace, and the other
                // matches the spaces after ., ? or !. Each match marks the end of a paragraph.
                val pat: Pattern = Pattern.compile("(?<=\\s)([\\\"']).*?[.!,?]\\1[\\\"]?\\s*|(?<=[.?!])\\s*(?![\\\"'?!.])")
                val matc: Matcher = pat.matcher(text)

                // Break the text into paragraphs after each quote or sentence end
                while (matc.find()) {
                    val results = matc.group()
                    val indexes = matc.start() until matc.end()
                    Log.d("Coachmark", "REGEX ReadMode =>  $results:$indexes")
                    // Copies everything from the end of the previous paragraph up to and including
                    // this match, then appends a double line break.
                    subStr = text.substring(stringEndIndex, indexes.last + 1)
                    subStr1 += "$subStr<br><br>"
                    stringEndIndex = indexes.last + 1
                }

                if (subStr1.isNotEmpty()) {
                    if (stringEndIndex >= text.length || stringEndIndex == 0) {
                        if (stringEndIndex >= text.length) {
                            // When the last match reaches the end of the text, this drops four
                            // characters, which is one "<br>" of the final pair.
                            subStr1 = subStr1.substring(0, subStr1.length - 4)
                        }
                    } else {
                        // Text after the last match, for example a final sentence with no
                        // punctuation, is added without a trailing break.
                        subStr = text.substring(stringEndIndex, text.length)
                        subStr1 = subStr1 + subStr
                    }
                    text = subStr1
                }
            } catch (e: java.lang.Exception) {
                Toast.makeText(requireContext(), "Gagal generate mode baca", Toast.LENGTH_SHORT)
            }
        }

        // Each call to cariSanad converts the first [..] pair, and the loop repeats until no such
        // pair remains.
        while (text.indexOf("[") >= 0 && text.indexOf("]") > 0) {
            text = cariSanad(text)
        }

        // Wrap quoted passages in a darker colour; an unclosed quote runs to the end
        var highlighted = ""
        var beginHighlight: Int = -1
        for (x in text.indices) {
            // Characters inside an open quote are not added one by one. The whole quoted run,
            // quotes included, is added when the closing '"' is reached. For example, a "b" c
            // becomes a <font color='#212121'>"b"</font> c.
            if (text[x] == '"' && beginHighlight == -1) {
                beginHighlight = x
            } else if (text[x] == '"' && beginHighlight != -1) {
                val subStr = text.substring(beginHighlight, x + 1)
                highlighted += "<font color='#212121'>$subStr</font>"
                beginHighlight = -1
            } else if (beginHighlight == -1) {
                highlighted += text[x]
            }
        }
        if (beginHighlight != -1) {
            val subStr = text.substring(beginHighlight, text.length)
            highlighted += "<font color='#212121'>$subStr</font>"
        }

        // From Android N onward the legacy HTML mode is used; older versions wrap the whole text
        // in a grey font tag.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(highlighted, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml("<font color='#727272'>" + highlighted + ("</font>"))
        }
    }

    /**
     * Replaces every occurrence of the first bracketed span with its inner text in green italics.
     * For example, "[Abu] said" becomes "<font color='#4caf50'><em>Abu</em></font> said".
     */
    fun cariSanad(content: String): String {
        var text = content
        val beginSanad: Int = text.indexOf("[")
        val endSanad: Int = text.indexOf("]")
        if (beginSanad >= 0 && endSanad > 0) {
            val s1: String = text.substring(beginSanad, endSanad + 1)
            val s2: String = text.substring(beginSanad + 1, endSanad)
            text = text.replace(s1, "<font color=\'#4caf50\'><em>$s2</em></font>", false)
        }
        return text
    }

    companion object {
        var dialogFragmentCoachMark6: DialogFragmentCoachMark6? = null
            private set

        fun newInstance(): DialogFragmentCoachMark6 {
            return DialogFragmentCoachMark6()
        }
    }
}
