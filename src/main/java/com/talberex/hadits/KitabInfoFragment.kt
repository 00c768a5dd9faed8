/*
 * Shows the hadith book that MainActivity currently has selected: its title, hadith count, imam
 * name, cover, description and up to two fawaid rows. The current imam key and all navigation
 * state live in the host activity; clicks set fields such as noHadits and then call setActivePage
 * with a page key. Fawaid arrive through loadFawaid with a CallbackContext, whose success clears
 * the container and calls addFawaid, which builds rows with addFawaidItem. Each row's click packs
 * imam, number and fawaid into a JSONObject and hands it to a second callback, which writes that
 * state back to the activity. onResume and onHiddenChanged both reset the action bar title to the
 * book name.
 */
package com.talberex.hadits

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Random

/**
 * Every method casts activity to MainActivity, so the fragment must be attached to that activity;
 * the cast throws if activity is null or of another type.
 */
class KitabInfoFragment : Fragment() {
    /**
     * Copied from the "param1" and "param2" argument keys in onCreate.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var mMore: TextView? = null
    /**
     * viewFawaid is hidden when no fawaid arrive, and fHeight switches to wrap content when
     * exactly one arrives.
     */
    private var viewFawaid: LinearLayout? = null
    private var fHeight: LinearLayout? = null
    /**
     * Assigned in onCreateView, so it is null before the view exists; the load callback and
     * addFawaid both dereference it with !!.
     */
    var mFawaidContainer: LinearLayout? = null
        private set



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

    }

    /**
     * Fills static book details right away, and fills the fawaid section whenever the loadFawaid
     * callback fires.
     */
    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_kitab_info, container, false)
        // getBuku can return null, so the title and count are only set for a known book.
        var buku = (activity as MainActivity).getBuku((activity as MainActivity).imam)
        (activity as MainActivity).logger("v_halaman_detail_kitab_hadits","view")
        // Without this, onPrepareOptionsMenu is not called for this fragment and its menu items
        // stay visible.
        setHasOptionsMenu(true)
        val cover =  view.findViewById<ImageView>(R.id.mCover)
        val imam = (activity as MainActivity).imam
        val mTitle = view.findViewById<TextView>(R.id.mTitle)
        val mImam = view.findViewById<TextView>(R.id.mImam)
        val mJumlahHadits = view.findViewById<TextView>(R.id.mJumlahHadits)
        val mTOC = view.findViewById<LinearLayout>(R.id.mTOC)
        val mBukaHadits = view.findViewById<LinearLayout>(R.id.mBukaHadits)
        val mContent = view.findViewById<TextView>(R.id.mContent)
        mMore = view.findViewById(R.id.mMoreFawaid)
        mFawaidContainer = view.findViewById(R.id.mFawaidContainer)
        viewFawaid = view.findViewById(R.id.viewFawaid)
        fHeight = view.findViewById(R.id.fHeight)
        if(buku != null) {
            mTitle.text = buku!!.buku
            mJumlahHadits.text = buku!!.jumlahHadits.toString()
        }
        // Reads imam again at click time, so the dialog follows the activity's current imam rather
        // than the one read above; !! throws if it is null.
        view.findViewById<LinearLayout>(R.id.mReferensi).setOnClickListener {
            val imam = (activity as MainActivity).imam
            showInfoBuku(imam!!)
        }

        mImam.setOnClickListener {
            (activity as MainActivity).setActivePage("bioimam")
        }
        // Resetting noHadits to 1 and clearing the notification flag makes the contents page start
        // from the first hadith.
        mTOC.setOnClickListener {
            (activity as MainActivity).noHadits = 1
            (activity as MainActivity).openFromNatification = false
            (activity as MainActivity).setActivePage("daftarIsi")

        }
        // setOpenFrom records where the kitab page was opened from, before the page switch reads
        // it.
        mBukaHadits.setOnClickListener {
            (activity as MainActivity).setOpenFrom("info kitab")
            (activity as MainActivity).noHadits = 1
            (activity as MainActivity).openFromNatification = false
            (activity as MainActivity).setActivePage("kitab")
        }
        mMore?.setOnClickListener {
            (activity as MainActivity).setActivePage("morefawaid")
        }

        // An imam key outside these cases leaves the cover and imam text at their layout defaults.
        when(imam) {
            "tirmidzi" -> {
                cover.setImageResource(R.drawable.tirmidzi)
                mImam.text = "Imam At Tirmidzi"
            }
            "darimi" -> {
                cover.setImageResource(R.drawable.darimi)
                mImam.text = "Imam Ad Darimi"
            }
            "abudaud" -> {
                cover.setImageResource(R.drawable.abudaud)
                mImam.text = "Imam Abu Daud"
            }
            "muslim" -> {
                cover.setImageResource(R.drawable.muslim)
                mImam.text = "Imam Muslim"
            }
            "ahmad" -> {
                cover.setImageResource(R.drawable.ahmad)
                mImam.text = "Imam Abu Daud"
                mImam.text = "Imam Ahmad Bin Hanbal"
            }
            "malik" -> {
                cover.setImageResource(R.drawable.malik)
                mImam.text = "Imam Malik"
            }
            "nasai" -> {
                cover.setImageResource(R.drawable.nasai)
                mImam.text = "Imam An Nasa'i"
            }
            "bukhari" -> {
                cover.setImageResource(R.drawable.bukhari)
                mImam.text = "Imam Bukhari"
            }
            "ibnumajah" -> {
                cover.setImageResource(R.drawable.ibnumajah)
                mImam.text = "Imam Ibnuh Majah"
            }
        }

        // An unmatched key leaves mContent with its layout text.
        when(imam) {
            "tirmidzi" -> {
                mContent.text = getString(R.string.about_shahih_tirmidzi)

            }
            "darimi" -> {
                mContent.text = getString(R.string.about_shahih_darimi)

            }
            "abudaud" -> {
                mContent.text = getString(R.string.about_shahih_abudaud)

            }

            "muslim" -> {
                mContent.text = getString(R.string.about_shahih_muslim)

            }

            "ahmad" -> {
                mContent.text = getString(R.string.about_shahih_ahmad)

            }

            "malik" -> {
                mContent.text = getString(R.string.about_shahih_malik)

            }

            "nasai" -> {
                mContent.text = getString(R.string.about_shahih_nasai)

            }

            "bukhari" -> {
                mContent.text = getString(R.string.about_shahih_bukhari)

            }

            "ibnumajah" -> {
                mContent.text = getString(R.string.about_shahih_ibnumajah)

            }


        }

        (activity as MainActivity).loadFawaid((activity as MainActivity).imam,object :CallbackContext() {
            // Clearing first keeps repeated callbacks from stacking duplicate rows; a null array
            // leaves the container empty, and viewFawaid stays visible.
            override fun success(array: JSONArray?) {
                super.success(array)
                mFawaidContainer!!.removeAllViews()
                if(array != null) {
                    addFawaid(array)
                }

            }

        })



        return view
    }

    /**
     * The message comes from DataInfoBuku.fetch(imam).info.
     */
    fun showInfoBuku(imam: String) {
        val buku = DataInfoBuku.fetch(imam)
        var builder = AlertDialog.Builder(requireContext())
        builder.setMessage(buku.info)
            .setTitle("Referensi Buku")
        val positiveButtonClick = { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
        }
        builder.setPositiveButton(getString(R.string.close), DialogInterface.OnClickListener(function = positiveButtonClick))
        val dialog = builder.create()
        // Back presses and outside taps are ignored, so only the close button dismisses the
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

    }

    /**
     * With zero entries the whole section is hidden. With one, the frame wraps its content and the
     * more link is hidden. With two or more, the more link stays.
     */
    fun addFawaid(kategori: JSONArray) {


        if(kategori.length() == 0) {
            viewFawaid?.visibility = View.GONE
        } else if(kategori.length() == 1) {
            fHeight?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            mMore?.visibility = View.GONE
        }


        // At most two fawaid items are shown here
        for( i in 0.. kategori.length() - 1) {
            // For example, with five entries i runs from 0 to 4 but the loop breaks at i == 2, so
            // only entries 0 and 1 become rows.
            val jsonDataFawaid = kategori.optJSONObject(i)
            (activity as MainActivity).ErrorLog("FAWAID",jsonDataFawaid.toString())
            val gradient = getGradient()
            if(i == 2) {
                break
            }
            // The keys read are "imam", "NoHdt" and "fawaid"; optInt yields 0 and optString yields
            // "" when a key is missing.
            val dataFawaid = DataFawaid(jsonDataFawaid.optString("imam"),jsonDataFawaid.optInt("NoHdt"), jsonDataFawaid.optString("fawaid"), gradient)

            // The activity state is written before setActivePage("kitab") is called, so the kitab
            // page sees the new imam, number and fawaid.
            addFawaidItem(dataFawaid,mFawaidContainer!!, object :CallbackContext() {
                override fun success(json: JSONObject?) {
                    (activity as MainActivity).setOpenFrom("fawaid")
                    (activity as MainActivity).imam = json!!.optString("imam")
                    (activity as MainActivity).noHadits = json!!.optInt("no")
                    (activity as MainActivity).setSelectedFawaid(json!!.optString("fawaid"))
                    (activity as MainActivity).setActivePage("kitab")

                }

            })
        }
    }

    fun addFawaidItem(haditsItem: DataFawaid, mPlaylistContainer: LinearLayout, clickListener: CallbackContext) {
        // Inflating with a null root means the XML root's layout params are not applied; addView
        // then gives the row the container's default params.
        val inflater = (activity as MainActivity).applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.new_list_hadis, null)
        val layoutlisthadis = view.findViewById<LinearLayout>(R.id.layoutlisthadis)
        val textViewTitle = view.findViewById<TextView>(R.id.mJudul)
        val textViewArtist = view.findViewById<TextView>(R.id.mImam)
        val card = view.findViewById<CardView>(R.id.cardhadis)
        val mTgl = view.findViewById<TextView>(R.id.mTgl)
        // Only the title and the source line are used in these rows; the card and the date stay
        // hidden.
        card.visibility = View.GONE
        mTgl.visibility = View.GONE

        // The title is filled on the main dispatcher once getHadits returns, after the row has
        // already been added.
        CoroutineScope(Dispatchers.Main).launch {
            val h = (activity as MainActivity).getHadits(haditsItem.imam, haditsItem.noHdt)
            textViewTitle.text = h

        }

        // "PRO" and "CAT" entries get an empty source line. Any other non-empty imam shows HR, the
        // book's judul and the number; for noHdt 12 that reads "<HR>. <judul> 12". getBuku
        // returning null would throw at the !! here.
        if(haditsItem.imam == "PRO" || haditsItem.imam == "CAT"  ) {
            textViewArtist.text = ""
        } else if(haditsItem.imam!!.isNotEmpty()) {
            val buku = (activity as MainActivity).getBuku(haditsItem.imam)
            textViewArtist.text = getString(R.string.HR)+". "+buku!!.judul+" "+haditsItem.noHdt
        } else {
            textViewArtist.text = ""
        }

        textViewTitle.visibility = View.VISIBLE
        // Adds 24dp of bottom spacing, converted with convertdptopx.
        layoutlisthadis.setPadding(0,0,0,convertdptopx(24))
        // The keys "imam", "no" and "fawaid" must match what the callback in addFawaid reads back.
        layoutlisthadis.setOnClickListener {
            val json = JSONObject()
            json.put("imam",haditsItem.imam)
            json.put("no",haditsItem.noHdt)
            json.put("fawaid",haditsItem.fawaid)
            clickListener.success(json)

        }
        mPlaylistContainer.addView(view)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; at density 1.33, 24dp gives 31.92
     * + 0.5 = 32.42, which becomes 32.
     */
    fun convertdptopx(dp: Int): Int {
        val scale: Float = resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Draws one of the twelve gradient drawables uniformly at random, using a new Random on each
     * call; the result is stored in DataFawaid.
     */
    fun getGradient(): Int {
        var gradient = listOf(R.drawable.gradient1,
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
            R.drawable.gradient12)

        var drawHeader = gradient[Random().nextInt(gradient.size)]
        return drawHeader
    }

    companion object {
    }

    /**
     * onResume does not run when a fragment is only shown or hidden, so the title is restored here
     * too. The subtitle is cleared even when getBuku returns null, and supportActionBar!! throws
     * if there is no action bar.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden) {
            var buku = (activity as MainActivity).getBuku((activity as MainActivity).imam)
            if(buku != null) {
                (activity as MainActivity).supportActionBar!!.title = buku.buku
            }
            (activity as MainActivity).supportActionBar!!.subtitle = null
        }
    }

    /**
     * findItem returns null when the menu lacks an id, so both items must exist in the inflated
     * menu or this throws.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val reading: MenuItem =  menu.findItem(R.id.mReading)
        reading.isVisible = false

        val matan: MenuItem = menu.findItem(R.id.mnMatan)
        matan.isVisible = false
    }


    /**
     * Sets the same title as onHiddenChanged for the case where the fragment resumes while
     * visible.
     */
    override fun onResume() {
        super.onResume()

        val buku = (activity as MainActivity).getBuku((activity as MainActivity).imam)
        if(buku != null) {
            (activity as MainActivity).supportActionBar!!.title = buku.buku
        }
        (activity as MainActivity).supportActionBar!!.subtitle = null

    }
}
