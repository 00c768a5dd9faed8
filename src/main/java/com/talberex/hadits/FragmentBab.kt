/*
 * Shows the chapter list for one book. onCreateView reads the fragment arguments and asks the
 * activity either to search chapters by a query or to load the chapters of a numeric book id. It
 * passes itself along so that the rows can come back through setData. setData drops repeated and
 * empty rows, then rebuilds the container with one inflated item per row, choosing English or
 * Indonesian titles by the activity's locale. The stored book row sets the action bar title and
 * subtitle whenever the fragment resumes or is shown again, and the options menu is trimmed to the
 * items this screen uses.
 */
package com.talberex.hadits

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.json.JSONObject

class FragmentBab : Fragment() {
    private var linearLayout: LinearLayout? = null

    /**
     * Set in onAttach. Every other method dereferences it with !!, so they need the fragment to be
     * attached to a MainActivity.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Parsed from the "row" argument. It stays null when that argument is an empty string, and
     * then the title updates in onResume and onHiddenChanged throw inside their try and are only
     * logged.
     */
    private var rowKitab: JSONObject? = null

    /**
     * Taken from the "jenis" argument and handed to each ListDataProvider. The !! in setData fails
     * if it is null, which ends that rebuild through its catch.
     */
    private var jenis: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_hadits_item, container,false)

        linearLayout = view.findViewById<View>(R.id.haditsItem_container) as LinearLayout
        // This sits outside the try, so a fragment created without arguments throws here before
        // any view is returned.
        val bundle = arguments!!
        setHasOptionsMenu(true)

        jenis = bundle.getString("jenis")

        try {

            val search = bundle.getString("search")

            val haditItem = bundle.getString("row")

            // An empty "row" means no book. A missing "row" reaches the !! below and jumps to the
            // catch, which leaves rowKitab null and skips both the search and the load.
            if (haditItem == "") {
                rowKitab = null
            } else {
                rowKitab = JSONObject(haditItem!!)
            }
            // The book id defaults to 0 when "kitab" is absent. A zero id loads nothing unless a
            // search query is given.
            var kitab_id= 0
            if(bundle.get("kitab") != null){
                kitab_id = bundle.getInt("kitab")
            }
            Log.d("BAB", "Searching search $kitab_id")
            // A non-empty query takes priority over the book id: the activity searches chapters,
            // and the query becomes the action bar title.
            if (search != null && !search.isEmpty()) {
                Log.d("BAB", "Searching search $search")
                mainActivity!!.findBab(search,this)
                mainActivity!!.supportActionBar!!.title = search
            } else {
                if(kitab_id != 0)
                    mainActivity!!.loadListDaftarBab(this,kitab_id)

            }
        } catch (ee: Exception) {
            val x = ee.message
            // An exception without a message is logged through its string form instead.
            Log.d("HaditsItem", x ?: ee.toString())
        }

        return view
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)


        // This runs only when the fragment becomes visible again. If there is no book row,
        // getString throws first, so showBottomNavigation is skipped as well.
        if (!hidden) {
            try {
                Log.d("HaditsItem", "Fragment Resume Bab$jenis")
                mainActivity!!.supportActionBar!!.title = rowKitab!!.getString("Kitab_Indonesia")
                mainActivity!!.supportActionBar!!.subtitle = rowKitab!!.getString("Kitab_Arab")

                mainActivity!!.showBottomNavigation()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This casts to the nullable type, so a null activity gives null, but a host of any other
        // type throws ClassCastException.
        mainActivity = activity as MainActivity?

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }

    /**
     * The activity calls this with the rows it found or loaded. Any JSON or null error stops the
     * rebuild and is only logged, and items added before the failure stay on screen.
     */
    fun setData(rows: JSONArray) {
        try {
            // Hapus duplikat menggunakan Set dan hanya ambil objek yang valid
            val uniqueRows = JSONArray()
            // Rows are compared by their full JSON text. For example, three rows where the second
            // repeats the first and the third has all three Bab fields empty leave one row.
            val seen = HashSet<String>()

            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                val rowStr = row.toString()

                if (!seen.add(rowStr)) continue // Skip jika sudah ada

                val bab_indonesia = row.optString("Bab_Indonesia")
                val bab_arab = row.optString("Bab_Arab")
                val bab_english = row.optString("Bab_English")

                // Hanya tambahkan jika memiliki konten
                if (bab_indonesia.isNotEmpty() || bab_arab.isNotEmpty() || bab_english.isNotEmpty()) {
                    uniqueRows.put(row)
                }
            }

            // Old items are cleared only after filtering, so each call replaces the list instead
            // of appending to it.
            linearLayout!!.removeAllViews()

            for (i in 0 until uniqueRows.length()) {
                val row = uniqueRows.getJSONObject(i)
                // Any locale other than "en" shows the Indonesian title. Under "en" the English
                // title is used unless it is empty. The Arabic title is the subtitle in every
                // case. Unlike optString above, getString throws on a missing key, which ends the
                // loop through the catch.
                val news: ListDataProvider = if (mainActivity!!.currentLocale != "en") {
                    val bab_indonesia = row.getString("Bab_Indonesia")
                    val bab_arab = row.getString("Bab_Arab")
                    val list_id_bab = row.getString("ID_Bab")
                    ListDataProvider(bab_indonesia, bab_arab, list_id_bab, R.drawable.circle_daftarisi, row, jenis!!)
                } else {
                    if (row.getString("Bab_English").isEmpty()) {
                        val bab_indonesia = row.getString("Bab_Indonesia")
                        val bab_arab = row.getString("Bab_Arab")
                        val list_id_bab = row.getString("ID_Bab")
                        ListDataProvider(bab_indonesia, bab_arab, list_id_bab, R.drawable.circle_daftarisi, row, jenis!!)
                    } else {
                        val bab_english = row.getString("Bab_English")
                        val bab_arab = row.getString("Bab_Arab")
                        val list_id_bab = row.getString("ID_Bab")
                        ListDataProvider(bab_english, bab_arab, list_id_bab, R.drawable.circle_daftarisi, row, jenis!!)
                    }
                }


                val localContext =  mainActivity!!.applicationContext
                val inflater = localContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated with no parent, so any layout_ attributes on the item's root are not
                // applied when it is added to linearLayout.
                val itemView = inflater.inflate(R.layout.menu_item, null)
                val mi_title = itemView.findViewById<View>(R.id.mi_title) as TextView
                val mi_subtitle = itemView.findViewById<View>(R.id.mi_subtitle) as TextView
                mi_subtitle.gravity = Gravity.RIGHT
                val mi_initial = itemView.findViewById<View>(R.id.mi_initial) as TextView
                val mi_circle = itemView.findViewById<View>(R.id.mi_circle) as ImageView
                mi_title.text = news.title

                mi_subtitle.text = news.subtitle
                mi_initial.text = news.initial
                mi_initial.setTextColor(resources.getColor(R.color.ufuq_neutral_900))


                mi_circle.setImageResource(news.circle)
                linearLayout!!.addView(itemView)
                // A tap only stores the clicked row and sets activePage to "tema" on the activity;
                // this listener itself starts no navigation.
                itemView.setOnClickListener {
                    mainActivity!!.currentObject = news.`object`
                    mainActivity!!.activePage = "tema"
                }


            }
            val width = mainActivity!!.screenSize.x
            val padding = mainActivity!!.dpToPx(70)


        } catch (ex: Exception) {
            val x = ex.message
            Log.d("FragmentHaditsItem", x ?: ex.toString())
        }

    }


    /**
     * Sets the same titles as onHiddenChanged but leaves the bottom navigation alone. A null
     * rowKitab only prints a stack trace.
     */
    override fun onResume() {
        super.onResume()
        try {
            Log.d("HaditsItem", "Fragment Resume $jenis")
            mainActivity!!.supportActionBar!!.title = rowKitab!!.getString("Kitab_Indonesia")
            mainActivity!!.supportActionBar!!.subtitle = rowKitab!!.getString("Kitab_Arab")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Each findItem result is used without a null check, so the host's menu must contain every one
     * of these ids or this method throws.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {

        super.onPrepareOptionsMenu(menu)
        Log.d("FragmentHaditsItem", "Fragment Preparemenu")
        setHasOptionsMenu(true)
        val item = menu.findItem(R.id.action_search)
        item.isVisible = true

        val bagikan = menu.findItem(R.id.mn_bagikan)
        bagikan.isVisible = false

        val bagiapps = menu.findItem(R.id.mn_bagiapps)
        bagiapps.isVisible = true

        val contact = menu.findItem(R.id.mn_contact)
        contact.isVisible = true

        val font = menu.findItem(R.id.mn_font)
        font.isVisible = false

        val font_size = menu.findItem(R.id.mn_fontsize)
        font_size.isVisible = false

        val laporkan = menu.findItem(R.id.mn_laporkan)
        laporkan.isVisible = false

        val info = menu.findItem(R.id.mn_info)
        info.isVisible = false

        val indexing = menu.findItem(R.id.mn_indexing)
        indexing.isVisible = false

        val filter = menu.findItem(R.id.action_filter)
        filter.isVisible = false

        if (mainActivity!!.mFilterAktif) {
            filter.setIcon(R.drawable.ic_filter_active_24dp)

        } else {

            filter.setIcon(R.drawable.ic_filter_list_24dp)
        }
        val audio = menu.findItem(R.id.mAudio)
        audio.isVisible = false
        val reading = menu.findItem(R.id.mReading)
        reading.isVisible = false


        val matan = menu.findItem(R.id.mnMatan)
        matan.isVisible = false

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d("FragmentHaditsItem", "opitons press fragment")

        // The Up button records "bab" as the last open fragment before handing off to the
        // activity's back handling. Other items fall through to the default, which returns false.
        if (item.itemId == android.R.id.home) {
            mainActivity!!.mLastOpenFragment = "bab"
            mainActivity!!.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
    }

}
