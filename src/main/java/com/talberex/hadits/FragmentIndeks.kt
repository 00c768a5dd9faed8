/*
 * Shows the browse list of hadith indexes. The initializer builds a fixed table that maps each
 * index ID to an initial and a hadith count, and setData turns JSON rows into tappable list
 * entries using that table. The fragment keeps a reference to MainActivity from onCreateView and
 * drives the action bar, progress indicator, search item and page switching through it.
 * onViewCreated hands the fragment to the activity's getListIndeks. Tapping a row resets the
 * activity's saved list state, selects that index and moves to the "listIndeks" page.
 */
package com.talberex.hadits

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.json.JSONObject

class FragmentIndeks : Fragment() {

    /**
     * Set in onCreateView; every later lifecycle method dereferences it with !!, so they depend on
     * the view having been created first.
     */
    private var activity: MainActivity? = null
    private var linearLayout: LinearLayout? = null
    /**
     * Filled in onPrepareOptionsMenu; until then it is null and onResume leaves search visibility
     * alone.
     */
    private var itemSearch: MenuItem? = null
    private val TAG = "Browse-Index"

    /**
     * Runs for each new instance, but the table lives in the companion object, so later instances
     * re-put the same fourteen keys and replace the earlier entries rather than adding to them.
     */
    init {
        try {
            indeksHadits.put("1", itemBundle("", "", "IM", R.drawable.circle_iman, 18921))
            indeksHadits.put("2", itemBundle("", "", "IL", R.drawable.circle_ilmu, 11875))
            indeksHadits.put("3", itemBundle("", "", "UM", R.drawable.circle_ummat, 2865))
            indeksHadits.put("4", itemBundle("", "", "SR", R.drawable.circle_siroh, 17247))
            indeksHadits.put("5", itemBundle("", "", "QR", R.drawable.circle_al_quran, 5902))
            indeksHadits.put("6", itemBundle("", "", "AK", R.drawable.circle_akhlaq, 10996))
            indeksHadits.put("7", itemBundle("", "", "IB", R.drawable.circle_ibadat, 32847))
            indeksHadits.put("8", itemBundle("", "", "MM", R.drawable.circle_minuman, 4295))
            indeksHadits.put("9", itemBundle("", "", "PK", R.drawable.circle_pakaian, 3505))
            indeksHadits.put("10", itemBundle("", "", "IN", R.drawable.circle_masalah_kepribadian, 5880))
            indeksHadits.put("11", itemBundle("", "", "MA", R.drawable.circle_muamalat, 7479))
            indeksHadits.put("12", itemBundle("", "", "HK", R.drawable.circle_keputusan, 3122))
            indeksHadits.put("13", itemBundle("", "", "KR", R.drawable.circle_kriminalitas, 3604))
            indeksHadits.put("14", itemBundle("", "", "JH", R.drawable.circle_jihad, 4506))
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_indeks, container, false)
        linearLayout = view.findViewById(R.id.haditsItem_container)
        activity = getActivity() as MainActivity?
        activity!!.getSupportActionBar()!!.setTitle(getString(R.string.menu_browse))
        activity!!.progresVisibilty(false)
        setHasOptionsMenu(true)
        return view
    }

    /**
     * A fragment shown or hidden by a transaction gets no onResume, so this restores the title,
     * bottom navigation and progress state whenever the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(TAG, "Browse Hdden Index ")
        if (hidden == false) {
            activity!!.getSupportActionBar()!!.setTitle(getString(R.string.menu_browse))
            activity!!.showBottomNavigation()
            activity!!.progresVisibilty(false)
        }
    }

    /**
     * Clears any up/home arrow left by another page. The search item and book subtitle appear only
     * once imam is set, and the subtitle is shown only when getBuku returns a book.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "Browse Ressume Index ")
        activity!!.getSupportActionBar()!!.setTitle(getString(R.string.menu_browse))
        activity!!.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(false)
        activity!!.getSupportActionBar()!!.setHomeButtonEnabled(false)
        if (activity!!.imam != null) {
            if (itemSearch != null && itemSearch != null) {
                itemSearch!!.setVisible(true)
            }
            val buku: DataBuku? = activity!!.getBuku(activity!!.imam)
            if (buku != null) activity!!.getSupportActionBar()!!.subtitle = buku.buku
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity!!.getListIndeks(this)
    }

    fun setData(rows: JSONArray) {
        try {
            // Clears previous rows so that repeated calls replace the list instead of appending to
            // it.
            linearLayout!!.removeAllViews()
            for (i in 0 until rows.length()) {
                val jsonObject: JSONObject = rows.getJSONObject(i)
                // The row's ID_Indeks must be one of the keys "1" to "14". An unknown ID makes get
                // throw; the outer catch logs it, rows already added stay on screen and the
                // remaining rows are skipped.
                val itemBundle: itemBundle = indeksHadits.get(jsonObject.getString("ID_Indeks")) as itemBundle
                // For ID "3" the subtitle becomes "2865 " followed by the haditss string, and
                // R.drawable.circle is passed for every row.
                val item = ListDataProvider(
                    jsonObject.getString("Judul_Indeks"),
                    itemBundle.jumlah.toString() + " " + getString(R.string.haditss),
                    itemBundle.initial,
                    R.drawable.circle,
                    jsonObject,
                    ""
                )
                val inflater = (activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                val menuView: View = inflater.inflate(R.layout.menu_itemv2, null)
                val title: TextView = menuView.findViewById(R.id.mi_title)
                val subtitle: TextView = menuView.findViewById(R.id.mi_subtitle)
                title.text = item.getTitle()
                subtitle.text = item.getSubtitle()
                linearLayout!!.addView(menuView)
                menuView.setOnClickListener(View.OnClickListener { v: View? ->
                    val objects: JSONObject = item.`object`!!
                    activity!!.setCurrentObject(objects)
                    try {
                        // Search paging, the stored list page (set to 1) and the saved "list" (set
                        // to an empty array) are reset before the new index is set and the page is
                        // switched.
                        activity!!.ResetPageCari()
                        activity!!.userLocalData!!.setPageList(1)
                        activity!!.userLocalData!!.saveList("list", JSONArray())
                        activity!!.setIndeks(objects.getString("ID_Indeks"), objects.getString("Judul_Indeks"))
                        activity!!.setActivePage("listIndeks")
                    } catch (e: Exception) {
                        Log.d("HaditsItem", e.message!!)
                    }
                })
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setHasOptionsMenu(true)
        // Keeps the menu item so onResume can show it later; search is made visible here only when
        // the activity has an imam selected.
        itemSearch = menu.findItem(R.id.action_search)
        if (itemSearch != null) {
            val searchView: SearchView = if (itemSearch != null) itemSearch!!.actionView as SearchView else null!!
            searchView.setQueryHint(resources.getString(R.string.search_collection))
            if (activity!!.imam != null) {
                if (itemSearch != null) {
                    itemSearch!!.setVisible(true)
                }
            }
        }
    }

    companion object {
        // Index ID -> initial, icon and hadith count
        private var indeksHadits = JSONObject()
    }

    /**
     * Extends JSONObject so instances can be stored as values in indeksHadits and cast back in
     * setData; only initial and jumlah are read from outside.
     */
    private inner class itemBundle(
        private val indeks: String, private val judul: String,
        val initial: String, private val circle: Int, val jumlah: Int
    ) : JSONObject()
}
