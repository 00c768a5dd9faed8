/*
 * Backs a grid or list of poster thumbnails from JSON objects that carry a "url", reusing row
 * views through a ViewHolder stored in each view's tag. Glide loads each thumbnail,
 * centre-cropped, into the cover image. In the item_poster layout a "Pro" block can cover an item,
 * and it covers every item from position 2 onward when the user is neither pro nor in grace.
 */
package com.talberex.hadits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import org.json.JSONObject

open class PosterCardAdapter(context: Context, private val resource: Int, private val list: ArrayList<Any>, private val isPro: Boolean, private val isGrace : Boolean) : ArrayAdapter<Any>(context, resource, list) {

    class ViewHolder {
        var mPoster: ImageView? = null
        var mBlock : FrameLayout? = null
        var mBlockTxt : TextView? = null
    }

    /**
     * Inflater is fetched once and used for every new row.
     */
    private val vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, oldview: View?, parent: ViewGroup): View {
        val v: View
        val holder: ViewHolder
        if (oldview == null) {
            // We need to create a new view then
            v = vi.inflate(resource, null)
            holder = ViewHolder()

            holder.mPoster = v.findViewById(R.id.mCover)
            // Only item_poster has the block views, so with other layouts they stay null and the
            // ?. calls below do nothing.
            if (resource == R.layout.item_poster ){
                holder.mBlock = v.findViewById(R.id.mBlock)
                holder.mBlockTxt   = v.findViewById(R.id.mBlockTxt)
            }
            holder.mBlockTxt?.text = "Pro"
            v.tag = holder
        } else {
            // Otherwise we can reuse the already existing view.
            v  = oldview
            holder = oldview.tag as ViewHolder
        }
        // Reset first, because a recycled view may still show the block from the position it held
        // before.
        holder.mBlock?.visibility = View.GONE
        val rowItem = getItem(position) as JSONObject

        if (rowItem.equals("STILLPRO")){
            holder.mBlock?.visibility = View.VISIBLE
            holder.mBlockTxt?.text = context.getString(R.string.info_tetap_pro)
        }else {
            // The URL gets "?quality=10" appended before loading, and centerCrop fills the image
            // view by cropping.
            val thumbRequest = Glide.with(context).load(rowItem.optString("url") + "?quality=10").centerCrop()
            thumbRequest.into(holder.mPoster!!)
        }
        // Positions 0 and 1 stay open, so with isPro and isGrace both false items 2, 3, … are
        // covered.
        if (position >= 2 && !isPro && !isGrace){
            holder.mBlock?.visibility = View.VISIBLE
        }
        return v
    }
}
