package com.talberex.hadits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import java.util.ArrayList
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class FragmentMain : Fragment() {
    internal var mainActivity: MainActivity? = null

    private var mArbainContainer: LinearLayout? = null
    private var mPlaylistContainer: LinearLayout? = null
    private var mPodcastContainer: LinearLayout? = null

    private var gridViewGreet: GridView? = null
    private var gridViewAdapter: PlaylistHeaderAdapter? = null

    private var listArbain: ArrayList<HaditsItem>? = null

    fun updateArbain() {
        mArbainContainer?.removeAllViews()

        var i = 0
        // Each item's hadits list is looked up by its number as a string key and must exist.
        for (item in listArbain!!) {
            val hadits = mainActivity!!.listArbain!!.optJSONObject("hadits").optJSONArray(item.no.toString())

            // Non-pro users only see the first five entries
            if (!mainActivity!!.isPro && i == 5) {
                break
            }

            // Even pro users see at most ten entries.
            if (i < 10) {
                addArbain(item.text, item.no, hadits!!, i, item.src)
            }
            i++
        }
    }

    fun addPodcast(podcast: JSONArray, podcastHadits: JSONObject) {
        mPodcastContainer!!.removeAllViews()
        val mGradient = IntArray(50)
        var gradient = getGradient()
        mGradient[0] = gradient

        for (i in 0..4) {
            val poddata = podcast.optJSONObject(i)

            if (i > 0) {
                while (mGradient[i] == gradient) {
                    gradient = getGradient()
                }
            }

            mGradient[i] = gradient

            if (!mainActivity!!.isPro && i == 2) {
                break
            }
        }
        val sortJson = sortJsonArray(podcast)

        // Each podcast's hadits list is looked up by its id as a string key and may be null.
        for (item in sortJson) {
            mainActivity!!.ErrorLog("trackdadhepodc", "id " + item)
            val hadits = podcastHadits!!.optJSONArray(item.no.toString())
            addPostcastItem(item, hadits, mPodcastContainer!!)
        }

    }

    private fun sortJsonArray(array: JSONArray): ArrayList<HaditsItem> {
        val ar = ArrayList<HaditsItem>()

        var gradient = getGradient()

        val mLimit = array.length()

        for (i in 0 until mLimit) {

            // Non-pro users get at most the first two podcasts.
            if (!mainActivity!!.isPro && i == 2) {
                break
            }

            val poddata = array.optJSONObject(i)
            val addItem = HaditsItem(
                "AUDIO", poddata.optString("id").toInt(), poddata.optString("file_audio"),
                poddata.optString("playlist"), poddata.optString("podcast_cover"), poddata.optString("cover_version"),
                gradient
            )
            ar.add(addItem)
        }
        // Items are ordered by ascending numeric id, not by their order in the array.
        ar.sortWith(Comparator { lhs, rhs -> lhs.no.compareTo(rhs.no) })

        return ar
    }

    fun addKategori(kategori: JSONArray) {

        val mGradient = IntArray(50)

        var items = ArrayList<HaditsItem>()
        var gradient = getGradient()
        mGradient[0] = gradient

        // The loop breaks when i is 2, so only the first two categories become grid items.
        for (i in 0..2) {
            val playlist = kategori.optJSONObject(i)

            gradient = getGradient()
            if (i > 0) {
                while (mGradient[i] == gradient) {
                    gradient = getGradient()
                }
            }

            mGradient[i] = gradient

            if (i == 2) {
                break
            }

            val item = HaditsItem(
                "CAT",
                0,
                "", playlist.optString("kategori"), "", "", gradient
            )
            items!!.add(item)
        }



        gridViewAdapter = PlaylistHeaderAdapter(
            (activity as MainActivity).applicationContext, R.layout.new_list_image_hadis, items!!, mainActivity!!.isPro, mainActivity!!
        , false, true)
        gridViewGreet!!.adapter = gridViewAdapter

        gridViewGreet!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = gridViewGreet?.adapter?.getItem(position) as HaditsItem

            // The imam field carries the item's state: "PRO" opens the purchase page and "STILL"
            // shows a thanks message. Anything else opens that greeting-card category.
            if (item.imam == "PRO") {
                mainActivity!!.setActivePage("purchase")
            }else if(item.imam == "STILL") {
                mainActivity!!.showMessage(
                    getString(R.string.thanks_pro),
                    getString(R.string.info_tetep_pro, getString(R.string.hadits_pilihan))
                )
            }else {

                mainActivity!!.setMKategoriGreetingCard(item.text)
                mainActivity!!.supportActionBar?.title = "Greeting Card"
                mainActivity!!.supportActionBar?.subtitle = item.text

                mainActivity!!.setActivePage("galeryGreetingCard")
            }
        }
    }

    fun addPlaylistHeader(kategori: JSONArray) {
        val mGradient = IntArray(50)
        mPlaylistContainer!!.removeAllViews()

        // The full list is handed to the activity before reordering, so it keeps the server order.
        mainActivity!!.setMListPlaylist(kategori)

        var gradient = getGradient()
        mGradient[0] = gradient

        // Playlists with a cover go to the front, the rest to the back
        val addedObjects = LinkedList<JSONObject>()
        for (i in 0 until kategori.length()) {
            val `object` = kategori.optJSONObject(i)

            val path = `object`.optString("playlist_cover")
            // Covered playlists are pushed to the front in reverse, e.g. covered A, B, C become C,
            // B, A. Because addKategoriItem also inserts covered views at index 0, they end up on
            // screen as A, B, C again, followed by uncovered ones in their original order.
            if (path!!.length == 0) {
                addedObjects.addLast(`object`)
            } else {
                addedObjects.addFirst(`object`)
            }
        }

        for (i in 0..4) {
            // Five entries are read unconditionally, so the array needs at least five playlists or
            // this index throws.
            val playlist = addedObjects[i]
            gradient = getGradient()
            if (i > 0) {
                while (mGradient[i] == gradient) {
                    gradient = getGradient()
                }
            }

            mGradient[i] = gradient

            val item = HaditsItem(
                "CAT", playlist.optInt("id"),
                "", playlist.optString("playlist"), playlist.optString("playlist_cover"), playlist.optString("cover_version"), gradient
            )
            addKategoriItem(item, mPlaylistContainer!!, object : CallbackContext() {
                override fun success(`object`: JSONObject?) {
                    mainActivity!!.ErrorLog("GREET", "=> Playlist Clicked")

                    // The clicked item's "id" is the playlist id set in addKategoriItem, so this
                    // stores the selected playlist.
                    mainActivity!!.selectedlaylistId = `object`!!.optInt("id")
                    mainActivity!!.selectedListPlaylist = `object`

                    mainActivity!!.setActivePage("galeryplaylistnew")
                }
            })
        }

    }

    fun addKategoriItem(haditsItem: HaditsItem, mPlaylistContainer: LinearLayout, clickListener: CallbackContext) {
        val inflater = mainActivity!!.applicationContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.new_list_hadis, null)

        val layoutHadis = view.findViewById<View>(R.id.layoutlisthadis) as LinearLayout
        val layoutImamHadis = view.findViewById<View>(R.id.layoutimamlisthadis) as LinearLayout
        val cardHadis = view.findViewById<View>(R.id.cardhadis) as CardView
        val tglHadis = view.findViewById<View>(R.id.mTgl) as TextView
        val cardContainer = view.findViewById<View>(R.id.mCardContainer) as FrameLayout
        val judulHadis = view.findViewById<View>(R.id.mJudul) as TextView
        val imamHadis = view.findViewById<View>(R.id.mImam) as TextView
        val coverArbain = view.findViewById<View>(R.id.mCoverArbain) as ImageView

        judulHadis!!.text = haditsItem.text

        // The book subtitle is only built for real book codes, since getBuku is called with imam.
        // The label is hidden below regardless.
        if (haditsItem.imam == "PRO" || haditsItem.imam == "CAT" || haditsItem.imam!!.length == 0) {
            imamHadis!!.text = ""
        } else {
            val buku = mainActivity!!.getBuku(haditsItem.imam!!)
            imamHadis!!.text = getString(R.string.HR) + ". " + buku!!.judul  + " " + haditsItem.no
            ceknamebuk(buku.judul.toString(), imamHadis)
        }

        var path = haditsItem.content
        judulHadis!!.visibility = View.VISIBLE

        if (path!!.length != 0) {
            path =  "https://cdn.covers.example/cover/playlist/$path"

            coverArbain!!.visibility = View.VISIBLE

            Glide.with(mainActivity!!.applicationContext)
                .load(path)
                .centerCrop()
                .signature(ObjectKey(haditsItem.tgl))
                .into(coverArbain)

        }
        tglHadis!!.visibility = View.GONE
        imamHadis!!.visibility = View.GONE

        // The padding is converted from dp so the spacing is the same on every screen density.
        layoutHadis.setPadding(0, 0, 0, convertdptopx(24))

        layoutHadis.setOnClickListener {

            val addItem = JSONObject()

            // The callback receives only the id and title. Callers read "id" from this object.
            addItem.put("id", haditsItem.no)
            addItem.put("cat", haditsItem.text)


            mainActivity!!.setTitleThematic(haditsItem.text)
            clickListener.success(addItem)
        }

        // Items with a cover are placed at the top of the container
        if (path!!.length == 0) {
            mPlaylistContainer.addView(view)
        } else {
            mPlaylistContainer.addView(view, 0)
        }
    }

}
