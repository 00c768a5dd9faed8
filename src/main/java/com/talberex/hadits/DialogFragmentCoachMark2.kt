/*
 * Shows a full-screen coach-mark dialog that renders a fixed sample translation text, styled with
 * the host MainActivity's font settings and the user's reading preferences. onCreate captures the
 * activity, onCreateView inflates the layout, and onStart styles the Arabic views and passes the
 * sample through beautifyTextTerjemah. That method applies the optional matan-only and read-mode
 * rewrites, highlights bracketed spans through cariSanad, colours quoted spans and parses the
 * result as HTML. Tapping the button opens DialogFragmentCoachMark4 and dismisses this dialog half
 * a second later.
 */
package com.talberex.hadits

import android.graphics.Typeface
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

import androidx.fragment.app.DialogFragment

class DialogFragmentCoachMark2 : DialogFragment() {
    /**
     * Assigned in onCreate and read by onStart and beautifyTextTerjemah; the cast throws if the
     * host activity is not a MainActivity.
     */
    private lateinit var mainActivity: MainActivity

    companion object {
        /**
         * Holds the last instance whose onStart ran; the private setter means only this class can
         * change it.
         */
        var dialogFragmentCoachMark2: DialogFragmentCoachMark2? = null
            private set

        fun newInstance(): DialogFragmentCoachMark2 {
            return DialogFragmentCoachMark2()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.bg_coach_mark)
        val view = layoutInflater.inflate(R.layout.layout_coach_mark_7, container, false)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivity = activity as MainActivity
    }

    override fun onStart() {
        super.onStart()
        dialogFragmentCoachMark2 = this
        // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
        dialog!!.window?.setLayout(-1, -1)
        // Views are looked up through the dialog, which by onStart contains the layout inflated in
        // onCreateView.
        val btnPaham = dialog!!.findViewById(R.id.btnPaham) as LinearLayout
        val textHadits = dialog!!.findViewById(R.id.textArab) as SelectableTextView
        val textHaditOrigin = dialog!!.findViewById(R.id.textArab2) as SelectableTextView
        val terjemah = dialog!!.findViewById(R.id.textTerjemah) as SelectableTextView


        textHadits.setRtl(true)
        textHadits.typeface = mainActivity.customFont
        textHadits.textSize = mainActivity.fontSize
        textHaditOrigin.setRtl(true)
        textHaditOrigin.typeface = mainActivity.customFont
        textHaditOrigin.textSize = mainActivity.fontSize

        // Overrides the customFont typeface set just above; the font is loaded from
        // assets/fonts/<fontName>.ttf.
        val arabFont = Typeface.createFromAsset(mainActivity.assets, "fonts/" + mainActivity.fontName + ".ttf")
        textHadits.typeface = arabFont
        textHaditOrigin.typeface = arabFont
        //fontSpacing
        if (mainActivity.fontName == "Scheherazade-R") {
            // The second argument is a line-height multiplier: 0.8 for Scheherazade-R, 1 for the
            // three other named fonts, and 0.9 for any other font.
            textHadits.setLineSpacing(0f, 0.8f)
            textHaditOrigin.setLineSpacing(0f, 0.8f)
        } else if (mainActivity.fontName == "DroidNaskh") {
            textHadits.setLineSpacing(0f, 1f)
            textHaditOrigin.setLineSpacing(0f, 1f)
        } else if (mainActivity.fontName == "UthmanTN1Ver10") {
            textHadits.setLineSpacing(0f, 1f)
            textHaditOrigin.setLineSpacing(0f, 1f)
        } else if (mainActivity.fontName == "UthmanicHafs1Ver09") {
            textHadits.setLineSpacing(0f, 1f)
            textHaditOrigin.setLineSpacing(0f, 1f)
        } else {
            textHadits.setLineSpacing(0f, 0.9f)
            textHaditOrigin.setLineSpacing(0f, 0.9f)
        }

        val firstTerjemahan = "Telah menceritakan kepada kami Hafsh bin Umar, telah menceritakan kepada kami Syu'bah dari Abdullah bin Abu As Safar dari As Sya'bi dari Ibnu Umar dari Umar dia berkata, “Khamr itu terbuat dari lima jenis, yaitu dari kismis, tamr (kurma kering), hinthah (biji gandum), tepung, dan (perasan) madu.“"

        terjemah.text = beautifyTextTerjemah(firstTerjemahan)

        btnPaham.setOnClickListener(View.OnClickListener {
            // Clears the listener so a second tap cannot open another coach mark before the
            // delayed dismiss runs.
            btnPaham.setOnClickListener(null)
            DialogFragmentCoachMark4.newInstance().show(requireFragmentManager(), "")
            val slidetodelay = Handler(Looper.getMainLooper())
            //Make sure you remove all callbacks. Important!
            slidetodelay.removeCallbacksAndMessages(null)

            // The 500 ms delay lets DialogFragmentCoachMark4 appear before this dialog closes;
            // dialog?. tolerates a dialog that is already gone.
            slidetodelay.postDelayed(Runnable {
                dialog?.dismiss()
            }, 500)
        })
    }


    fun beautifyTextTerjemah(ctn: String): Spanned {
        //REGEX Terjemah Only Matan
        var text = ctn
        var html = ""

        if (mainActivity.userLocalData!!.getBooleanKeyValue("onlyMatan")) {
            var temptermbaru = ""
            try {
                // Each match is one character, a run of characters other than '[', and one more
                // character, where that run must be followed by '"' or '.'. All matches are
                // concatenated and prefixed with the R.string.dari text.
                val reg = Regex(".([^\\[])+(?=[\".]).")
                for (result in reg.findAll(input = text)) {
                    val p = result.value
                    val t = result.range
                    Log.d("Coachmark", "REGEX matanOnly =>  $p:$t")
                    temptermbaru += text.substring(t.first, t.last + 1)
                    Log.d("Coachmark", "REGEX matanOnly =>  $p:$t=> $temptermbaru")
                }
                text = getString(R.string.dari) + " " + temptermbaru
            } catch (ex: Exception) {
                Toast.makeText(requireContext(), "Gagal memuat hanya matan." + ex.message, Toast.LENGTH_SHORT)
            }
        }

        //ejaan baru REGEX
        if (mainActivity.userLocalData!!.getBooleanKeyValue("readMode")) {
            var temptermbaru = ""
            var currentpoint = 0
            try {
                // The first alternative matches a quoted span that follows whitespace and ends in
                // punctuation plus the same quote; the second matches the whitespace after
                // sentence-ending punctuation. Each match ends a chunk, which runs from
                // currentpoint to the end of the match and is followed by "<br><br>".
                val textALineBaru = "(?<=\\s)([\\\"']).*?[.!,?]\\1[\\\"]?\\s*|(?<=[.?!])\\s*(?![\\\"'?!.])"
                val reg = Regex(textALineBaru)
                for (result in reg.findAll(input = text)) {
                    val p = result.value
                    val t = result.range
                    Log.d("Coachmark", "REGEX ReadMode =>  $p:$t")
                    val kata = text.substring(currentpoint, t.last + 1)
                    temptermbaru += kata + "<br><br>"
                    currentpoint = t.last + 1
                }
                if (temptermbaru.isNotEmpty()) {
                    // If text remains after the last match, it is appended. If the matches
                    // consumed everything, the last four characters are cut, leaving a single
                    // "<br>" at the end.
                    if (currentpoint < text.length && currentpoint != 0) {
                        text = temptermbaru + text.substring(currentpoint, text.length)
                    } else if (currentpoint >= text.length) {
                        // drop the trailing "<br>"
                        text = temptermbaru.substring(0, temptermbaru.length - 4)
                    } else {
                        text = temptermbaru
                    }
                }
            } catch (ex: Exception) {
                Toast.makeText(requireContext(), "Gagal generate mode baca", Toast.LENGTH_SHORT)
            }
        }

        // Each cariSanad call replaces the brackets of the first pair it finds, so the loop ends
        // once no '[' remains or no ']' appears after index 0.
        while ((text.indexOf("[") >= 0) and (text.indexOf("]") > 0))
            text = cariSanad(text)

        //REGEX Color QUOTES
        html = ""
        var isBold = false
        var startBold = 0
        var endBold = 0
        // Characters from an opening straight double quote up to its closing quote are held back,
        // then added as one span coloured #212121, quotes included. For example, ab"cd"e becomes
        // ab<font color='#212121'>"cd"</font>e.
        for (i in text.indices) {
            val c = text[i]
            if (c == '"'.toChar() && !isBold) {
                startBold = i
                isBold = true
            } else if (c == '"'.toChar() && isBold) {
                endBold = i + 1
                val substring = text.substring(startBold, endBold)
                val substringwithwhitecolor = "<font color='#212121'>$substring</font>"
                html += if (isBold) substringwithwhitecolor else substring
                isBold = false
            } else {
                html += if (!isBold) c else ""
            }
        }
        // An unclosed quote colours everything from that quote to the end of the text.
        if (isBold) {
            endBold = text.length
            val substring = text.substring(startBold, endBold)
            val substringwithwhitecolor = "<font color='#212121'>$substring</font>"
            html += if (isBold) substringwithwhitecolor else substring
        }


        // From API 24 the legacy HTML mode is used; on older versions the whole text is first
        // wrapped in grey #727272.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            html = "<font color='#727272'>" + html + "</font>"
            return Html.fromHtml(html)
        }
    }

    /**
     * Takes the first '[' and the first ']' and replaces every occurrence of that bracketed text
     * with its inner text in green italics. For example, "[A] x" becomes "<font
     * color='#4caf50'><em>A</em></font> x".
     */
    fun cariSanad(content: String): String {
        var text = content
        var replacement = ""

        val openIndex: Int
        val closeIndex: Int
        openIndex = text.indexOf("[")
        closeIndex = text.indexOf("]")
        if ((openIndex >= 0) and (closeIndex > 0)) {
            replacement = text.substring(openIndex, closeIndex + 1)
            val containt = text.substring(openIndex + 1, closeIndex)
            text = text.replace(replacement, "<font color='#4caf50'><em>$containt</em></font>")
        }
        return text
    }
}
