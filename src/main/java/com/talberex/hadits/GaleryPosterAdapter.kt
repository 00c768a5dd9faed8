/*
 * Shows JSON poster entries as cover images in a recycled row layout, loading each one with Glide
 * from the entry's url. Each row has a blocking overlay whose visibility is reset on every bind
 * and then turned on for locked positions, based on the isPro and isGrace flags given at
 * construction.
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

open class GaleryPosterAdapter
    (context: Context, private val resource: Int, private val list: ArrayList<Any>, private val isPro: Boolean, private val isGrace: Boolean) :
        ArrayAdapter<Any>(context, resource, list) {
    private val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val ctx = context

    // Holds the three child views of an inflated row so that rebinding a recycled row skips
    // findViewById.
    class ViewHolder {
        var mPoster: ImageView? = null
        var mBlock: FrameLayout? = null
        var mBlockTxt: TextView? = null
    }

    override fun getCount(): Int = list.size

    override fun getView(position: Int, convertV: View?, parent: ViewGroup): View {
        var view: View ?= convertV
        val holder: ViewHolder?

        if (view == null) {
            view = vi.inflate(resource, null)
            holder = ViewHolder()
            holder.mPoster = view!!.findViewById<ImageView>(R.id.mCover) as ImageView
            holder.mBlock = view.findViewById<FrameLayout>(R.id.mBlock) as FrameLayout
            holder.mBlockTxt = view.findViewById<TextView>(R.id.mBlockTxt) as TextView
            holder.mBlockTxt?.text = "PRO"
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        // A recycled row may still show the overlay from an earlier position, so it is hidden
        // first and shown again below only when needed.
        holder.mBlock?.visibility = View.GONE

        val json = getItem(position) as JSONObject
        if (json.equals("STILLPRO")) {
            holder.mBlock?.visibility = View.VISIBLE
            holder.mBlockTxt?.text = ctx.getString(R.string.info_tetap_pro)
        } else {
            // The query string appended to the url carries quality=10 and a crop of 1080,1080, and
            // centerCrop then fits the image to the ImageView.
            Glide.with(context)
                    .load(json.optString("url") + "?quality=10&crop=1080,1080")
                    .centerCrop()
                    .into(holder.mPoster!!)
        }

        // For a user who is neither pro nor in grace, positions 0 and 1 stay open and every poster
        // from position 2 onward is covered. If either flag is true, no position is covered by
        // this check.
        if (position >= 2 && !isPro && !isGrace) {
            holder.mBlock?.visibility = View.VISIBLE
        }

        return view
    }
}
