/*
 * Shows a full-screen coach-mark dialog with a sample hadith translation, formatted the way the
 * reader formats text, and closes the first-open tour when its button is tapped. onCreate stores
 * the hosting MainActivity, which onStart then uses for font settings, stored preferences and ads.
 * beautifyTextTerjemah runs the text through optional matan-only and read-mode rewrites, then
 * cariSanad, then quote coloring, and parses the result as HTML. The button clears the first-open
 * flag, dismisses the other coach marks and this dialog, then requests an ad.
 */
package com.talberex.hadits

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment

class DialogFragmentCoachMark4 : DialogFragment() {

    companion object {
        fun newInstance(): DialogFragmentCoachMark4 {
            return DialogFragmentCoachMark4()
        }
    }

    private lateinit var mainActivity : MainActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog must already exist here, because dialog!! throws if the fragment has none.
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.bg_coach_mark)
        return layoutInflater.inflate(R.layout.layout_coach_mark_4, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host is not a MainActivity; onStart reads this field,
        // and onCreate always runs before it.
        mainActivity = activity as MainActivity
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnPaham = dialog!!.findViewById<LinearLayout>(R.id.btnPaham)
        val textArab = dialog!!.findViewById<SelectableTextView>(R.id.textArab)
        val textTerjemah = dialog!!.findViewById<SelectableTextView>(R.id.textTerjemah)
        textTerjemah.text = beautifyTextTerjemah("Telah menceritakan kepada kami Hafsh bin Umar, telah menceritakan kepada kami Syu'bah dari Abdullah bin Abu As Safar dari As Sya'bi dari Ibnu Umar dari Umar dia berkata, “Khamr itu terbuat dari lima jenis, yaitu dari kismis, tamr (kurma kering), hinthah (biji gandum), tepung, dan (perasan) madu.“")
        textArab.setRtl(true)
        textArab.typeface = mainActivity.customFont
        textArab.setTextSize(mainActivity.fontSize)
        // Replaces the typeface set two lines above with one loaded from
        // assets/fonts/<fontName>.ttf; createFromAsset throws if that file is missing.
        textArab.typeface = Typeface.createFromAsset(mainActivity.assets, "fonts/${mainActivity.fontName}.ttf")
        // Every font name, including the final else, gets line spacing of 80% of normal.
        if (mainActivity.fontName == "Scheherazade-R") textArab.setLineSpacing(0f, 0.8f) else if (mainActivity.fontName == "DroidNaskh") textArab.setLineSpacing(0f, 0.8f) else if (mainActivity.fontName == "UthmanTN1Ver10") textArab.setLineSpacing(0f, 0.8f) else if (mainActivity.fontName == "UthmanicHafs1Ver09") textArab.setLineSpacing(0f, 0.8f) else textArab.setLineSpacing(0f, 0.8f)
        btnPaham.setOnClickListener {
            // userLocalData must be non-null or this throws before any dialog is dismissed.
            mainActivity.userLocalData!!.firstOpenBuku = false
            dismissAllDialog()
            dialog!!.dismiss()
            mainActivity.showAdsV2("first open")
        }

    }

    /**
     * Dismisses nothing unless all four static coach-mark references are non-null; otherwise it
     * posts the dismissals to the UI thread.
     */
    private fun dismissAllDialog() {
        if (DialogFragmentCoachMark1.dialogFragmentCoachMark1  == null) return
        if (DialogFragmentCoachMark5.dialogFragmentCoachMark5  == null) return
        if (DialogFragmentCoachMark6.dialogFragmentCoachMark6  == null) return
        if (DialogFragmentCoachMark2.dialogFragmentCoachMark2  == null) return
        mainActivity.runOnUiThread {
            DialogFragmentCoachMark1.dialogFragmentCoachMark1?.dismiss()
            DialogFragmentCoachMark5.dialogFragmentCoachMark5?.dismiss()
            DialogFragmentCoachMark6.dialogFragmentCoachMark6?.dismiss()
            DialogFragmentCoachMark2.dialogFragmentCoachMark2?.dismiss()
        }
    }

    fun beautifyTextTerjemah(ctn: String):Spanned {
        var textTerjemah = ""
        var textTerjemahBeauty = ""

        // Without '[' or line breaks, one greedy match runs from the first character to the last
        // double quote or period inclusive, so anything after that character is dropped.
        val matchQuoteFrom = ".([^\\[])+(?=[\".]).".toRegex()
        // First alternative: a quoted run after whitespace that ends in punctuation and the same
        // quote mark. Second: the possibly empty whitespace after '.', '?' or '!' that is not
        // followed by a quote or punctuation.
        val matchQuote = """(?<=\s)([\"']).*?[.!,?]\1[\"]?\s*|(?<=[.?!])\s*(?![\"'?!.])""".toRegex()

        textTerjemah = if(mainActivity.userLocalData!!.getBooleanKeyValue("onlyMatan")) {
            try {
                var matanRegexFrom = ""
                matchQuoteFrom.findAll(ctn).forEach { matanGroup ->
                    Log.d("Coachmark","REGEX matanOnly =>  ${matanGroup.value}:${matanGroup.range}")
                    matanRegexFrom += ctn.substring(matanGroup.range.first, matanGroup.range.last+1)
                    Log.d("Coachmark","REGEX matanOnly =>  ${matanGroup.value}:${matanGroup.range}=> $matanRegexFrom")

                }
                "${getString(R.string.dari)} ${matanRegexFrom}"
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    "Gagal memuat hanya matan." + e.message,
                    Toast.LENGTH_SHORT
                )
                // If matching throws, the untouched input is used.
                ctn
            }
        }else{
            ctn
        }
        textTerjemah = if(mainActivity.userLocalData!!.getBooleanKeyValue("readMode")) {
            try {
                var startRange = 0
                var tmpTerjemah = ""
                // insert a paragraph break after every matched sentence end
                matchQuote.findAll(textTerjemah).forEach { matanGroup ->
                    Log.d("Coachmark","REGEX ReadMode =>  ${matanGroup.value}:${matanGroup.range}")
                    // Copies the text up to each match end and adds a paragraph break. For "A.B",
                    // an empty match at index 2 ends at 1, giving "A.<br><br>" with startRange 2.
                    tmpTerjemah += textTerjemah.substring(startRange, matanGroup.range.last+1)+"<br><br>"
                    startRange = matanGroup.range.last + 1
                }
                if (tmpTerjemah.isNotEmpty()){

                    // Appends any text left after the last match.
                    if(startRange < textTerjemah.length  && startRange != 0) {
                        tmpTerjemah += textTerjemah.substring(startRange, textTerjemah.length)
                    }
                    else if(startRange >= textTerjemah.length){
                        // When the last match reaches the end, the final four characters, one of
                        // the two trailing <br> tags, are cut.
                        tmpTerjemah = tmpTerjemah.substring(0, tmpTerjemah.length - 4) //trim
                    }

                    tmpTerjemah
                }else{
                    textTerjemah
                }


            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    "Gagal generate mode baca",
                    Toast.LENGTH_SHORT
                )
                textTerjemah
            }
        }else{
            textTerjemah
        }


        // Each pass removes one bracket pair, so the loop stops once no '[' with a later-indexed
        // ']' remains; the inserted HTML adds no brackets.
        while (textTerjemah.indexOf("[") >= 0 && textTerjemah.indexOf("]") > 0) {
            textTerjemah = cariSanad(textTerjemah)
        }
        // wrap quoted passages (the matan) in a darker color
        var isMatan = false
        var matanStart = 0
        // Characters inside an open double quote are held back until the closing quote. Then the
        // whole quoted span is added at once, so `x "y" z` becomes `x <font
        // color='#212121'>"y"</font> z`.
        for (i in textTerjemah.indices) {
            if (textTerjemah[i].toString() == "\"" && !isMatan) {
                isMatan = true
                matanStart = i
            } else if (textTerjemah[i].toString() == "\"" && isMatan) {
                textTerjemahBeauty += "<font color='#212121'>" + textTerjemah.substring(
                    matanStart,
                    i + 1
                ) + "</font>"
                isMatan = false
            } else if (!isMatan) {
                textTerjemahBeauty += textTerjemah[i]
            }
        }

        // An unclosed quote is colored from its opening mark to the end of the text.
        if (isMatan) {
            textTerjemahBeauty += "<font color='#212121'>" + textTerjemah.substring(
                matanStart,
                textTerjemah.length
            ) + "</font>"
        }
        // On Android N and later, legacy HTML parsing is used. Older versions use the
        // single-argument call and wrap everything in a grey font tag.
        val res = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(textTerjemahBeauty, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml("<font color='#727272'>$textTerjemahBeauty</font>")
        }
        return  res
    }

    /**
     * Uses the first '[' and first ']' and expects the '[' to come first, since substring throws
     * otherwise. replace changes every copy of that bracketed text, so "a [b] c" becomes "a <font
     * color='#4caf50'><em>b</em></font> c".
     */
    fun cariSanad(content: String): String {
        var replacerString = content

        var firstIndex = content.indexOf("[")
        var lastIndex = content.indexOf("]")
        if (firstIndex >= 0 && lastIndex > 0) {
            val sanad = content.substring(firstIndex, lastIndex + 1)
            val sanadBeauty = content.substring(firstIndex + 1, lastIndex)
            replacerString = content.replace(
                sanad,
                "<font color='#4caf50'><em>" + sanadBeauty + "</em></font>"
            )

        }
        return replacerString
    }


}
