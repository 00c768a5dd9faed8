/*
 * A RecyclerView adapter that makes one card per playlist object from the shared
 * new_list_image_hadis layout. The cover file name is appended to a fixed cover address and loaded
 * with Glide. A tap puts the playlist's title, id and a small {id, cat} object on MainActivity
 * before switching the page.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import org.json.JSONArray
import org.json.JSONObject

/**
 * One card per playlist of the playlist header ({id, playlist, playlist_cover, cover_version});
 * a tap opens that playlist's hadiths.
 */
class AdapterPlaylistHorizontal(
    private val activity: MainActivity,
    private val list: JSONArray?
) : RecyclerView.Adapter<AdapterPlaylistHorizontal.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.new_list_image_hadis, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount is above zero only for a non-null list, so the !! is reached only with a
        // list.
        holder.bind(list!!.optJSONObject(position))
    }

    override fun getItemCount(): Int = list?.length() ?: 0

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mJudul: TextView = itemView.findViewById(R.id.mJudul)
        private val mCover: ImageView = itemView.findViewById(R.id.mCoverArbain)

        fun bind(playlist: JSONObject) {
            mJudul.text = playlist.optString("playlist")
            val cover = playlist.optString("playlist_cover")
            // A missing playlist_cover reads as "" and hides the image. The VISIBLE branch
            // restores it on a recycled holder.
            if (cover.isEmpty()) {
                mCover.visibility = View.GONE
            } else {
                mCover.visibility = View.VISIBLE
                Glide.with(activity)
                    .load("https://cdn.covers.example/cover/playlist/$cover")
                    .centerCrop()
                    .signature(ObjectKey(playlist.optString("cover_version")))
                    .into(mCover)
            }
            itemView.setOnClickListener {
                // The selected object holds the id and puts the playlist name under "cat". A
                // missing id reads as 0.
                val selected = JSONObject()
                selected.put("id", playlist.optInt("id"))
                selected.put("cat", playlist.optString("playlist"))
                activity.setTitleThematic(playlist.optString("playlist"))
                activity.setSelectedlaylistId(playlist.optInt("id"))
                activity.setSelectedListPlaylist(selected)
                // All the playlist state is set before the page switch, so the playlist page finds
                // it in place.
                activity.setActivePage("galeryplaylistnew")
            }
        }
    }
}
