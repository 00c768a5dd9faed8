/*
 * Filters the response rows with the suspending dataSearchFilterCoroutines and stores the row
 * count in totalCari. For an all-digit query it appends each row, with an empty addText, to
 * tmpSearchData. Otherwise it passes the rows to the fragment's setData. When a suggestion is
 * selected, the rows are filtered a second time and that result is shown instead. handle must be
 * called from a coroutine, and exceptions are not caught here.
 */
package com.talberex.hadits

import android.util.Log
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class StartFindResultHandler(private val activity: MainActivity, val resultt: JSONObject, private val limit : Ref.IntRef, private val listCheckedImam : MutableSet<*>, private val listCheckedDerajat : MutableSet<*>,
                             private val originalSearch : String, private val querynya : String, private val text : Ref.ObjectRef<*>, private val fragment : FragmentPencarian) {

    suspend fun handle() {
        val rows = resultt.optJSONArray("rows")

        val data = activity.dataSearchFilterCoroutines(
            rows,
            limit.element,
            listCheckedImam,
            listCheckedDerajat
        )

        activity.totalCari = data.length()

        Log.d("Hadits", "search ketemu " + activity.totalCari + " limitnya " + limit.element)

        if (originalSearch.matches(Regex("^[0-9]+$"))) {
            Log.d("Hadits", "total 123" + data.length())
            // When data has no rows, the range is 0..-1 and the loop does not run.
            for (x in 0..data.length() - 1) {
                val res = data.optJSONObject(x)
                res.put("addText", "")
                activity.tmpSearchData!!.put(res)
            }
        } else {
            // text.element must be a String, or this cast throws out of handle.
            activity.ErrorLog("trackcari", "3 "+querynya+" dan "+(text.element as String))

            // An empty selectedSuggestion shows the first filtered result directly.
            if (activity.selectedSuggestion.length <= 0) {

                Log.d("trackcari", "2")
                fragment.setData(data!!, querynya, false)
            } else {
                Log.d("trackcari", "1")
                val data2 = activity.dataSearchFilterCoroutines(
                    resultt!!.optJSONArray("rows"),
                    limit.element,
                    listCheckedImam,
                    listCheckedDerajat
                )
                fragment.setData(data2!!, querynya, false)
            }
        }
    }
}
