/*
 * Shows a full-screen coach-mark dialog that previews a fixed sample translation using the user's
 * Arabic font settings and reading options. On start it styles the Arabic view from MainActivity's
 * font name and size. It then sends the sample through beautifyTextTerjemah, which can trim the
 * text, add line breaks, recolor bracketed parts through cariSanad and color quoted parts before
 * building a Spanned. The button opens DialogFragmentCoachMark6 and dismisses this dialog half a
 * second later. onCreate must run before onStart, because the font and text steps read
 * mainActivity.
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

class DialogFragmentCoachMark5 : DialogFragment() {

    /**
     * Set in onCreate by casting the host activity, so hosting this dialog in any other activity
     * throws a ClassCastException.
     */
    private lateinit var mainActivity: MainActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.bg_coach_mark)
        return layoutInflater.inflate(R.layout.layout_coach_mark_5, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivity = activity as MainActivity
    }

    override fun onStart() {
        super.onStart()
        // Re-stored on every start so code outside the class can reach the instance that is
        // currently shown.
        dialogFragmentCoachMark5 = this
        dialog!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        val btnPaham = dialog!!.findViewById<LinearLayout>(R.id.btnPaham)
        val tvHukumTheArab = dialog!!.findViewById<SelectableTextView>(R.id.textArab)
        val tvHukumTheTerjemah = dialog!!.findViewById<SelectableTextView>(R.id.textTerjemah)
        tvHukumTheArab.setRtl(true)

        tvHukumTheArab.typeface = mainActivity.customFont
        tvHukumTheArab.textSize = mainActivity.fontSize
        // The asset path is fonts/<fontName>.ttf, so fontName must match a bundled file name
        // without its extension.
        val typeface = Typeface.createFromAsset(mainActivity.assets, "fonts/" + mainActivity.fontName + ".ttf")
        tvHukumTheArab.typeface = typeface
        // Any font name not listed here falls to the 0.9 line-spacing multiplier.
        if(mainActivity.fontName.equals("Scheherazade-R")){
            tvHukumTheArab.setLineSpacing(0f,0.8f)
        } else if(mainActivity.fontName.equals("DroidNaskh")){
            tvHukumTheArab.setLineSpacing(0f,1.0f)
        } else if(mainActivity.fontName.equals("UthmanTN1Ver10")){
            tvHukumTheArab.setLineSpacing(0f,1.0f)
        } else if(mainActivity.fontName.equals("UthmanicHafs1Ver09")){
            tvHukumTheArab.setLineSpacing(0f,1.0f)
        } else {
            tvHukumTheArab.setLineSpacing(0f,0.9f)
        }

        tvHukumTheTerjemah.text = beautifyTextTerjemah("Telah menceritakan kepada kami Hafsh bin Umar, telah menceritakan kepada kami Syu'bah dari Abdullah bin Abu As Safar dari As Sya'bi dari Ibnu Umar dari Umar dia berkata, \u201cKhamr itu terbuat dari lima jenis, yaitu dari kismis, tamr (kurma kering), hinthah (biji gandum), tepung, dan (perasan) madu.\u201c")

        btnPaham.setOnClickListener {
            // Removing the listener first keeps repeated taps from stacking several CoachMark6
            // dialogs.
            btnPaham.setOnClickListener(null)
            val dialogFragment = DialogFragmentCoachMark6.newInstance()
            dialogFragment.show(requireFragmentManager(), "")
            val handler = Handler(Looper.getMainLooper())
            handler.removeCallbacksAndMessages(null)
            // The 500 ms delay lets the next dialog appear before this one closes; dialog? skips
            // the dismiss if the dialog is already gone.
            handler.postDelayed({
                dialog?.dismiss()
            }, 500)
        }
    }

    /**
     * Runs the text through, in order: matan-only trimming, read-mode breaks, bracket replacement,
     * quote coloring, then HTML parsing; both flags come from userLocalData, which must not be
     * null.
     */
    fun beautifyTextTerjemah(ctn:String): Spanned {
        var c = ctn
        val onlyMatan = mainActivity.userLocalData!!.getBooleanKeyValue("onlyMatan")

        var content = ""
        try{
            if(onlyMatan) {
                // Keep only the text segments that run up to a quote or full stop
                val regex = Regex(".([^\\[])+(?=[\".]).")
                var matanOnly = ""
                for (m in regex.findAll(ctn)) {
                    val match = m.value
                    val range = m.range
                    Log.d("Coachmark", "REGEX matanOnly =>  " +match+":"+range)
                    matanOnly += ctn.substring(range.first, range.last+1)
                    Log.d("Coachmark", "REGEX matanOnly =>  "+ match +":"+range+ "=> " + matanOnly )
                }
                c = getString(R.string.dari) + " "+matanOnly
            }
        }
        catch (e:java.lang.Exception){
            Toast.makeText(requireContext(), "Gagal memuat hanya matan." + e.message, Toast.LENGTH_SHORT).show()
        }

        if(mainActivity.userLocalData!!.getBooleanKeyValue("readMode")) {
            try {
                // Either alternative marks a break: a quoted run after whitespace ending in
                // punctuation, or an empty match after . ? or !.
                val sentenceSplitRegex = Regex("(?<=\\s)([\\\"\']).*?[.!,?]\\1[\\\"]?\\s*|(?<=[.?!])\\s*(?![\\\"'?!.])")
                var result = ""
                var latestPos = 0
                for (m in sentenceSplitRegex.findAll(c)) {
                    val match = m.value
                    val range = m.range
                    Log.d("Coachmark", "REGEX ReadMode =>  " + match + ":" + range)
                    // For an empty match range.last + 1 equals its start, so the slice ends right
                    // at the break point.
                    result += c.substring(latestPos, range.last + 1)
                    result += "<br><br>"
                    latestPos = range.last + 1
                }
                // Sample: the only break is the empty match after "madu.", so the result is the
                // text through "madu.", then <br><br>, then the closing quote appended here.
                if (result.isNotEmpty()) {
                    if (latestPos < c.length && latestPos != 0) {
                        result += c.substring(latestPos, c.length)
                    } else if (latestPos >= c.length) {
                        // Cutting 4 characters removes one <br> of the last pair when the text
                        // ends on a break.
                        result = result.substring(0, result.length - 4)
                    }
                    c = result
                }
            }
            catch(e:Exception){
                Toast.makeText(requireContext(), "Gagal generate mode baca", Toast.LENGTH_SHORT).show()
            }
        }
        var i=0

        // The loop relies on each cariSanad call replacing the first bracketed part, which removes
        // a '['.
        while (c.indexOf("[")>=0 && c.indexOf("]")>0) {
            c = cariSanad(c)
        }

        var matan = false
        var matanStartIndex = 0
        // An ASCII double quote toggles matan; characters inside quotes are skipped here and added
        // all at once, quotes included, when the closing quote arrives.
        while(i<c.length){
            if(c[i]== '\"' && matan == false){
                matanStartIndex=i
                matan = true
            }
            else if(c[i]== '\"' && matan == true){
                var k = c.substring(matanStartIndex, i+1)
                content += "<font color='#212121'>"+k+"</font>"
                matan = false
            }
            else if(matan == false){
                content += c[i]
            }
            i++
        }

        // An unclosed quote colors everything from it to the end.
        if(matan == true){
            var k = c.substring(matanStartIndex, c.length)
            content += "<font color='#212121'>"+k+"</font>"
        }

        // The grey base color is wrapped around the text only on the pre-N path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(
                "<font color='#727272'>" +
                        content+
                        "</font>"
            )
        }
    }

    /**
     * Replaces every copy of the text from the first '[' through the first ']' with its inner text
     * in green italics, e.g. "a [12] b" becomes "a <font color='#4caf50'><em>12</em></font> b".
     */
    fun cariSanad(content: String): String {
        var isi = content
        val awalAngka = isi.indexOf("[")
        val akhirAngka = isi.indexOf("]")
        if(awalAngka >=0 && akhirAngka >0) {
            val jumlah = isi.substring(awalAngka, akhirAngka + 1)
            val jumlahAngka = isi.substring(awalAngka + 1, akhirAngka)
            isi = content.replace(jumlah, "<font color='#4caf50'><em>" + jumlahAngka + "</em></font>")
        }
        return isi
    }

    companion object{
        var dialogFragmentCoachMark5: DialogFragmentCoachMark5? = null
            private set
        fun newInstance() : DialogFragmentCoachMark5 {
            return DialogFragmentCoachMark5()
        }
    }
}
