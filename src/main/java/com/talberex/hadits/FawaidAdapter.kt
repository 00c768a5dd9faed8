/*
 * Shows DataFawaid items as list rows, each with a reference line and the hadith text fetched
 * through the activity. A row's views are inflated once and cached in a ViewHolder kept in the
 * view's tag, so recycled rows skip the findViewById lookups. Each bind picks a gradient drawable
 * id for the position, rerolling at random while it equals the id recorded for the previous
 * position, and stores it in bgContent. The hadith text is set from a coroutine on the main
 * dispatcher, so it can arrive after getView has returned the row.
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
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class FawaidAdapter(context: Context, private val mLayoutRsrc: Int, private val mData: ArrayList<out Any>, private val isPro: Boolean, val activity : MainActivity) : ArrayAdapter<Any>(context, mLayoutRsrc, mData) {

    /**
     * Holds one gradient id per position; the array is replaced in init with one sized to the
     * data.
     */
    private var bgContent= kotlin.IntArray(31)
    private val vi: LayoutInflater
    class ViewHolder {
        var mTgl: TextView? = null
        var mCard: FrameLayout? = null
        var mJudul: TextView? = null
        var mImam: TextView? = null
        var mCover: ImageView? = null
        var carhadis: CardView? = null
        var layoutimam: LinearLayout? = null
    }

    init {
        vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Sized once, so every bound position must stay below the item count at construction.
        bgContent = kotlin.IntArray(this.mData.size)
    }

    override fun getCount(): Int {
        return mData.size
    }

    /**
     * Picks one of the twelve gradient drawables uniformly, using a new Random on each call.
     */
    fun getGradient(): Int {
        val gradient = intArrayOf(
            R.drawable.gradient1,
            R.drawable.gradient2,
            R.drawable.gradient3,
            R.drawable.gradient4,
            R.drawable.gradient5,
            R.drawable.gradient6,
            R.drawable.gradient7,
            R.drawable.gradient8,
            R.drawable.gradient9,
            R.drawable.gradient10,
            R.drawable.gradient11,
            R.drawable.gradient12
        )
        val random = Random()
        val index = random.nextInt(gradient.size)
        return gradient[index]
    }

    @SuppressLint("SetTextI18n")

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView
        if (convertView == null) {
            convertView = vi.inflate(mLayoutRsrc, null)

            holder = ViewHolder()
            holder.mTgl = convertView.findViewById(R.id.mTgl)
            holder.mCard = convertView.findViewById(R.id.mCardContainer)
            holder.mJudul = convertView.findViewById(R.id.mJudul)
            holder.mImam = convertView.findViewById(R.id.mImam)
            holder.mCover = convertView.findViewById(R.id.mCoverArbain)
            convertView.tag = holder
            holder.carhadis = convertView.findViewById(R.id.cardhadis)
            holder.layoutimam = convertView.findViewById(R.id.layoutimamlisthadis)
        } else {
            holder = convertView.tag as ViewHolder
        }

        val fawaid = getItem(position) as DataFawaid
        var gradient = fawaid.bg
        // avoid using the same gradient as the previous item
        if (position > 0) {
            // An unbound previous slot still holds 0, which no resource id equals, so no reroll
            // happens then.
            val lastgradient = bgContent[position - 1]
            // Example: previous slot holds gradient3 and this item's bg is gradient3, so
            // getGradient is called until it returns any of the other eleven; each try succeeds
            // with chance 11/12.
            while (gradient != null && lastgradient == gradient) {
                gradient = getGradient()
            }
        }
        // A null bg skips the loop above and throws here.
        bgContent[position] = gradient!!
        // Visibilities are reset on every bind because a recycled row keeps whatever an earlier
        // item set.
        holder.carhadis?.visibility = View.GONE
        holder.mTgl?.visibility = View.GONE
        holder.mImam?.visibility = View.VISIBLE

        // The PRO and STILL markers get a blank reference; any other imam value is looked up as a
        // book.
        if (fawaid.imam.equals("PRO")) {
            holder.mImam?.text = " "
        } else if (fawaid.imam.equals("STILL")) {
            holder.mImam?.text = " "
        } else {
            val buku = activity.getBuku(fawaid.imam)

            // Reads as the HR string, ". ", the book title, a space and the hadith number; a null
            // from getBuku throws.
            holder.mImam?.text = activity.getString(R.string.HR) + ". " + buku!!.judul + " " + fawaid.noHdt
        }
        CoroutineScope(Dispatchers.Main).launch {
            val text = activity.getHadits(fawaid.imam, fawaid.noHdt)

            holder.mJudul?.text = text
        }
        holder.mCover?.visibility = View.GONE

        return convertView
    }

}
