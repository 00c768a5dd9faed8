/*
 * Fills the fragment's two translation views from the selected item's JSON when run, choosing
 * English or Indonesian text by how the screen was opened and the app language. Each text is split
 * at the "# Muallaq #" marker: the part before goes through beautifyTextTerjemah into
 * textTerjemah, and the trimmed part after goes into textTerjemahMuallaqot. Both views then get
 * LongClickLinkMovementMethod and are set again with clickable perawi spans.
 */
package com.talberex.hadits

import android.util.Log
import android.widget.TextView

class KitabTampilanUpdater(private val fragment: FragmentKitab) : Runnable {
    override fun run() {
        Log.d(FragmentKitab.TAG, "Dismises..")
        try {
            fragment.mainActivity!!.ErrorLog("trackdpencrian","ini 2 "+fragment.mainActivity!!.openFrom)
            // When opened from search, the bahasa setting picks the language; otherwise only
            // currentLocale "en" tries English. For example, openFrom "pencarian" and bahasa "eng"
            // with an empty Isi_English still show Isi_Indonesia.
            if (fragment.mainActivity!!.openFrom == "pencarian") {
                if (fragment.mainActivity!!.bahasa == "eng") {
                    // English is used only if it is non-empty and not the literal "null" that
                    // optString returns for a JSON null; otherwise Indonesian is shown.
                    if (fragment.selectedItem!!.optString("Isi_English") != null
                        && fragment.selectedItem!!.optString("Isi_English").isNotEmpty()
                        && fragment.selectedItem!!.optString("Isi_English") != "null" ){
                        // substringBefore returns the whole text when the marker is missing, so
                        // the main view always gets content.
                        fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"), true)
                        // If the marker is absent, the muallaq view receives an empty string.
                        fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), isArab=true, isMuallaq=true)
                    }else{
                        fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                        fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), isArab=false, isMuallaq=true)

                    }
                } else {
                    fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                    fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), isArab=false, isMuallaq=true)
                }
            }else if (fragment.mainActivity!!.currentLocale != "en"){
                fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), isArab=false, isMuallaq=true)

            }else{
                if (fragment.selectedItem!!.optString("Isi_English") != null
                    && fragment.selectedItem!!.optString("Isi_English").isNotEmpty()
                    && fragment.selectedItem!!.optString("Isi_English") != "null" ){
                    fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"), true)
                    fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), isArab=true, isMuallaq=true)
                }else{
                    fragment.textTerjemah!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"), false)
                    fragment.textTerjemahMuallaqot!!.text = fragment.beautifyTextTerjemah(fragment.selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), isArab=false, isMuallaq=true)

                }
            }
            // The movement method is set so the link spans added next react to touches.
            fragment.textTerjemah!!.movementMethod = LongClickLinkMovementMethod.getInstance()
            // This reads the beautified text back from the view, so it must follow the assignments
            // above; SPANNABLE keeps the spans editable.
            fragment.textTerjemah!!.setText(fragment.addClickablePerawi(fragment.textTerjemah!!.text), TextView.BufferType.SPANNABLE)
            fragment.textTerjemahMuallaqot!!.movementMethod = LongClickLinkMovementMethod.getInstance()
            fragment.textTerjemahMuallaqot!!.setText(fragment.addClickablePerawiMuallaq(fragment.textTerjemahMuallaqot!!.text), TextView.BufferType.SPANNABLE)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
