/*
 * Binds each HaditsItem to a card view for an adapter-backed list, and reuses inflated rows
 * through a ViewHolder stored in the view's tag. When isPro is false, the adapter reports only six
 * rows, and position 5 is drawn as a placeholder item that carries the shuffle label and a random
 * gradient. randomize() reorders the same list object the ArrayAdapter reads from. The row label
 * is an English ordinal when locale is "en" and "Hadits ke-" plus the number otherwise.
 */
package com.talberex.hadits

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide

import java.util.Collections
import java.util.Random

class GaleryArbainAdapter(
        var mainActivity: MainActivity,
        private var resource: Int,
        private var list: ArrayList<HaditsItem>,
        private var isPro: Boolean,
        private var locale: String,
        var galeryArbain: GaleryArbain
) : ArrayAdapter<HaditsItem>(mainActivity, resource, list) {
    /**
     * The inflater is fetched once from the activity and used for every newly created row.
     */
    private var vi: LayoutInflater = mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var bgContent = IntArray(31)

    init {
        // The array is sized to the list at construction, so every position passed to getView must
        // stay below that size.
        bgContent = IntArray(list.size)
    }

    override fun getCount(): Int {
        // Free mode always reports six rows whatever the list length, and the last of them is the
        // placeholder.
        return if (!isPro) 6 else list!!.size
    }

    fun randomize() {
        // This shuffles the backing list in place, so the new order appears once the adapter
        // redraws.
        Collections.shuffle(list)
    }

    /**
     * Each read builds a new Random and picks one of the twelve gradient drawables with equal
     * chance.
     */
    val gradient: Int
        get() {
            val b = intArrayOf(R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4, R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8, R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12)
            val rand = Random()
            return b[rand.nextInt(b.size)]
        }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view =convertView
        val viewHolder: ViewHolder
        if (view == null) {
            view = vi.inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.mTgl = view.findViewById(R.id.mTgl)
            viewHolder.mCard = view.findViewById(R.id.mCardContainer)
            viewHolder.carhadis = view.findViewById(R.id.cardhadis)
            viewHolder.layoutmimam = view.findViewById(R.id.layoutimamlisthadis)
            viewHolder.mJudul = view.findViewById(R.id.mJudul)
            viewHolder.mImam = view.findViewById(R.id.mImam)
            viewHolder.mCover = view.findViewById(R.id.mCoverArbain)
            view.tag = viewHolder
        } else {
            // A recycled view carries the holder that was attached when it was first inflated.
            viewHolder = checkNotNull(view.tag) as ViewHolder
        }
        // getItem runs before the placeholder check, so the list must hold a row at position 5
        // even in free mode.
        var item: HaditsItem = checkNotNull(getItem(position))
        // In the free version the sixth card is replaced by a shuffle placeholder
        if (!isPro && position == 5) {

            viewHolder.mTgl!!.visibility = View.GONE
            viewHolder.carhadis!!.visibility = View.GONE
            viewHolder.layoutmimam!!.visibility = View.GONE
            viewHolder.mJudul!!.visibility = View.GONE

            // The placeholder uses the shuffle string for both text fields and a gradient chosen
            // at random on every bind, and the label branch below blanks the label when imam is
            // "PRO".
            item = HaditsItem(
                    "PRO", 0, "",
                    context.getString(R.string.shuffle_hadits), context.getString(R.string.shuffle_hadits), "", gradient
            )
        } else {
            // These views are made visible again because a recycled row may last have shown the
            // placeholder.
            viewHolder.carhadis!!.visibility = View.VISIBLE
            viewHolder.layoutmimam!!.visibility = View.VISIBLE
            viewHolder.mJudul!!.visibility = View.VISIBLE
        }
        val b = item.bg
        bgContent[position] = b
        if (item.imam == "PRO") {
            viewHolder.mImam?.text = " "
        } else {
            var mNumber = ""
            if (locale == "en") {
                val suffix: String =

                if (item.no == 1 || item.no % 10 == 1 ) {
                    if (item.no != 11 ) {
                        "st"
                    } else {
                        "th"
                    }
                } else if (item.no == 2 || item.no == 22) {
                    "nd"
                } else {
                    "th"
                }
                mNumber = item.no.toString() + " " + suffix+" "+ context.getString(R.string.hadits)

            } else {
                mNumber = "Hadits ke-" + item.no
            }

            viewHolder.mImam?.text = mNumber
        }
        viewHolder.mJudul?.text = item.text
        // The cover is hidden first so that a recycled row with an empty src does not keep the
        // previous image.
        viewHolder.mCover?.visibility = View.GONE
        if (item.src!!.isNotEmpty()) {
            viewHolder.mCover?.visibility = View.VISIBLE
            // src must be non-null, and the quality and crop query is added to every cover URL.
            Glide.with(context).load(item.src + "?quality=10&crop=1080,1080").into(viewHolder.mCover!!)
        }

        // The adapter never sets mTgl's text, so this compares whatever text the layout supplies.
        if (viewHolder.mTgl?.text == "Lalu") {
            viewHolder.mTgl?.visibility = View.GONE
        }

        return view
    }

    class ViewHolder {
        var mCard: FrameLayout? = null
        var mTgl: TextView? = null
        var mImam: TextView? = null
        var layoutmimam: LinearLayout? = null
        var mJudul: TextView? = null
        var mCover: ImageView? = null
        var carhadis: CardView? = null
    }
}
