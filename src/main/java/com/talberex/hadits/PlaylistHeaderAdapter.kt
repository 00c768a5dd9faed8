/*
 * Supplies rows for a list of HaditsItem entries held as Any, and each row shows a title and a
 * cover image loaded with Glide. getCount caps the rows at 2 or 8, depending on fromHome and
 * greetingCategory. getView looks up a cover through getGreetingCover and records each row's
 * gradient in bgContent, so the next row can avoid repeating it. Row views are reused through the
 * ViewHolder stored in each view's tag.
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
import com.bumptech.glide.signature.ObjectKey

import java.util.Random

open class PlaylistHeaderAdapter(
    context: Context,
    private val resource: Int,
    private val list: ArrayList<Any>,
    private val isPro: Boolean,
    private val activity: MainActivity,
    private val greetingCategory: Boolean,
    private val fromHome: Boolean
) : ArrayAdapter<Any>(context, resource, list) {
    /**
     * Caches a row's child views so recycled rows skip findViewById; it is saved in the row's tag.
     */
    class ViewHolder {
        var mCard: FrameLayout? = null
        var mTgl: TextView? = null
        var mImam: TextView? = null
        var mJudul: TextView? = null
        var mCover: ImageView? = null
    }

    private val vi: LayoutInflater
    /**
     * Holds the gradient chosen for each position, which the following position then reads; init
     * resizes it to list.size.
     */
    private var bgContent = IntArray(31)

    init {
        vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        bgContent = IntArray(list.size)
    }

    /**
     * The fixed counts 2 and 8 need the list to hold at least that many items, because with a
     * shorter list getItem in getView throws.
     */
    override fun getCount(): Int {
        return if (fromHome) {
            2
        } else
            if (greetingCategory){
                8
            } else{
                list.size
            }
    }

    /**
     * Picks one of the twelve gradient drawables uniformly at random, making a new Random on each
     * call.
     */
    fun getGradient(): Int {
        val drawables = intArrayOf(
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
            R.drawable.gradient12,
        )
        return drawables[Random().nextInt(drawables.size)]
    }

    /**
     * Maps eight known titles to fixed poster URLs. An empty title yields an empty string, which
     * getView treats as no cover. Any other string comes back unchanged and is loaded as given, so
     * "Ramadan" gives the Ramadan poster while a URL string passes straight through.
     */
    fun getGreetingCover(judul: String): String {
        if (judul == "Idulfitri") {
            return "https://cdn.poster-host.example/poster/ucapan/idulfitri/Artboard1.png"
        }
        if (judul == "Ramadan") {
            return "https://cdn.poster-host.example/poster/ucapan/ramadan/6-id.png"
        }
        if (judul == "Muharam") {
            return "https://cdn.poster-host.example/poster/ucapan/muharam/1-id.jpg"
        }
        if (judul == "Kelahiran") {
            return "https://cdn.poster-host.example/poster/ucapan/kelahiran/1-id.png"
        }
        if (judul == "Pernikahan") {
            return "https://cdn.poster-host.example/poster/ucapan/pernikahan/1-id.png"
        }
        if (judul == "Belasungkawa") {
            return "https://cdn.poster-host.example/poster/ucapan/kematian/1-id.png"
        }
        if (judul == "Kesembuhan") {
            return "https://cdn.poster-host.example/poster/ucapan/kesembuhan/1-id.png"
        }

        if (judul == "Zulhijah") {
            return "https://cdn.poster-host.example/poster/ucapan/zulhijah/1-id.png"
        }
        if (judul.isEmpty()) {
            return ""
        }
        return judul
    }

    override fun getView(
        i: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            // Inflating with a null parent means the layout params on the layout's root are not
            // applied.
            convertView = vi.inflate(resource, null)
            holder = ViewHolder()
            holder.mTgl = convertView.findViewById<View>(R.id.mTgl) as TextView
            holder.mImam = convertView.findViewById<View>(R.id.mImam) as TextView
            holder.mCard = convertView.findViewById<View>(R.id.mCardContainer) as FrameLayout
            holder.mJudul = convertView.findViewById<View>(R.id.mJudul) as TextView
            holder.mCover = convertView.findViewById<View>(R.id.mCoverArbain) as ImageView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // Every item must be a HaditsItem, because any other type makes this cast throw.
        val items = getItem(i) as HaditsItem
        var bg: Int = items.bg
        // keep neighbouring items on different gradients
        if (i > 0) {
            // Relies on getView having run for i - 1 first, or the slot holds 0 or a value from an
            // earlier pass. With pos and bg both gradient3, draws repeat until one of the other
            // eleven comes up, about 12/11 draws on average.
            val pos = bgContent[i - 1]
            while (pos == bg)
                bg = getGradient()
        }
        bgContent[i] = bg
        // Tests text already in the view, which getView never sets, so once hidden the label stays
        // hidden when the row is reused.
        if (holder.mImam!!.text == "kitab") holder.mImam!!.visibility = View.GONE
        holder.mJudul?.text = items.text
        var summ = ""
        summ = items.content
        // An empty content falls back to the title, so the title can select a greeting cover.
        if (summ.isEmpty()) {
            summ = items.text
        }
        val gg = getGreetingCover(summ)
        holder.mCover?.visibility = View.GONE
        holder.mJudul?.visibility = View.VISIBLE
        holder.mCover?.visibility = View.VISIBLE

        activity.applicationContext.let {
            if (gg.isNotEmpty()){
                holder.mCover?.visibility = View.VISIBLE
                // The application context keeps the load independent of the activity lifecycle.
                // The tgl signature becomes part of the cache key, so a new tgl reloads even the
                // same URL.
                Glide.with(activity.applicationContext)
                    .load(gg)
                    .centerCrop()
                    .signature(ObjectKey(items.tgl))
                    .into(holder.mCover!!)
            }
        }

        // Same text check as for mImam, since mTgl is not set here either.
        if (holder.mTgl!!.text == "Lalu") holder.mTgl!!.visibility = View.GONE
        return convertView
    }
}
