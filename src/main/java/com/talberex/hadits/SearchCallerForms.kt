/*
 * Gives the search screens the accessor forms they call: Java-style getters over Kotlin properties
 * of DataBuku, ListDataProvider and FragmentSearch, and property forms over values stored by
 * UserLocalData. It also gives SearchListAdapter a Filter that filters nothing itself and only
 * hands the typed text to setSearch.
 */
package com.talberex.hadits

import android.widget.Filter

import org.json.JSONObject

// The forms in which the search screens call these classes: Java-style getters of Kotlin
// properties and property forms of Java-style accessors.

// DataBuku.getJudul() is in FragmentKitabBridge.kt.

fun DataBuku.getInitial(): String? = initial

fun DataBuku.getCircle(): Int = circle

fun ListDataProvider.getTitle(): String = title

fun ListDataProvider.getSubtitle(): String = subtitle

fun ListDataProvider.getInitial(): String = initial

fun ListDataProvider.getCircle(): Int = circle

fun ListDataProvider.getObject(): JSONObject = `object`

/** The results page's saved state (totalRow), as saveUserParam stored it. */
val UserLocalData.userParam: JSONObject
    get() = getUserParam()

/** The saved list page ("page"; -1 when none was saved). */
var UserLocalData.pageList: Int
    get() = getIntKeyValue("page")
    set(value) = setPageList(value)

/** The search language chosen on the search screen. */
fun FragmentSearch.getBahasa(): String = bahasa

/** FragmentMain refilters the rows with the typed text: each row then searches that text. */
val SearchListAdapter.filter: Filter
    get() = object : Filter() {
        // Returns empty results on the filter's worker thread; all the work happens in
        // publishResults, which Filter calls on the main thread.
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults()

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A null constraint sets the search to an empty string.
            setSearch(constraint?.toString() ?: "")
        }
    }
