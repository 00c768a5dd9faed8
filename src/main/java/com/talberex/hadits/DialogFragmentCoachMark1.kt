/*
 * Shows a full-screen coach-mark dialog with a fixed sample translation, formatted the same way
 * the user's settings select, and Arabic text styled from the host's font settings. onCreate
 * stores the host as MainActivity, and onStart publishes the instance, fills the views and wires
 * the button that opens DialogFragmentCoachMark5. beautifyTextTerjemah builds HTML in passes:
 * optional regex extraction when "onlyMatan" is set, optional paragraph breaks when "readMode" is
 * set, bracket markup through cariSanad, then quote colouring. Each pass works on the previous
 * pass's output, so their order shapes the result.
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
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment

class DialogFragmentCoachMark1 : DialogFragment() {

    private lateinit var mainActivity: MainActivity


    companion object{
        fun newInstance():DialogFragmentCoachMark1{
            return DialogFragmentCoachMark1()
        }

        /**
         * Set only in onStart and never reset to null, so after dismissal it still refers to the
         * old fragment.
         */
        var dialogFragmentCoachMark1: DialogFragmentCoachMark1? = null
            private set
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.bg_coach_mark)
        return  layoutInflater.inflate(R.layout.layout_coach_mark_1, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainActivity = activity as MainActivity

    }



    override fun onStart() {
        super.onStart()
        dialogFragmentCoachMark1 =this
        //Paksa lebar dan tinggi penuh
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)

        //Init
        val btnPahamHadits = dialog!!.findViewById<LinearLayout>(R.id.btnPahamHadits)
        val btnPahamRiwayat = dialog!!.findViewById<LinearLayout>(R.id.btnPahamRiwayat)
        val rltvHadits = dialog!!.findViewById<RelativeLayout>(R.id.rltvHadits)
        val rltvRiwayat = dialog!!.findViewById<RelativeLayout>(R.id.rltvRiwayat)
        val textArab = dialog!!.findViewById<SelectableTextView>(R.id.textArab)
        val textTerjemah = dialog!!.findViewById<SelectableTextView>(R.id.textTerjemah)


        //set textTerjemah
        textTerjemah.text = this.beautifyTextTerjemah("Telah menceritakan kepada kami Hafsh bin Umar, telah menceritakan kepada kami Syu'bah dari Abdullah bin Abu As Safar dari As Sya'bi dari Ibnu Umar dari Umar dia berkata, “Khamr itu terbuat dari lima jenis, yaitu dari kismis, tamr (kurma kering), hinthah (biji gandum), tepung, dan (perasan) madu.“")

        //set font Family
        textArab.isRtl = true
        textArab.typeface = mainActivity.customFont
        textArab.textSize  = mainActivity.fontSize
        
        // This asset face is applied after customFont and is the one that stays; fontName must
        // name a .ttf file under fonts/ or createFromAsset throws.
        textArab.setTypeface(Typeface.createFromAsset(mainActivity.assets,"fonts/${mainActivity.fontName}.ttf"))

        // Line-spacing multiplier: 0.8 for Scheherazade-R, 1 for the three other named fonts, 0.9
        // for anything else.
        when (mainActivity.fontName){
            "Scheherazade-R" -> {
                textArab.setLineSpacing(0f,0.8f)
            }
            "DroidNaskh" -> {
                textArab.setLineSpacing(0f,1f)
            }
            "UthmanicHafs1Ver09" -> {
                textArab.setLineSpacing(0f,1f)
            }
            "UthmanTN1Ver10" -> {
                textArab.setLineSpacing(0f,1f)
            }
            else -> {
                textArab.setLineSpacing(0f,0.9f)
            }
        }


        btnPahamHadits.setOnClickListener {
            // Clearing the listener first stops a second tap from opening another coach mark
            // during the 500 ms before this dialog closes.
            btnPahamHadits.setOnClickListener(null)
            DialogFragmentCoachMark5.newInstance().show(requireFragmentManager(),"")
            val handler = Handler(Looper.getMainLooper())
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                dialog?.dismiss()
            },500)
        }

        btnPahamRiwayat.setOnClickListener {

        }
    }


    //Beautify Teks Terjemah
    fun beautifyTextTerjemah(ctn:String):Spanned{
        val CM_REGEX = "Coachmark"
        var text = ctn
        var ctn4 =""

        //if user set only Matan
        if (mainActivity.userLocalData!!.getBooleanKeyValue("onlyMatan")) {
            try {
                // Buat objek Matcher
                val matcher = ".([^\\[])+(?=[\".]).".toRegex().findAll(ctn)

                // Lakukan iterasi untuk mendapatkan dan menampilkan semua hasil pencocokan
                var ctnHasil = ""
                for (match in matcher) {
                    val hasil = match.value
                    val indeks = match.range
                    Log.d(CM_REGEX, "REGEX matanOnly =>  $hasil:$indeks")
                    val start = indeks.first
                    val end = indeks.last

                    val writedMatan = ctn.substring(start, end + 1)
                    ctnHasil += writedMatan

                    Log.d(CM_REGEX, "REGEX matanOnly =>  $hasil:$indeks=> $ctnHasil")
                }

                // If a regex pass throws, text keeps its earlier value and formatting continues
                // with it.
                text = getString(R.string.dari) + " " + ctnHasil

            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Gagal memuat hanya matan." + e.message, Toast.LENGTH_SHORT)
            }
        }

        //Jika user set Readmode
        if (mainActivity.userLocalData!!.getBooleanKeyValue("readMode")) {
            try {
                // Buat objek Matcher
                val matcher = "(?<=\\s)([\\\"']).*?[.!,?]\\1[\\\"]?\\s*|(?<=[.?!])\\s*(?![\\\"'?!.])".toRegex().findAll(text)

                // Lakukan iterasi untuk mendapatkan dan menampilkan semua hasil pencocokan
                var strIndex = 0
                var str = ""
                for (match in matcher) {
                    val hasil = match.value

                    val indeks = match.range
                    Log.d(CM_REGEX, "REGEX ReadMode =>  $hasil:$indeks")


                    // Pecah paragraf (readMode)
                    val writedMatan = text.substring(strIndex, indeks.last + 1)
                    str += "$writedMatan<br><br>"

                    strIndex = indeks.last + 1
                }
                if (str.isNotEmpty()) {
                    // The remaining tail is appended only when the matches stopped inside the
                    // text.
                    if (strIndex < text.length && strIndex != 0) {
                        val writedMatan = text.substring(strIndex, text.length)
                        str += writedMatan

                    } else if (strIndex >= text.length) {
                        // Removing four characters drops one "<br>", so text that ends on a break
                        // ends with a single break.
                        str = str.substring(0, str.length - 4)
                    }
                    text = str
                }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Gagal generate mode baca", Toast.LENGTH_SHORT)
            }
        }



        // Each cariSanad call removes the brackets of the first pair, so the loop runs once per
        // distinct bracketed segment.
        while (text.indexOf("[") >= 0  && text.indexOf("]")>0) {
            text = cariSanad(text)

        }

        var isiQuote: Boolean = false

        var quoteIndex = 0
        // Characters outside quotes are copied one by one, and each run from an opening '"' to its
        // closing '"' is wrapped whole in a font tag. The tags added earlier use single quotes, so
        // they never toggle this state.
        for (i in 0 until text.length) {

            if (text.get(i) == '\"' && !isiQuote) {
                isiQuote = true
                quoteIndex = i
            } else if (text.get(i) == '\"' && isiQuote) {
                val writedQuote = text.substring(quoteIndex, i + 1)
                ctn4 += "<font color='#212121'>${writedQuote}</font>"
                isiQuote = false
            } else {
                if (!isiQuote) {
                    ctn4 += text.get(i)
                }
            }
        }

        // An unclosed quote wraps everything from its opening '"' to the end.
        if (isiQuote) {
            var writedQuote = text.substring(quoteIndex, text.length)
            ctn4 += "<font color='#212121'>${writedQuote}</font>"
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            return Html.fromHtml(ctn4,Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Below N the whole result is also wrapped in an outer font colour.
            return Html.fromHtml("<font color='#727272'>${ctn4}</font>")
        }
    }


    //fungsi untuk cari sanad
    fun cariSanad(content: String): String {
        var ctn = content
        val sanadIndexFirst = ctn.indexOf("[")
        val sanadIndexLast = ctn.indexOf("]")

        if (sanadIndexFirst >= 0 && sanadIndexLast > 0) {
            val tempSanad = ctn.substring(sanadIndexFirst, sanadIndexLast + 1)
            val tempSanad2 = ctn.substring(sanadIndexFirst + 1, sanadIndexLast)
            ctn = ctn.replace(
                tempSanad, "<font color='#4caf50'>" +
                        "<em>" + tempSanad2 + "</em>" +
                        "</font>", false);
        }
        return ctn
    }




}
