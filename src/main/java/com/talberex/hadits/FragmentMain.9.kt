package com.talberex.hadits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each array slot holds the gradient resource chosen for the row at that index, so neighbouring
 * rows can be compared. Last-read counters must stay within 0..30.
 */
class FragmentMain : Fragment() {
    private val bgLastReadContent = IntArray(31)
    /**
     * Arbain indices must stay within 0..42, or the writes below throw
     * ArrayIndexOutOfBoundsException.
     */
    private val bgArbain = IntArray(43)
    private var listArbain: ArrayList<HaditsItem>? = null
    private var mLastReadContainer: LinearLayout? = null
    private var mArbainContainer: LinearLayout? = null
    var mainActivity: MainActivity? = null
    var mBottomDialogArbain: BottomSheetDialog? = null
        private set
    lateinit var mNext: LinearLayout
    private var mSelectedPodcast: HaditsItem? = null

    /**
     * Builds one podcast row and appends it to mPLContainer. The row's click either plays the item
     * or opens the purchase page.
     */
    fun addPostcastItem(haditsItem: HaditsItem, hadits: JSONArray, mPLContainer: LinearLayout) {
        var img_url = ""
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_podcast_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlistpodcast)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        val coverarbain = rowView.findViewById<ImageView>(R.id.mCoverArbain)
        mJudul.text = haditsItem.text
        // PRO, AUDIO and blank imam values have no book to look up, so the label stays empty. Any
        // other value must resolve through getBuku, or the !! below throws.
        if ((haditsItem.imam != "PRO") && (haditsItem.imam != "AUDIO") && (haditsItem.imam != "")) {
            val buku = mainActivity!!.getBuku(haditsItem.imam)
            val hr = getString(R.string.HR)
            mImam.text = hr + ". " + buku!!.judul + " " + haditsItem.no
        } else {
            mImam.text = ""
        }
        val keyword = mJudul.text.toString().replace(" ", "-")
        img_url = haditsItem.content
        if (haditsItem.content.length != 0) {
            img_url = "https://cdn.media-host.example/cover/podcast/" + haditsItem.content
            coverarbain.visibility = View.VISIBLE
            // Keying the cache on tgl makes Glide fetch the cover again when the item's date
            // changes, even if the file name stays the same.
            Glide.with(mainActivity!!.getApplicationContext()).load(img_url).centerCrop().signature(ObjectKey(haditsItem.tgl)).into(coverarbain)
        }
        val finalImg_url = img_url
        val extra = JSONObject()
        extra.put("imam", haditsItem.imam)
        extra.put("no_hadits", haditsItem.no)
        extra.put("judul", mJudul.text)
        extra.put("bg", haditsItem.bg)
        mainActivity!!.ErrorLog("imgpodcast", "text " + haditsItem.text + ", src " + haditsItem.src)
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        listLayout.setOnClickListener {
            // Items without a playable source lead to the purchase page
            if ((haditsItem.src == null) || (haditsItem.src.isBlank())
                    || (haditsItem.src.isNullOrEmpty()) || (haditsItem.src == "null") || (haditsItem.src == "")
            ) {
                // Any missing or blank src, including the literal text "null", counts as not
                // playable.
                mainActivity!!.setActivePage("purchase")
            } else {
                mSelectedPodcast = haditsItem
                // The lookup key is recorded here, before playback starts, so later code can tell
                // which item was tapped.
                val mp3cdn = "https://cdn.media-host.example/audio/playlist/" + haditsItem.src
                playMp3(mp3cdn, hadits, haditsItem.text, finalImg_url)
            }
        }
        mPLContainer.addView(rowView)
    }

    /**
     * counter is the row's position in the last-read list. A slot is recorded for every counter,
     * but only counters 0 and 1 are added to the screen.
     */
    fun addLastRead(imam: String, no: Int, tgl: String, counter: Int) {
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlisthadis)
        val cardhadis = rowView.findViewById<CardView>(R.id.cardhadis)
        val mTgl = rowView.findViewById<TextView>(R.id.mTgl)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        val buku = mainActivity!!.getBuku(imam)
        val hr = getString(R.string.HR)
        mImam.text = hr + ". " + buku!!.judul + " " + no
        ceknamebuk(buku.judul.toString(), mImam)
        // Pick a gradient different from the previous row's
        var bgcard = getGradient()
        if (counter > 0) {
            // This loop ends only if getGradient can return more than one value. With a single
            // possible gradient it never exits.
            while (bgLastReadContent[counter - 1] == bgcard) {
                bgcard = getGradient()
            }
        }
        val extra = JSONObject()
        // An empty tgl hides the time-ago label and leaves tgl out of extra.
        if (tgl.length > 0) {
            mTgl.setVisibility(LinearLayout.VISIBLE)
            mTgl.text = mainActivity!!.getTimeAgo(toDate(tgl))
            extra.put("tgl", tgl)
        } else {
            mTgl.setVisibility(LinearLayout.GONE)
        }
        extra.put("imam", imam)
        extra.put("no_hadits", no)
        extra.put("bg", bgcard)
        // The title is filled in later on the main thread, so mJudul may briefly show the layout's
        // default text.
        CoroutineScope(Dispatchers.Main).launch {
            addLastReadTask(mJudul, this@FragmentMain, imam, no, extra)
        }
        // Stored after the pick so the next counter compares against this row.
        bgLastReadContent[counter] = bgcard
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        listLayout.setOnClickListener {
            mainActivity!!.logger("c_last_read_home", "click")
            mainActivity!!.setOpenFrom("terakhir dibaca")
            mainActivity!!.setImam(imam)
            mainActivity!!.noHadits = no
            mainActivity!!.setActivePage("kitab")
        }
        cardhadis.visibility = View.GONE
        // Rows for counter 2 and above are built and coloured but never shown.
        if (counter < 2) {
            mLastReadContainer?.addView(rowView)
        }
    }

    /**
     * Placeholder row shown when there is no last-read history. Its click only explains the
     * feature.
     */
    fun addLastReadEmpty(counter: Int) {
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlisthadis)
        val layoutimamlisthadis = rowView.findViewById<LinearLayout>(R.id.layoutimamlisthadis)
        val cardhadis = rowView.findViewById<CardView>(R.id.cardhadis)
        val mTgl = rowView.findViewById<TextView>(R.id.mTgl)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        mJudul.text = getString(R.string.belum_ada_data)
        mImam.text = ""
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        var bgcard = getGradient()
        if (counter > 0) {
            while (bgLastReadContent[counter - 1] == bgcard) {
                bgcard = getGradient()
            }
        }
        bgLastReadContent[counter] = bgcard
        cardContainer.setBackgroundResource(bgcard)
        cardhadis.visibility = View.GONE
        mTgl.visibility = View.GONE
        layoutimamlisthadis.visibility = View.GONE
        mLastReadContainer?.addView(rowView)
        listLayout.setOnClickListener {
            mainActivity!!.showMessage(
                getString(R.string.last_read),
                getString(R.string.last_read_info)
            )
        }
    }

    /**
     * Maps each JSON object's no, img_url and judul into a HaditsItem. The imam and date fields
     * are left empty.
     */
    fun getData(list: JSONArray): ArrayList<HaditsItem> {
        var bgcard: Int
        val listHadis = ArrayList<HaditsItem>()
        for (i in 0 until list.length()) {
            bgcard = getGradient()
            if (i > 0) {
                while (bgArbain[i] == bgcard) {
                    bgcard = getGradient()
                }
            }
            bgArbain[i] = bgcard
            // A non-object entry makes optJSONObject return null, and the next line then throws.
            val objCol = list.optJSONObject(i)
            val hadis_ke = objCol.optInt("no")
            val url = objCol.optString("img_url")
            val judul = objCol.optString("judul")
            val dateTime = ""
            listHadis.add(HaditsItem("", hadis_ke, url, judul, "", dateTime, getGradient()))
        }
        return listHadis
    }

    /**
     * Shuffles listArbain in place and returns that same list. listArbain must already be set.
     */
    fun randomize(): ArrayList<HaditsItem> {
        Collections.shuffle(listArbain)
        return listArbain!!
    }

    /**
     * index is the row's position in the arbain list. Only indices 0..4 are added to the screen,
     * but the gradient slot is recorded for every index.
     */
    fun addArbain(judul: String, nomor: Int, hadits: JSONArray, index: Int, img: String) {
        var judul = judul
        var nomor = nomor
        var url = img
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlisthadis)
        val mTgl = rowView.findViewById<TextView>(R.id.mTgl)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        val coverarbain = rowView.findViewById<ImageView>(R.id.mCoverArbain)
        mJudul.text = judul
        val mHadits = if (mainActivity!!.currentLocale == "en") {
            val suffix = when {
                nomor == 11 -> "th"
                // The check on 11 comes first so 11 reads "11th", while 1, 21, 31 and 41 read
                // "st". 2 and 22 read "nd"; every other number reads "th", for example 12 gives
                // "12th".
                nomor == 1 || nomor % 10 == 1 -> "st"
                nomor == 2 || nomor == 22 -> "nd"
                else -> "th"
            }
            nomor.toString() + suffix + " " + getString(R.string.hadits)
        } else {
            "Hadits ke-$nomor"
        }
        mImam.text = mHadits

        coverarbain.visibility = View.GONE
        mJudul.visibility = View.VISIBLE
        mImam.visibility = View.VISIBLE
        if (img.length != 0) {
            coverarbain.visibility = View.VISIBLE
            // Requests a small, square 1080×1080 crop of the cover. With img "a.jpg" this gives
            // "a.jpg?quality=10&crop=1080,1080".
            url = "$img?quality=10&crop=1080,1080"
            Glide.with(mainActivity!!.getApplicationContext()).load(url).centerCrop().into(coverarbain)
        }
        // Pick a gradient different from the previous row's
        var bgcard = getGradient()
        if (index > 0) {
            while (bgArbain[index - 1] == bgcard) {
                bgcard = getGradient()
            }
        }
        bgArbain[index] = bgcard
        mTgl.visibility = View.GONE
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        val finalNomor = nomor
        val finalJudul = judul
        // The listener captures the values the row was built with, so a later change to the
        // variables does not affect it.
        listLayout.setOnClickListener { popupArbain(hadits, finalJudul, finalNomor) }
        if (index < 5) {
            mArbainContainer?.addView(rowView)
        }
    }
}
