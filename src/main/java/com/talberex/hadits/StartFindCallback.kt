/*
 * Handles the JSON response of a hadith search and routes its rows to the search fragment. When
 * rows exist and a first search has at least nine imam and nine derajat entries checked, rows are
 * filtered synchronously with dataSearchFilter. Otherwise filtering goes to filterSearchResponse
 * on a main-thread coroutine. An all-digit query puts the filtered rows into the activity's
 * tmpSearchData instead of the fragment. A response without rows shows the empty state only on
 * page 1.
 */
package com.talberex.hadits

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class StartFindCallback (private val originalSearch: String, private val maxlimit:Ref.IntRef,
                         private val listCheckedImam: MutableSet<*>, private val listCheckedDerajat: MutableSet<*>,
                         private val firstSearch: Boolean, private val firstSearchFilter: Boolean,
                         private val activity: MainActivity, private val limit: Ref.IntRef,
                         private val querynya: String, private val text:Ref.ObjectRef<*>,
                         private val fragment: FragmentPencarian,
): CallbackContext() {
    override fun success(response: JSONObject?) {
        try{
            Log.d("Hadits", "search $originalSearch :")

            // A null response makes !! throw, and the catch below then hides the loader and logs
            // the exception.
            if(!response!!.isNull("rows")){
                Log.d("trackdfilternew", "max ${maxlimit.element}")

                // For example, 9 imams and 10 derajat on a first search take this synchronous
                // path, while 8 imams, or any search that is not first, go to the coroutine.
                if(listCheckedImam.size >= 9 && listCheckedDerajat.size >= 9 && firstSearch){
                    Log.d("trackdfilternew", "2")

                    val data = activity.dataSearchFilter(response.optJSONArray("rows"), limit.element, listCheckedImam, listCheckedDerajat)
                    activity.totalCari = data.length()

                    Log.d("Hadits", "search ketemu ${activity.totalCari} limitnya ${limit.element}")

                    // A query such as "123" appends each filtered row, with an empty addText, to
                    // tmpSearchData and never calls setData, while "12a" takes the else branch.
                    // tmpSearchData must be non-null here.
                    if(originalSearch.matches("^[0-9]+$".toRegex())){

                        Log.d("Hadits", "total 123${data.length()}")

                        for (i in 0 until data.length()) {
                            // The inner val shadows the outer array, so only the row object is
                            // modified and appended.
                            val data = data.optJSONObject(i)
                            data.put("addText", "")
                            activity.tmpSearchData!!.put(data)
                        }

                    }else{

                        // text.element must be a String, or the cast throws and the catch ends the
                        // search.
                        activity.ErrorLog("trackcari", "3 $querynya dan ${(text.element as String)}")

                        // With a selected suggestion, the rows are filtered again with the same
                        // arguments, rather than reusing data.
                        if(activity.selectedSuggestion.length > 0){
                            Log.d("trackcari", "1")
                            fragment.setData(activity.dataSearchFilter(response.optJSONArray("rows"), limit.element, listCheckedImam, listCheckedDerajat), querynya, false)

                        }else{
                            Log.d("trackcari", "2")
                            fragment.setData(data, querynya, false)
                        }

                    }

                }else{
                    if(firstSearchFilter){
                        Log.d("trackdfilternew", "3")
                    }
                    Log.d("trackdfilternew", "1")
                    // The launch returns at once, so hideLoading below runs before
                    // filterSearchResponse finishes.
                    CoroutineScope(Dispatchers.Main).launch {
                        filterSearchResponse(activity, response, limit, listCheckedImam, listCheckedDerajat, originalSearch, querynya, text, fragment)
                    }
                }
            }else{
                // On pages other than 1, a missing rows field leaves the fragment and totalCari
                // untouched. On page 1 the empty row is shown, and non-pro users also get the
                // online prompt.
                if(activity.pageCari == 1){
                    Log.d("Hadits", "Not Found")
                    activity.ErrorLog("trackemptydadhe", "6")
                    fragment.setEmptyRow()
                    if(!activity.isPro()){
                        fragment.appendNeedOnline()
                    }

                    activity.totalCari = 0

                }
            }

            activity.hideLoading()

            Log.d("Hadits", "DOne Search Hadits ")
        }catch (e: Exception){
            // The loader is hidden on the failure path too, so an exception never leaves it
            // showing.
            activity.hideLoading()
            // e.message can be null, in which case the exception's string form is logged.
            Log.d("Hadits", e.message ?: e.toString())
        }



    }
}
