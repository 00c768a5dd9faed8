/*
 * Binds each JSON object of a playlist array to a PlaylistViewHolder, turning it into a
 * PlaylistModel first. The inflater is taken from the RecyclerView on attach and dropped on
 * detach, so view holders can only be created while the adapter is attached. Every bind reads item
 * i directly from the array.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray

class PlaylistAdapter(
    private val list: JSONArray?,
    private val activity: MainActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mInflater: LayoutInflater? = null
    private var imam = ""

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mInflater = LayoutInflater.from(recyclerView.context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        mInflater = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = list!!.optJSONObject(i)
        val imam = item.optString("imam")
        var no_hadits = item.optInt("no_hadits")
        var seek = item.optInt("detik_mulai")
        val ple: PlaylistModel = if (imam != "Ad-Daruquthni"  && imam != "Al Hujjah"){
            val book = activity.getBuku(imam)
            val judul = item.optString("judul")
            val konten = item.optString("content")
            var content = konten.replace("- http","\n\nhttp")
            PlaylistModel(judul,content,imam,no_hadits,seek)
        } else{
            val judul = "${activity.getString(R.string.HR)}. $imam ${item.optString("no_hadits")}"
            val konten = item.optString("content")
            PlaylistModel(judul,konten,imam,no_hadits,0)
        }
        (holder as PlaylistViewHolder).bind(ple)
    }

    override fun getItemCount(): Int {
        // The list must be non-null, and its length is the item count.
        return list!!.length()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        // Needs mInflater from onAttachedToRecyclerView; before attach or after detach the
        // non-null assertion throws.
        val v = PlaylistViewHolder(mInflater!!, parent)
        val metrics = activity.getResources().getDisplayMetrics()
        val screenWidth = metrics.widthPixels
        return v
    }
}
