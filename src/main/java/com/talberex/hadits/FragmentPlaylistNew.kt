/*
 * Shows the hadith list of the playlist that the host MainActivity has selected, and steers users
 * who are not pro to the purchase page. onCreateView binds the views, starts getPlaylistHadits and
 * then reads the playlist title. The fetch callback turns the JSON into HaditsItem rows through
 * getData, then sets the adapter and the click handler. getData gives each row a random gradient
 * from getGradient and keeps the chosen ids in bgContent across calls. The title field is pushed
 * to the action bar in onResume and onHiddenChanged, and every step casts activity to
 * MainActivity, so the fragment must be hosted there.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import java.util.Random

import org.json.JSONArray
import org.json.JSONObject

class FragmentPlaylistNew : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var gridView: ListView
    var gridViewAdapter: GaleryHaditsAdapter? = null
    private lateinit var buttonunder: LinearLayout
    private lateinit var stringbuttonunder: TextView
    /**
     * Holds one gradient id per row, indexed by row position. It starts with 31 slots, and getData
     * grows it when a playlist has more entries; the ids from earlier calls stay in their old
     * slots.
     */
    private var bgContent = IntArray(31)
    /**
     * This is the action bar title. It stays "Playlist" until onCreateView reads the selected
     * playlist's "cat" value, and it falls back to "Playlist" only when that playlist is null.
     */
    private var title:String = "Playlist"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.new_fragment_hadits_plihan, container, false)
        gridView = view.findViewById(R.id.listviewhadistpilihan)
        buttonunder = view.findViewById(R.id.btnunderlistpro)
        stringbuttonunder = view.findViewById(R.id.stringbuttonlistpro)

        // The request starts before title is read, so the list loads for whatever id MainActivity
        // holds at the moment the view is built.
        getPlaylistHadits((activity as MainActivity).getSelectedlaylistId())

        val listplaylist = (activity as MainActivity).getSelectedListPlaylist()
        title = listplaylist?.optString("cat") ?: "Playlist"

        //pengecekan apakah service pro sudah aktif
        if(!(activity as MainActivity).isPro()){
            stringbuttonunder.text=(getString(R.string.info_upgrade_items))
        }else {
            // Pro users lose the upgrade text and get the thank-you banner instead. Its close icon
            // only hides the banner, and tapping the message opens a dialog.
            stringbuttonunder.visibility = View.GONE
            val viewPro = view.findViewById<RelativeLayout>(R.id.viewPro)
            val title = view.findViewById<TextView>(R.id.tvPro1)
            val message = view.findViewById<TextView>(R.id.tvPro2)
            val btnClose = view.findViewById<ImageView>(R.id.btnClose)
            btnClose.setOnClickListener {
                viewPro.visibility = View.GONE
            }
            viewPro.visibility = View.VISIBLE
            title.text = getString(R.string.thanks_pro) + "."
            message.setOnClickListener {
                (activity as MainActivity).showMessage(
                    getString(R.string.thanks_pro),
                    getString(R.string.info_tetep_pro, getString(R.string.hadits_pilihan))
                )
            }
        }
        // Every tap goes to the purchase page; only non-pro users also get "Hadits Tematik" stored
        // through setLastScreen first.
        buttonunder.setOnClickListener {
            //jika belum berlangganan pro
            if (!(activity as MainActivity).isPro()){
                (activity as MainActivity).setLastScreen("Hadits Tematik")
            }
            (activity as MainActivity).setActivePage("purchase")
        }
        return view
    }

    /**
     * Shows the loading indicator and then asks MainActivity for the playlist. The indicator is
     * hidden again both on success and on an exception caught inside success. Rows come from
     * json.hadits keyed by the id as text, so id 7 reads the array stored under "7".
     */
    public fun getPlaylistHadits(listplaylistId: Int) {
        (activity as MainActivity).showLoading()
        (activity as MainActivity).ErrorLog("GREET", "ERROR => " + listplaylistId)
        (activity as MainActivity).getPlaylistHadits(listplaylistId, object : CallbackContext() {
            override fun success(json: JSONObject?) {
                try {
                    (activity as MainActivity).ErrorLog("GREET", "ERROR => " + json)
                    // A null json throws here. The catch logs it and hides the loading indicator.
                    val haditsObj = json!!.optJSONObject("hadits")
                    val haditsArray: JSONArray = haditsObj.optJSONArray(listplaylistId.toString())
                    (activity as MainActivity).ErrorLog("GREET", "Playlist Hadits => " + haditsArray)
                    // The adapter receives the pro state as it is at this moment, and that flag
                    // stays in place until the list is fetched again.
                    gridViewAdapter =
                        GaleryHaditsAdapter(
                            (activity as MainActivity).getApplicationContext(),
                            R.layout.new_list_hadis,
                            getData(haditsArray),
                            (activity as MainActivity).isPro(),
                            activity as MainActivity
                        )
                    gridView.adapter = gridViewAdapter

                    gridView.onItemClickListener =
                        AdapterView.OnItemClickListener { adapterView, view, position, id ->
                            val item = gridView.adapter?.getItem(position)
                            // Branches on the Imam field: "PRO" opens the purchase page, "STILL"
                            // and an empty value show fixed messages, and any other value opens
                            // the hadith details. The empty case is the placeholder row that
                            // getData adds for an empty playlist.
                            val hadits = item as HaditsItem
                            val client = hadits.Imam
                            val content = "Hadits Tematik"
                            if(client.equals("PRO")){
                                //percabangan jika ini adalah hadits pro diklik, maka pengguna akan dibawa ke halaman purchase
                                (activity as MainActivity).setLastScreen(content)
                                (activity as MainActivity).setActivePage("purchase")
                            }else if(client.equals("STILL")) {
                                (activity as MainActivity).showMessage(
                                    getString(R.string.thanks_pro),
                                    getString(R.string.info_tetep_pro, getString(R.string.last_read))
                                )
                            }else if(client.equals("")) {
                                (activity as MainActivity).showMessage(
                                    getString(R.string.last_read),
                                    getString(R.string.last_read_info)
                                )
                            }else{
                                (activity as MainActivity).showInfo(
                                    hadits.Text,
                                    hadits.Content,
                                    hadits.Imam,
                                    hadits.No.toString(),
                                    "hadits tematik"
                                )
                            }
                        }

                    (activity as MainActivity).hideLoading()
                } catch (e: Exception) {
                    (activity as MainActivity).ErrorLog("GREET", "ERROR => " + e.message)
                    (activity as MainActivity).hideLoading()
                }

            }
        })

    }

    /**
     * Runs when the fragment is shown or hidden without being recreated. On showing, it restores
     * the title and clears the subtitle.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val ab = (activity as MainActivity).getSupportActionBar()
            if (ab != null) {
                ab.setTitle(title)
            }
            val ab1 = (activity as MainActivity).getSupportActionBar()
            if (ab1 != null) {
                ab1.setSubtitle(null)
            }
        }
    }
    /**
     * Returns one of 12 gradient drawables. nextInt(12) yields 0 to 11, matching the array
     * indices, so adding a drawable means changing both.
     */
    fun getGradient(): Int {
        val c = arrayOf(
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
        val r = Random()
        return c[r.nextInt(12)]
    }
    /**
     * Turns the JSON array into rows and gives each one a gradient. Without pro, the loop breaks
     * at index 2, so a 5-entry array yields only the rows for indices 0 and 1. Any exception is
     * logged, and the rows built so far are returned.
     */
    fun getData(haditsArray: JSONArray): ArrayList<HaditsItem> {
        val list = ArrayList<HaditsItem>()
        try {
            var y = 0
            // n is the last index. For an empty array it is -1, so 0..n is empty and only the
            // placeholder row below is added.
            val n = haditsArray.length() - 1
            if (bgContent.size < haditsArray.length()) {
                bgContent = bgContent.copyOf(haditsArray.length())
            }

            for (i in 0..n) {
                y = getGradient()
                // From the second row on, the loop draws again while the pick equals the id that
                // an earlier call stored in this slot.
                if (i > 0) {
                    while (bgContent[i] == y) {
                        y = getGradient()
                    }
                }
                // bgContent is grown above to hold one slot per entry of the list.
                bgContent[i] = y
                if((activity as MainActivity).isPro() || i != 2) {
                    val item = haditsArray.optJSONObject(i)
                    val imam = item.optString("imam")
                    val no = item.optInt("no_hadits")
                    val judul = item.optString("judul")
                    val content = item.optString("content")
                    val arbain = ""
                    list.add(HaditsItem(imam, no, arbain, judul, content, "", y))
                }else
                    break;
            }
            // The placeholder has an empty imam, which the click handler maps to the last-read
            // message.
            if(haditsArray.length() == 0){
                list.add(HaditsItem("", 0, "", getString(R.string.belum_ada_data), getString(R.string.belum_ada_data), "", getGradient()))
            }
        } catch (e: Exception) {
            (activity as MainActivity).ErrorLog("GREET", "ERROR => " + e.message)
        }
        return list
    }

    override fun onResume() {
        super.onResume()

        // isVisible is false while the fragment is hidden, so a hidden instance leaves the title
        // alone on resume; onHiddenChanged sets it once the fragment is shown.
        if (isVisible) {
            val ab = (activity as MainActivity).getSupportActionBar()
            if (ab != null) {
                ab.setTitle(title)
            }
        }
    }

    companion object {
        private const val ARG_PARAM2 = "param2"
    }

}
