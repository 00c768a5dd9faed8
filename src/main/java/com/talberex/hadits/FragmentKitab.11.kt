package com.talberex.hadits

import android.util.Log
import android.view.MenuItem
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.Serializable
import org.json.JSONObject

/**
 * Options-menu handler for a single hadith entry: shows its details and re-renders the translation
 * text when the matan-only or reading-mode toggles change.
 */
class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {

    var selectedItem: JSONObject? = null
    var mainActivity: MainActivity? = null
    private var readMode:Boolean = false
    var hdrTitle:TextView? = null
    var mNamaKitab: String? = null
    private var mNamaBab: String? = ""
    var textTerjemah: SelectableTextView? = null
    var textTerjemahMuallaqot: SelectableTextView? = null

    companion object {
        // TAG digunakan untuk debugging
        @JvmField
        val TAG: String = FragmentKitab::class.java.simpleName
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        Log.e("Kitab","PReseeddd ")
        when(item.itemId){
            R.id.mn_info ->{
                // The header tag is expected to hold the hadith title as a String; any other type
                // or a missing tag gives an empty first line. A null kitab or bab name is shown as
                // "N/A".
                showMessage(getString(R.string.title_detail_hadits),
                    (hdrTitle?.tag as? String ?: "") + "\n\n" +
                            getString(R.string.kitab) + " : " + (mNamaKitab ?: "N/A") + "\n\n" +
                            getString(R.string.bab) + " : " + (mNamaBab ?: "N/A")
                )
            }
            R.id.mnMatan ->{
                // The stored flag is flipped and saved before re-rendering, so
                // beautifyTextTerjemah can read the new value; the same stored key also sets the
                // menu check state.
                val onlyMatan = !mainActivity!!.userLocalData!!.getBooleanKeyValue("onlyMatan")
                mainActivity!!.userLocalData!!.storeKeyValue("onlyMatan", onlyMatan)
                item.isChecked = onlyMatan
                mainActivity!!.ErrorLog("trackdadhematan", onlyMatan.toString())

                // Every branch dereferences mainActivity, selectedItem and both text views with
                // !!; a null throws inside the try and is only printed, leaving the old text on
                // screen.
                mainActivity!!.runOnUiThread {
                    Log.d(TAG, "Dismises..")
                    try {
                        mainActivity!!.ErrorLog("trackdpencrian","ini 2 "+mainActivity!!.openFrom)
                        // When opened from search, language follows bahasa ("eng"); otherwise it
                        // follows currentLocale ("en"). In both cases English is used only when
                        // the entry has non-empty English text.
                        if(mainActivity!!.openFrom == "pencarian"){
                            if(mainActivity!!.bahasa == "eng"){
                                // optString returns "" for a missing key, but a stored JSON null
                                // can come back as the literal text "null", so both are treated as
                                // no English text and the Indonesian text is used instead.
                                if(selectedItem!!.optString("Isi_English") != null && selectedItem!!.optString("Isi_English").isNotEmpty() &&  selectedItem!!.optString("Isi_English") != "null") {
                                    // The text before the "# Muallaq #" marker is the main
                                    // translation; if the marker is absent, substringBefore
                                    // returns the whole string.
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    // The text after the marker goes to the muallaq view; with no
                                    // marker, substringAfter returns the whole string, so both
                                    // views would show the same text.
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false, true)
                                }
                            }else{
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false, true)
                            }
                        }else{
                            if(mainActivity!!.currentLocale != "en"){
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false ,true)
                            }else{
                                if(selectedItem!!.optString("Isi_English")!= null && selectedItem!!.optString("Isi_English").isNotEmpty() && selectedItem!!.optString("Isi_English") != "null") {

                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false, true)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            R.id.mReading ->{
                // Unlike onlyMatan, the reading-mode value is also kept in readMode on this
                // fragment. The stored value, not the field, is read and negated, so the two stay
                // in step only through this path.
                readMode = !mainActivity!!.userLocalData!!.getBooleanKeyValue("readMode")
                mainActivity!!.userLocalData!!.storeKeyValue("readMode", readMode)
                item.isChecked = readMode
                mainActivity!!.ErrorLog("trackdadheread", readMode.toString())

                mainActivity!!.runOnUiThread {
                    Log.d(TAG, "Dismises..")
                    try {
                        mainActivity!!.ErrorLog("trackdpencrian","ini 3 "+mainActivity!!.openFrom)
                        if(mainActivity!!.openFrom == "pencarian"){
                            if(mainActivity!!.bahasa == "eng"){
                                if(selectedItem!!.optString("Isi_English") != null && selectedItem!!.optString("Isi_English").isNotEmpty() &&  selectedItem!!.optString("Isi_English") != "null") {
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false, true)
                                }
                            }else{
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false, true)
                            }
                        }else{
                            if(mainActivity!!.currentLocale != "en"){
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false ,true)
                            }else{
                                if(selectedItem!!.optString("Isi_English")!= null && selectedItem!!.optString("Isi_English").isNotEmpty() && selectedItem!!.optString("Isi_English") != "null") {
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #").trim(), false, true)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The superclass result is returned even for handled items, so the click is not reported
        // as consumed here.
        return super.onOptionsItemSelected(item)
    }


}
