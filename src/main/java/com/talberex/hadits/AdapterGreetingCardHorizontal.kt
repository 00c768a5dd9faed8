/*
 * A RecyclerView adapter that makes one card per JSON category object from the
 * new_list_image_hadis layout. Binding sets the title, loads or hides the cover and sets the tap
 * handler. A tap stores the category name on MainActivity and then switches the page.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.json.JSONArray
import org.json.JSONObject

/**
 * One card per greeting-card category of the greeting header ({kategori, cover}); a tap opens the
 * cards of that category.
 */
class AdapterGreetingCardHorizontal(
    private val activity: MainActivity,
    private val list: JSONArray?
) : RecyclerView.Adapter<AdapterGreetingCardHorizontal.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.new_list_image_hadis, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // onBindViewHolder is only called when getItemCount is above zero, which needs a non-null
        // list, so the !! holds here.
        holder.bind(list!!.optJSONObject(position))
    }

    /**
     * A null list gives zero cards.
     */
    override fun getItemCount(): Int = list?.length() ?: 0

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mJudul: TextView = itemView.findViewById(R.id.mJudul)
        private val mCover: ImageView = itemView.findViewById(R.id.mCoverArbain)

        fun bind(category: JSONObject) {
            val kategori = category.optString("kategori")
            mJudul.text = kategori
            val cover = category.optString("cover")
            // optString returns "" for a missing key, so a category without a cover hides the
            // image. The VISIBLE branch shows it again on a recycled holder that was hidden
            // before.
            if (cover.isEmpty()) {
                mCover.visibility = View.GONE
            } else {
                mCover.visibility = View.VISIBLE
                Glide.with(activity).load(cover).centerCrop().into(mCover)
            }
            itemView.setOnClickListener {
                // The category is set first, so it is already in place when the page changes.
                activity.setMKategoriGreetingCard(kategori)
                activity.setActivePage("galeryGreetingCard")
            }
        }
    }
}
