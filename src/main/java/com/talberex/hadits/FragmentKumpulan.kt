/*
 * Builds the browse screen that lists hadith collections from MainActivity.kumpulanHadits, grouped
 * under four string-resource headers, with every row inflated into one LinearLayout container.
 * onCreateView must run first, because it captures the container and the activity that addKumpulan
 * and createDevider use. It then appends rows in a fixed order: a header followed by the
 * collections under it. Tapping a row resets the activity's search paging and saved list, passes
 * the collection's mapId and title to setKumpulan, and switches the active page to listkumpulan.
 * onResume and onPrepareOptionsMenu share the itemSearch field and show the search action only
 * once the activity has an imam value.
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

class FragmentKumpulan() : Fragment(), View.OnClickListener {
    private val TAG = "Browse-Kumpulan"
    /**
     * Vertical container that createDevider and addKumpulan append to; it is set in onCreateView,
     * so neither method may be called before that.
     */
    private var linearLayout : LinearLayout? = null
    /**
     * Host activity cast to MainActivity; it is set in onAttach and again in onCreateView and read
     * with !! everywhere, so this fragment works only inside MainActivity.
     */
    private var activity : MainActivity? = null
    /**
     * Search action from the options menu; it stays null until onPrepareOptionsMenu runs, so the
     * searchVisible call in onResume is skipped while it is null.
     */
    private var itemSearch: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View      = inflater.inflate(R.layout.fragment_kumpulan, container, false)
        linearLayout = rootView!!.findViewById(R.id.haditsItem_container) as LinearLayout
        this.activity = getActivity() as MainActivity
        // Hides the activity's progress indicator as soon as the list is built; onHiddenChanged
        // does the same when the screen is shown again.
        this.activity!!.progresVisibilty(false)

        // Makes the host call onPrepareOptionsMenu for this fragment, which is where itemSearch
        // gets its value.
        setHasOptionsMenu(true);

        // A missing key makes the DataBuku cast throw. The catch only logs it, so rows already
        // added stay, while later headers, rows and the resetFilter call are skipped.
        try {
            // Order here is the on-screen order, since every call appends to the end of
            // linearLayout.
            createDevider(getString(R.string.kumpulan_header1))
            (MainActivity.kumpulanHadits.get("qudsi") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }
            (MainActivity.kumpulanHadits.get("marfu") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }
            (MainActivity.kumpulanHadits.get("mauquf") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }
            (MainActivity.kumpulanHadits.get("maqthu") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }

            createDevider(getString(R.string.kumpulan_header2))
            (MainActivity.kumpulanHadits.get("mursal") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }
            (MainActivity.kumpulanHadits.get("munqathi") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }
            (MainActivity.kumpulanHadits.get("muallaq") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }


            createDevider(getString(R.string.kumpulan_header3))
            (MainActivity.kumpulanHadits.get("mutawatir") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle,it) }

            createDevider(getString(R.string.kumpulan_header4))
            (MainActivity.kumpulanHadits.get("quran") as DataBuku).let { addKumpulan(it.judul,  it.buku, it.initial, it.circle, it) }
            // Filters are reset only after every row was added without an exception.
            activity!!.resetFilter()
        }
        catch (e: Exception){
            Log.d(TAG, e.message!!)
        }
        return rootView
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = getActivity() as MainActivity?
    }
    /**
     * Runs on every return to this screen: scrolls the activity to the top and resets the action
     * bar to the browse title with no up or home button.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "Browse Ressume Kumpulan ")
        this.activity!!.scrollToTop()
        this.activity!!.supportActionBar!!.title = getString(R.string.menu_browse)
        this.activity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        this.activity!!.supportActionBar!!.setHomeButtonEnabled(false)

        // A null imam leaves the search action untouched. An empty imam shows the action but sets
        // no subtitle. Otherwise the subtitle becomes that collection's buku text when getBuku
        // finds one.
        if(this.activity!!.imam != null){
            itemSearch?.let { searchVisible() }
            if(this.activity!!.imam!!.isEmpty()){
                return;
            }
            if(this.activity!!.imam != "" ) {
                var buku = this.activity!!.getBuku(this.activity!!.imam)
                if(buku != null) {
                    this.activity!!.supportActionBar!!.subtitle = buku.buku
                }
            }
        }
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(TAG, "Browse Hidden Kumpulan " + hidden.toString())
        if(!hidden) {
            this.activity!!.showBottomNavigation()
            this.activity!!.progresVisibilty(false)
        }
    }
    /**
     * Required by View.OnClickListener; rows get their own lambda listeners in addKumpulan
     * instead.
     */
    override fun onClick(v: View) {
    }

    /**
     * Only judul and subtitle are shown in the row; the whole DataBuku is kept so the click can
     * pass its mapId and judul.
     */
    fun addKumpulan(judul: String?, subtitle: String?, initial: String?, circle: Int, buku: DataBuku){
        val item = JSONObject()

        val inflater = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.menu_itemv2, null)

        val title      = view.findViewById(R.id.mi_title) as TextView
        val subtitleView = view.findViewById(R.id.mi_subtitle) as TextView

        title.text    = judul
        subtitleView.text = subtitle

        // Order of steps: search paging and the saved list are cleared and page 1 is stored before
        // the collection is set and the page switched.
        view.setOnClickListener {
            try {
                Log.d(TAG, "clicking")
                activity!!.ResetPageCari()
                this.activity!!.userLocalData!!.setPageList(1)
                this.activity!!.userLocalData!!.saveList("list", JSONArray())
                activity!!.setKumpulan(buku.mapId, buku.judul)
                activity!!.setActivePage("listkumpulan")
            }
            catch (e: Exception){
                // Any failure is printed and the tap has no further effect, leaving the user on
                // this screen.
                e.printStackTrace()
            }
        }
        linearLayout!!.addView(view)
    }
    /**
     * Called each time the menu is prepared: sets the collection search hint and shows the search
     * item when the activity has an imam.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setHasOptionsMenu(true);
        itemSearch = menu.findItem(R.id.action_search) as MenuItem
        itemSearch?.let {
            (itemSearch!!.actionView as SearchView).queryHint = resources.getString(R.string.search_collection)
            if(this.activity!!.imam != null) {
                searchVisible()
            }
        }
    }
    private fun searchVisible(){
        itemSearch?.let { itemSearch!!.isVisible = true }
    }

    /**
     * Adds a header row with the given text to the same container, so rows appended afterwards
     * appear under it.
     */
    fun createDevider(title: String) {
        val item = JSONObject()
        val inflater = this.activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.kumpulan_header, null)
        val titleView = view.findViewById(R.id.title) as TextView

        titleView.text = title
        this.linearLayout!!.addView(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
