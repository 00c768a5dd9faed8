/*
 * Binds every HaditsItem in the list to a card view, whatever isPro is, and reuses rows through a
 * ViewHolder kept in the view tag. For each row getView sets card visibility from src and records
 * a background that differs from the one stored for the previous position. It then loads the
 * content image with Glide, keyed by tgl, and builds a book label through activity.getBuku,
 * coloured by the book title. The relative-time text comes from toDate followed by
 * activity.getTimeAgo. The adapter depends on MainActivity for the book lookup, the time
 * formatting and the logging.
 */
package com.talberex.hadits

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
import com.bumptech.glide.signature.ObjectKey

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

class GaleryHaditsAdapter(
    context: Context,
        private var resource: Int,
        private var list: ArrayList<HaditsItem>,
        private var isPro: Boolean,
        private var activity: MainActivity
) : ArrayAdapter<HaditsItem>(context, resource, list) {
    /**
     * The inflater is fetched once and used for every newly created row.
     */
    private var vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var bgContent = IntArray(31)

    init {
        // bgContent is indexed by position, so it must cover every row that getView receives.
        bgContent = IntArray(list.size)
    }

    override fun getCount(): Int {
        // Every row is shown; unlike the Arbain adapter, there is no free-mode limit here.
        return list!!.size
    }

    val gradient: Int
        get() {
            // Each read picks one of twelve gradient drawables with equal chance, using a new
            // Random every time.
            val b = intArrayOf(R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4, R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8, R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12)
            val rand = Random()
            return b[rand.nextInt(b.size)]
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view = convertView
        val viewHolder: ViewHolder
        if (view == null) {
            view = vi.inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.mTgl = view.findViewById(R.id.mTgl)
            viewHolder.mCard = view.findViewById(R.id.mCardContainer)
            viewHolder.mJudul = view.findViewById(R.id.mJudul)
            viewHolder.mImam = view.findViewById(R.id.mImam)
            viewHolder.mCover = view.findViewById(R.id.mCoverArbain)
            view.tag = viewHolder
            // These lookups come after the tag is set, which is fine because the tag holds the
            // same holder object.
            viewHolder.carhadis=view.findViewById(R.id.cardhadis)
            viewHolder.layoutimam=view.findViewById(R.id.layoutimamlisthadis)
        } else {
            viewHolder = checkNotNull(view.tag) as ViewHolder
        }
        var item: HaditsItem = checkNotNull(getItem(position))
        var b = item.bg

        if(item.src!!.isEmpty()){
            // The card is hidden here and shown again below when a recycled view gets a row with
            // a src.
            viewHolder.carhadis!!.visibility=View.GONE
        }else{
            // Further down, mCover is set GONE again, so this image stays visible only when
            // content is non-empty, and in that case the content load replaces it in the same
            // ImageView.
            viewHolder.carhadis!!.visibility=View.VISIBLE
            viewHolder.mCover?.visibility=View.VISIBLE
            Glide.with(context).load(item.src + "?quality=10&crop=1080,1080").into(viewHolder.mCover!!)
        }
        // Keep neighbouring rows from sharing the same gradient
        if (position > 0) {
            val prev = bgContent[position - 1]
            while (prev == b) {
                b = gradient
            }
        }
        bgContent[position] = b
        // content must be non-null, or the assertion throws.
        val mCont: String = item.content!!

        viewHolder.mCover?.visibility = View.GONE
        viewHolder.mJudul?.visibility = View.VISIBLE
        if (mCont.isNotEmpty()) {
            viewHolder.mCover?.visibility = View.VISIBLE
            val contextWrapper = activity.applicationContext
            // ObjectKey(item.tgl) makes Glide treat the same URL with a new tgl as a separate
            // cache entry, so the image reloads. The application context ties the request to the
            // app's lifecycle rather than the activity's.
            Glide.with(contextWrapper).load(mCont).centerCrop().signature(ObjectKey(item.tgl)).into(viewHolder.mCover!!)
        }
        viewHolder.layoutimam!!.visibility=View.VISIBLE
        // "PRO" or an empty imam hides the whole imam layout, while "STILL" keeps the layout
        // visible with a blank label.
        if (item.imam=="PRO"||item.imam==""||item.imam.isEmpty()){
            viewHolder.mImam?.text=" "
            viewHolder.layoutimam!!.visibility=View.GONE
        }else if(item.imam=="STILL"){
            viewHolder.mImam?.text=" "
        }
        else{
            // getBuku must return a book for every imam that reaches this branch; a null result
            // throws at the assertion. For title Muslim and no 12, the label ends in ". Muslim 12"
            // after the HR string.
            val buku: DataBuku? = activity.getBuku(item.imam!!)
            viewHolder.mImam?.text = this.activity.getString(R.string.HR) + ". " + buku!!.judul+" "+ item.no
            // Titles not in this chain get no colour call, so a recycled row keeps the colours it
            // last had.
            if (buku!!.judul == "Muslim") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_muslim))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_muslim_light))
            } else if (buku.judul == "Bukhari") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_bukhari))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_bukhari_light))

            } else if (buku.judul == "Abu Daud") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_abu_daud))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_abu_daud_light))

            } else if (buku.judul == "Tirmidzi") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_tirmidzi))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_tirmidzi_light))

            } else if (buku.judul == "Nasa'i") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_nasai))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_nasai_light))

            } else if (buku.judul == "Ibnu Majah") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_ibnu_majah))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_ibnu_majah_light))

            } else if (buku.judul == "Malik") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_muwatha_malik))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_muwatha_malik_light))

            } else if (buku.judul == "Ahmad") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_musnad_ahmad))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_musnad_ahmad_light))

            } else if (buku.judul == "Darimi") {
                viewHolder.mImam!!.setTextColor(context.resources.getColor(R.color.eh_accent_darimi))
                viewHolder.mImam!!.setBackgroundColor(context.resources.getColor(R.color.eh_accent_darimi_light))

            }


        }
        viewHolder.mJudul?.text = item.text
        if (viewHolder.mTgl?.text == "Lalu") {
            viewHolder.mTgl?.visibility = View.GONE
        }

        // This logs the row's tgl through activity.ErrorLog on every bind.
        activity.ErrorLog("heidisini", (list as ArrayList<HaditsItem>)[position].tgl)
        // When tgl is empty, mTgl keeps the visibility and text left from its previous use.
        if (item.tgl.length > 0) {
            viewHolder.mTgl?.visibility = View.VISIBLE
            viewHolder.mTgl?.text = activity.getTimeAgo(toDate(item.tgl))
        }
        return view
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and time zone. On a ParseException it
     * prints the stack trace and returns the current time, so getTimeAgo receives "now".
     */
    fun toDate(date: String): Date {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return try {
            format.parse(date).also { it.time }
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    /**
     * One holder is created per inflated view, and its nullable fields are filled by the id
     * lookups in getView.
     */
    class ViewHolder {
        var mCard: FrameLayout? = null
        var layoutimam: LinearLayout? = null
        var mTgl: TextView? = null
        var mImam: TextView? = null
        var carhadis: CardView? = null
        var mJudul: TextView? = null
        var mCover: ImageView? = null
    }
}
