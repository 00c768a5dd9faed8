/*
 * Fills the home page's hadith container once the daily-hadith request answers. A null answer, or
 * a page that is no longer added, changes nothing. Otherwise the container is emptied and each
 * object row goes to FragmentMain.addHaditsPilihan with its index.
 */
package com.talberex.hadits

import org.json.JSONArray

/**
 * Takes the daily hadiths of MainActivity.getListHaditsHarian and lists them on the home page in
 * place of the loading row; addHaditsPilihan shows the first five and records a background for
 * each row in bgContent, so no more rows are passed than bgContent holds.
 */
class ListPilihanCallback(private val fragment: FragmentMain) : CallbackContext() {
    override fun success(value: JSONArray?) {
        val list = value ?: return
        // The home page may have been left before the list arrived.
        if (!fragment.isAdded) return
        fragment.mContainer?.removeAllViews()
        // With 20 rows and five backgrounds, rows 0 to 4 are shown; a row that is not an object is
        // skipped but still uses up its index.
        for (i in 0 until minOf(list.length(), fragment.bgContent.size)) {
            list.optJSONObject(i)?.let { fragment.addHaditsPilihan(it, i) }
        }
    }

    override fun error(value: String?) {
        super.error(value)
        fragment.mainActivity.ErrorLog("Hadits", "hadits pilihan gagal $value")
    }
}
