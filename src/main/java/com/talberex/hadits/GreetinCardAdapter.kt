/*
 * Fills grid cells from a list of image URL strings, loading each with Glide and overlaying a
 * "Pro" block on locked cells. Inflated cells are reused through a ViewHolder kept in the view's
 * tag.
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

class GreetinCardAdapter(context: Context,
                         private val resource: Int,
                         private val list: ArrayList<Any>,
                         private val isPro: Boolean,
                         private val isGrace: Boolean) : ArrayAdapter<Any>(context, resource, list) {
    private val vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * mBlock and mBlockTxt are looked up only for item_poster. With any other layout they stay
     * null, and the ?. calls on them do nothing.
     */
    class ViewHolder{
        lateinit var mPoster : ImageView
        var mBlock: FrameLayout? = null
        var mBlockTxt: TextView? = null
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        lateinit var v : View
        val holder: ViewHolder
        if (view == null) {
            v = vi.inflate(resource, null)
            holder = ViewHolder()
            holder.mPoster = v.findViewById<ImageView>(R.id.mCover)
            if (resource == R.layout.item_poster){
                holder.mBlock = v.findViewById<FrameLayout>(R.id.mBlock)
                holder.mBlockTxt = v.findViewById<TextView>(R.id.mBlockTxt)
            }
            holder.mBlockTxt?.text = "Pro"
            v.tag = holder
        } else {
            v = view
            holder = v.tag as ViewHolder
        }

        // Recycled cells may carry a visible block from a previous position, so it is hidden first
        // and then re-shown only when needed.
        holder.mBlock?.visibility = View.GONE

        var imageurl = getItem(i) as String
        //assign image or block
        if (imageurl == "STILLPRO") {
            holder.mBlock?.visibility = View.VISIBLE
            holder.mBlockTxt?.text = context.getString(R.string.info_tetap_pro)
        }else {
            // Adds the quality=10 query parameter to the URL and center-crops the image into the
            // cover view.
            var builder = Glide.with(context)
                    .load("$imageurl?quality=10")
                    .centerCrop()
            builder.into(holder.mPoster)

        }
        // Cells at index 2 and above are locked unless isPro or isGrace is set. For a free user,
        // i=1 stays open while i=2 gets the block.
        if (i >= 2 && !isPro && !isGrace){
            holder.mBlock?.visibility = View.VISIBLE
        }
        return v
    }
}
