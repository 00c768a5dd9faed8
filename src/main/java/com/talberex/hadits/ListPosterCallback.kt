/*
 * Turns the poster JSON array into the home page's poster grid. The list is kept on FragmentMain
 * with posterLoad set, and a PosterCardAdapter is built from getDataPoster's items with nulls
 * dropped. The click listener reads the tapped poster back from the grid. Only then is the loading
 * card swapped for the grid.
 */
package com.talberex.hadits

import android.view.View
import android.widget.AdapterView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes the poster list of MainActivity.getListPoster and shows the home page's poster cards:
 * getDataPoster keeps the first two, the loading row is hidden, and a tap opens the poster.
 */
class ListPosterCallback(private val fragment: FragmentMain) : CallbackContext() {
    override fun success(value: JSONArray?) {
        val list = value ?: return
        // The home page may have been left before the list arrived.
        if (!fragment.isAdded) return
        val activity = fragment.mainActivity
        fragment.mListPoster = list
        fragment.posterLoad = true
        // isPro and isOnGrace are read once here, so the cards keep the status from the moment the
        // list arrived.
        fragment.gridViewAdapterposter = PosterCardAdapter(
            activity, R.layout.item_posterv2, ArrayList<Any>(fragment.getDataPoster(list).filterNotNull()),
            activity.isPro, activity.isOnGrace
        )
        fragment.gridViewposter?.adapter = fragment.gridViewAdapterposter
        fragment.gridViewposter?.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val poster = parent.getItemAtPosition(position) as JSONObject
            activity.logger("c_poster_home", "click")
            activity.showPoster2("home", poster.optString("url"), poster.optString("url_cf"), poster.optString("imam"), poster.optString("no"))
        }
        fragment.mPosterLoadingCard?.visibility = View.GONE
        fragment.gridViewposter?.visibility = View.VISIBLE
    }

    override fun error(value: String?) {
        super.error(value)
        fragment.mainActivity.ErrorLog("POSTER", "gagal $value")
    }
}
