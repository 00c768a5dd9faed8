/*
 * Fills the fragment's two translation views from its selected item, then turns narrator names in
 * them into clickable spans. The language is picked from where the screen was opened. When opened
 * from search it follows the activity's bahasa setting, and otherwise it follows currentLocale.
 * English is used only when it is actually present. The runnable reads the fragment's
 * mainActivity, selectedItem and both text views, so these must be set before it runs.
 */
package com.talberex.hadits

import android.util.Log
import android.widget.TextView

/**
 * Keeps the fragment it was built with and reads all its state through it when run.
 */
internal class ShowPengaturanTampilanRunnable internal constructor(private val fragment: FragmentKitab) : Runnable {
    override fun run() {
        Log.d(FragmentKitab.TAG, "Dismises..")
        try {
            fragment.mainActivity!!.ErrorLog("trackdpencrian", "ini 3 " + fragment.mainActivity!!.openFrom)
            // The text before "# Muallaq #" is the main translation, the text after it the muallaq part
            if (fragment.mainActivity!!.openFrom == "pencarian") {
                // On the search path, only bahasa "eng" tries English, and any other value goes
                // straight to Indonesian.
                if (fragment.mainActivity!!.bahasa == "eng") {
                    // English counts as present only if it is non-empty and not the literal text
                    // "null", so a stored JSON null also falls back to Indonesian.
                    if (fragment.selectedItem!!.optString("Isi_English") != null && fragment.selectedItem!!.optString("Isi_English").isNotEmpty() && fragment.selectedItem!!.optString("Isi_English") != "null") {
                        // The second argument tracks the chosen language (true with Isi_English,
                        // false with Isi_Indonesia), and muallaq calls pass an extra true.
                        fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"), true)
                        // If the text has no "# Muallaq #" marker, substringAfter returns an
                        // empty string, so the muallaq view stays empty while substringBefore
                        // keeps the whole text.
                        fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), true, true)
                    } else {
                        fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                        fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                    }
                } else {
                    fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                    fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                }
            } else {
                // Outside search, any locale other than "en", such as "in", shows Indonesian
                // without checking English.
                if (fragment.mainActivity!!.currentLocale != "en") {
                    fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                    fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                } else {
                    if (fragment.selectedItem!!.optString("Isi_English") != null && fragment.selectedItem!!.optString("Isi_English").isNotEmpty() && fragment.selectedItem!!.optString("Isi_English") != "null") {
                        fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"), true)
                        fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), true, true)
                    } else {
                        fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                        fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                    }
                }
            }

            // The movement method is set on each view before its spanned text is applied.
            fragment.textTerjemah!!.movementMethod = LongClickLinkMovementMethod.getInstance()
            // This rereads the text the branches above just set and re-applies it as spannable, so
            // it must come after them.
            fragment.textTerjemah!!.setText(fragment.addClickablePerawi(fragment.textTerjemah!!.text), TextView.BufferType.SPANNABLE)

            fragment.textTerjemahMuallaqot!!.movementMethod = LongClickLinkMovementMethod.getInstance()
            // The muallaq view gets its own span builder rather than the one used for the main
            // text.
            fragment.textTerjemahMuallaqot!!.setText(fragment.addClickablePerawiMuallaq(fragment.textTerjemahMuallaqot!!.text), TextView.BufferType.SPANNABLE)
        } catch (e: Exception) {
            // Any exception, including a null hit by !!, is only printed. Views already updated
            // before the failure keep their new text.
            e.printStackTrace()
        }

    }
}
