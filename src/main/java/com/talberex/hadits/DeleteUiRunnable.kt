/*
 * Redraws the hadith texts held by the fragment from its selectedItem JSON and then hides the
 * delete button. Each text field is split at the "# Muallaq #" marker: the part before it goes to
 * the main view and the part after it goes to the muallaq view. The translation language depends
 * on where the screen was opened from. Any exception is printed and swallowed, so the button stays
 * visible if redrawing fails.
 */
package com.talberex.hadits

import android.util.Log
import android.view.View
import android.widget.ImageView

class DeleteUiRunnable(private val kitab: FragmentKitab,
                                private val btnDel: ImageView
) : Runnable {

    override fun run() {
        Log.d(FragmentKitab.TAG, "Dismises..")
        try {
            kitab.mainActivity!!.ErrorLog("trackdpencrian", "ini 4 ${kitab.mainActivity!!.openFrom}")
            kitab.textArab!!.text = kitab.selectedItem!!.optString("Isi_Arab").substringBefore("# Muallaq #")
            kitab.textArabMuallaqot!!.text =
                kitab.selectedItem!!.optString("Isi_Arab").substringAfter("# Muallaq #")
            // Screens opened from search choose the language from bahasa; all other screens choose
            // it from currentLocale.
            if (kitab.mainActivity!!.openFrom == "pencarian") {
                // English is used only if Isi_English is neither empty nor the literal string
                // "null" (what optString yields for a JSON null), otherwise the Indonesian text is
                // shown.
                if (kitab.mainActivity!!.bahasa == "eng" && kitab.selectedItem!!.optString("Isi_English") != null &&
                    kitab.selectedItem!!.optString("Isi_English").isNotEmpty() && kitab.selectedItem!!.optString("Isi_English") != "null") {
                    // The second argument to beautifyTextTerjemah is true for English and false
                    // for Indonesian, and the third argument, true, marks the muallaq part.
                    kitab.textTerjemah!!.text =
                        kitab.beautifyTextTerjemah(kitab.selectedItem!!.optString("Isi_English")
                            .substringBefore("# Muallaq #"), true)
                    kitab.textTerjemahMuallaqot!!.text =
                        kitab.beautifyTextTerjemah(kitab.selectedItem!!.optString("Isi_English")
                            .substringAfter("# Muallaq #", "").trim(), true, true)
                } else {
                    kitab.textTerjemah!!.text =
                        kitab.beautifyTextTerjemah(kitab.selectedItem!!.optString("Isi_Indonesia")
                            .substringBefore("# Muallaq #"), false)
                    kitab.textTerjemahMuallaqot!!.text =
                        kitab.beautifyTextTerjemah(kitab.selectedItem!!.optString("Isi_Indonesia")
                            .substringAfter("# Muallaq #", "").trim(), false, true)
                }
            } else {
                // Any locale other than "en" shows Indonesian, so only "en" can reach the English
                // branch below.
                if (kitab.mainActivity!!.currentLocale != "en") {
                    kitab.textTerjemah!!.text =
                        kitab.beautifyTextTerjemah(kitab.selectedItem!!.optString("Isi_Indonesia")
                            .substringBefore("# Muallaq #"), false)
                    kitab.textTerjemahMuallaqot!!.text = kitab.beautifyTextTerjemah(
                        kitab.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "")
                            .trim(), false, true)
                } else {
                    if (kitab.selectedItem!!.optString("Isi_English") != null &&
                        kitab.selectedItem!!.optString("Isi_English").isNotEmpty() &&
                        kitab.selectedItem!!.optString("Isi_English") != "null") {
                        kitab.textTerjemah!!.text =
                            kitab.beautifyTextTerjemah(kitab.selectedItem!!.optString("Isi_English")
                                .substringBefore("# Muallaq #"), true)
                        kitab.textTerjemahMuallaqot!!.text = kitab.beautifyTextTerjemah(
                            kitab.selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "")
                                .trim(), true, true)
                    } else {
                        kitab.textTerjemah!!.text = kitab.beautifyTextTerjemah(
                            kitab.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                        kitab.textTerjemahMuallaqot!!.text = kitab.beautifyTextTerjemah(kitab.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                    }
                }
            }
            // This runs only after every view has been set, because a throw above skips to the
            // catch.
            btnDel.visibility = View.GONE
        }catch (e : Exception){
            e.printStackTrace()
        }
    }
}
