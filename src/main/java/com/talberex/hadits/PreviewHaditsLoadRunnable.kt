/*
 * Loads the user data for the fragment's current imam and hadith number. Three parameterized
 * queries (markah, catatan_hadits, penanda) go to the fragment's shared sqLiteTransaction, each
 * with its own callback. The transaction is then run, followed by comparison hadiths, the Fawaid
 * lookup and hiding the loading indicator.
 */
package com.talberex.hadits

import android.util.Log
import android.widget.ImageView

import org.json.JSONArray

class PreviewHaditsLoadRunnable(
    private val fragment: FragmentKitab,
    private val grade: ImageView,
    private val gradeYellow: ImageView
) : Runnable {
    override fun run() {
        try {
            // This one two-element array (imam, then noHadits) binds both placeholders in all
            // three queries, so its order must match the WHERE clauses.
            val data = JSONArray()
            data.put(fragment.imam)
            data.put(fragment.noHadits)
            fragment.noLaen(fragment.imam!!, fragment.noHadits)

            fragment.sqLiteTransaction.executeSql(
                "select nohdt  from markah where  imam = ? and nohdt = ? and tanda = 0",
                data,
                PreviewHaditsMarkahCallback(fragment, grade, gradeYellow)
            )

            fragment.sqLiteTransaction.executeSql(
                "select catatan from catatan_hadits where  imam = ? and nohdt = ? and tanda = 0 ",
                data,
                PreviewHaditsNoteCallback(fragment)
            )

            fragment.sqLiteTransaction.executeSql(
                "select jenis_text, content, startSelect, endselect  from penanda  where  imam = ? and nohdt = ? and tanda = 0",
                data,
                PreviewPenandaCallback(fragment)
            )

            Log.d(FragmentKitab.TAG, "Load Hadits ${fragment.noHadits}")

            // run(null) is called only after all three statements are handed to the shared
            // transaction.
            fragment.sqLiteTransaction.run(null)
            fragment.loadHaditsPembanding()
            fragment.frKitab!!.rootView.invalidate()
            fragment.mainActivity!!.logfbLogger("Buka")
            fragment.findFawaid()
            fragment.mainActivity!!.hideLoading()

            Log.d(FragmentKitab.TAG, "End Load Hadits ${fragment.noHadits}")
        } catch (e: Exception) {
            fragment.mainActivity!!.hideLoading()
            Log.e(FragmentKitab.TAG, e.stackTraceToString())
            fragment.mainActivity!!.ErrorLog("trackdadhefawaid", "error ${e.stackTraceToString()}")
        }
    }
}
