/*
 * Builds tag text for hdrTitle that starts with the versi_alamiyah label and noHdt. When "rows"
 * has entries, it appends the source named by the first row's IdSumber and every NoMapping. The
 * formatted title_nolain text then goes to mNoLain, setNoLaen and the subtitle, and the root view
 * is invalidated. A null result changes nothing, and exceptions are printed and swallowed.
 */
package com.talberex.hadits

import org.json.JSONObject

class NoLaenRunnable(private val result: JSONObject?, private val kitab: FragmentKitab, private val noHdt: Int) : Runnable {
    override fun run() {
        try {
            if (result != null) {
                var tagInfo = kitab.getString(R.string.versi_alamiyah) + " : " + noHdt + "\n"
                if (!result.isNull("rows")) {
                    val jsArray = result.getJSONArray("rows")
                    var value = ""
                    var noLain = ""
                    if (jsArray != null && jsArray.length() > 0) {
                        // Only the first row's IdSumber is looked up in dataSumber. A missing key
                        // throws, so the catch skips all the updates.
                        val idSumber = jsArray.getJSONObject(0).getInt("IdSumber")
                        val dataSumber = kitab.mainActivity!!.dataSumber
                        val sumberBaru = dataSumber!![idSumber]!!
                        // NoMapping values are joined with ", ", so rows 12 and 45 give "12, 45".
                        for (j in 0 until jsArray.length()) {
                            if (j > 0) noLain += ", "
                            noLain += jsArray.getJSONObject(j).getString("NoMapping")
                        }
                        val title = kitab.getString(R.string.info_versi)
                        tagInfo += title + " " + sumberBaru + " : " + noLain
                        value = kitab.getString(R.string.title_nolain, noLain, sumberBaru)
                    }
                    // An empty rows array leaves value as "", so the same updates run with an
                    // empty string.
                    kitab.hdrTitle!!.tag = tagInfo
                    kitab.mNoLain = value
                    kitab.mainActivity!!.setNoLaen(value)
                    kitab.mainActivity!!.ErrorLog("trackdadhe1", kitab.mainActivity!!.imam + kitab.mainActivity!!.noHadits)
                    kitab.mainActivity!!.ErrorLog("trackdadhe2", kitab.mNoLain)
                    kitab.mainActivity!!.setSubtitle(value)
                    kitab.frKitab!!.rootView.invalidate()
                } else {
                    // When "rows" is absent or JSON null, only the base tag is set.
                    kitab.hdrTitle!!.tag = tagInfo
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
