package com.talberex.hadits

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.android.common.logger.Log
import org.json.JSONArray
import org.json.JSONObject

class FragmentMain : Fragment() {
    var mLastReadContainer: LinearLayout? = null
    private var mBukuContainer: LinearLayout? = null
    private var mBukuContainer2: LinearLayout? = null
    private var mBukuContainer3: LinearLayout? = null
    private var mMoreLast: TextView? = null
    private var mPosterWindow: PopupWindow? = null
    private var mViewUpdate: LinearLayout? = null

    var bgLastReadContent = IntArray(31)

    internal var mainActivity: MainActivity? = null
    private var ready: Boolean = false
    private var userLocalData: UserLocalData? = null

    /**
     * The request starts on the UI thread, and the result is posted back to it, because the
     * callback thread isn't known.
     */
    fun getPlaylistHeader() {
        mainActivity!!.runOnUiThread {
            mainActivity!!.getPlaylistHeader(
                object : CallbackPlaylist() {
                    override fun success(data: JSONObject) {
                        try {
                            mainActivity!!.runOnUiThread {
                                val mRvPlaylistHorizontal = mainActivity!!.mRvPlaylistHorizontal
                                val mIvImagePlayerList = mainActivity!!.mIvImagePlayerList
                                mainActivity!!.mIvImagePlayerList?.setClipToOutline(true)
                                val mPlaylistName = mainActivity!!.mPlaylistName
                                val mCard = mainActivity!!.mMPlayerlistContainer
                                val mPlaylistDesc = mainActivity!!.mPlaylistDesc

                                // The card is shown only when the view exists and "list" is
                                // non-empty. A missing "list" gives null and throws, which the
                                // catch logs, leaving the card as it was.
                                if (mRvPlaylistHorizontal != null&& data.optJSONArray("list").length()>0) {
                                    mRvPlaylistHorizontal.layoutManager = LinearLayoutManager(
                                        mainActivity,
                                        LinearLayoutManager.HORIZONTAL,
                                        false
                                    )
                                    val adapter = AdapterPlaylistHorizontal(
                                        mainActivity,
                                        data.optJSONArray("list")
                                    )
                                    mRvPlaylistHorizontal.adapter = adapter
                                    if(mPlaylistName!=null){
                                        mPlaylistName.text =data.optString("title")
                                    }
                                    if(mPlaylistDesc!=null){
                                        mPlaylistDesc.text = data.optString("desc")
                                    }
                                    if(mIvImagePlayerList!=null){
                                        // The Apple picture wins over the Spotify one when it is
                                        // longer than 5 characters.
                                        var imagePictureUrl = data.optString("spotify_list_picture")
                                        if (data.optString("apple_list_picture").length > 5) {
                                            imagePictureUrl =
                                                data.optString("apple_list_picture")
                                        }
                                        Glide.with(this@FragmentMain)
                                            .load(imagePictureUrl).apply(
                                                RequestOptions().transform(
                                                    MultiTransformation(
                                                        CenterCrop(), RoundedCorners(15)
                                                    )
                                                )
                                            )
                                            .into(mIvImagePlayerList)
                                    }



                                    mCard?.visibility=View.VISIBLE
                                } else {
                                    mCard?.visibility=View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
        }
    }
    fun getGreetingCard() {
        mainActivity!!.runOnUiThread {
            mainActivity!!.getGreetingCards(
                object : CallbackGreeting() {
                    override fun success(data: JSONObject) {
                        try {
                            mainActivity!!.runOnUiThread {
                                val mRvPlaylistHorizontal =
                                    mainActivity!!.mRvGreetingCardHorizontal
                                val mIvImagePlayerList =
                                    mainActivity!!.mIvImageGreetingCardList
                                val mPlaylistName = mainActivity!!.mGreetingCardName
                                val mPlaylistDesc = mainActivity!!.mGreetingCardDesc
                                val mCard = mainActivity!!.mMGreetingcardContainer
                                if (mRvPlaylistHorizontal != null && data.optJSONArray("list").length()>0) {
                                    mRvPlaylistHorizontal.layoutManager = LinearLayoutManager(
                                        mainActivity,
                                        LinearLayoutManager.HORIZONTAL,
                                        false
                                    )
                                    val adapter = AdapterGreetingCardHorizontal(
                                        mainActivity,
                                        data.optJSONArray("list")
                                    )
                                    mRvPlaylistHorizontal.adapter = adapter

                                    if(mPlaylistName!=null){
                                        mPlaylistName.text =data.optString("title")
                                    }
                                    if(mPlaylistDesc!=null){
                                        mPlaylistDesc.text =data.optString("desc")
                                    }
                                    if(mIvImagePlayerList!=null){
                                        // The fallback order is Spotify, then Apple, then a
                                        // bundled banner. With neither URL the image is hidden,
                                        // but Glide still loads the banner into it.
                                        var imagePictureUrl = getString(R.string.base_api_url)+"/sality/banner/zikr.webp"
                                        if (data.optString("spotify_list_picture").length > 5) {
                                            imagePictureUrl = data.optString("spotify_list_picture")
                                        } else if (data.optString("apple_list_picture").length > 5) {
                                            imagePictureUrl =
                                                data.optString("apple_list_picture")
                                        }else{
                                            mIvImagePlayerList.visibility = View.GONE
                                        }
                                        Glide.with(this@FragmentMain)
                                            .load(imagePictureUrl).apply(
                                                RequestOptions().transform(
                                                    MultiTransformation(
                                                        CenterCrop(), RoundedCorners(48)
                                                    )
                                                )
                                            )
                                            .into(mIvImagePlayerList)
                                    }

                                    mCard?.visibility = View.VISIBLE
                                } else {
                                    mCard?.visibility = View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
        }
    }

    fun getDataPoster(list: JSONArray): ArrayList<JSONObject?> {
        val posters = ArrayList<JSONObject?>()
        Log.d("POSTER", list.toString())
        for (i in 0 until list.length()) {
            // Both branches stop at index 2, so at most two posters are returned whether or not
            // the user is pro. An empty array returns an empty list.
            if (!mainActivity!!.isPro && i >= 2) {
                break
            }
            if (mainActivity!!.isPro && i >= 2) {
                break
            }
            posters.add(list.optJSONObject(i))
        }
        return posters
    }

    /**
     * Showing the fragment again refreshes the list. After that, openFromNatification is set to
     * true.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mainActivity!!.showBottomNavigation()
            reloadData()
            mainActivity!!.openFromNatification = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 105 is the share flow; the popup is dismissed before parsing so it closes
        // even when the file name can't be parsed.
        if (requestCode == 105) {
            mPosterWindow?.dismiss()
            try {
                val path = mainActivity!!.posterToShare
                // The file name must look like "<imam>-<number>.jpg", for example
                // ".../muslim-12.jpg" gives "muslim" and "12". A name without "-" makes split[1]
                // throw, and the catch only skips logging.
                val splitEntire = path.split("/")
                val jpg = splitEntire[splitEntire.size - 1]
                val split = jpg.split("-")
                val muslim = split[0]
                val ayah = split[1].replace(".jpg", "", true)
                mainActivity!!.gaLogEvent("Share ", muslim, "" + ayah, "", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Called once the database can be read. Before this, reloadData returns before touching any
     * data.
     */
    fun dbReady() {
        ready = true
        reloadData()
    }

    fun reloadData() {
        try {

            mainActivity!!.title = getString(R.string.app_name_v2)
            mainActivity!!.subtitle = null
            // Title and subtitle are set before this guard, so they update even when the database
            // isn't ready or the fragment is detached.
            if (!ready || activity == null) return
            mainActivity!!.logs("isGrace " + mainActivity!!.isOnGrace)
            val data = mainActivity!!.lastRead
            mLastReadContainer?.removeAllViews()
            // The last index, or -1 for an empty array, which skips the loop below.
            var fruitsLength = data.length() - 1

            // Resized to 32 on every reload, while the field starts with 31 slots.
            bgLastReadContent = IntArray(32)

            mainActivity!!.listLastRead = JSONArray()
            var i = 0
            // Walks from the newest entry (the end of the array) backwards. Non-pro users see at
            // most two entries because of the break at i == 2. Pro users see every entry.
            while (i <= fruitsLength) {
                if (i == 2 && !mainActivity!!.isPro) {
                    break
                }
                // optJSONObject returns null for a non-object entry, so item.optString would throw
                // and the outer catch ends the whole reload.
                val item = data.optJSONObject(fruitsLength - i)
                val imam = item.optString("imam")
                val noHadits = item.optInt("no")
                val tgl = item.optString("tgl")
                addLastRead(imam, noHadits, tgl, i)
                if (i == fruitsLength)
                    break
                i++
            }
            // With "firstAlert" unset, trending is skipped on a launch coming from the splash
            // screen. Once it is set, trending always loads.
            if (!mainActivity!!.applicationContext.getSharedPreferences(
                    "userDetails",
                    Context.MODE_PRIVATE
                )
                    .getBoolean("firstAlert", false)
            ) {
                if (!mainActivity!!.isFromSplash) {
                    getTrending()
                }
            } else {
                getTrending()
            }


            // This pushes the local history to the account only once: the first time it runs with
            // more than one local entry. The flag is stored even when nothing was sent, so a user
            // with zero or one entry is never pushed later.
            if (userLocalData != null && userLocalData!!.userLoggedIn) {
                mainActivity!!.logs("lastread status lastread8 " + userLocalData!!.getBooleanKeyValue("firstSynchLastRead9"))
                if (!userLocalData!!.getBooleanKeyValue("firstSynchLastRead9") && fruitsLength > 0) {
                    mainActivity!!.addLastReadMulti(data, null)
                }
                userLocalData!!.storeKeyValue("firstSynchLastRead9", true)
            }
            if (data.length() == 2) {
                if (mainActivity!!.isPro) {
                }

            }
            // The empty placeholder and the "start reading" label appear only when there is no
            // local history. Otherwise the label reads "more".
            if (data.length() == 0) {
                addLastReadEmpty(0)
                mMoreLast!!.text = getString(R.string.start_read)
            } else {
                mMoreLast!!.text = getString(R.string.more)
            }

            // The server history is pulled only once per "isGetSynchLastRead8" flag. The flag is
            // stored right after the request is made, not on success, so a failed fetch is never
            // retried.
            if (userLocalData != null && userLocalData!!.userLoggedIn) {
                if (!userLocalData!!.getBooleanKeyValue("isGetSynchLastRead8")) {

                    mainActivity!!.getLastReadFromServer(object : CallbackContext() {
                        override fun success(result: JSONArray?) {
                            try {
                                // A null result throws here, the catch swallows it, and the list
                                // keeps what the first pass drew.
                                val dataLastRead = result!!
                                var fruitsLength = dataLastRead.length() - 1
                                // Server rows are added oldest-last to newest-first by walking
                                // down the array, with the server key "no_hdt" in place of the
                                // local "no".
                                for (i in fruitsLength downTo 0) {
                                    val item = dataLastRead.optJSONObject(i)
                                    mainActivity!!.userLocalData!!.addLastRead(
                                        item.optString("imam"),
                                        item.optInt("no_hdt"),
                                        item.optString("tgl")
                                    )
                                }

                                //isinya hasil last read dr account setelah mendapatkan sync
                                val data = mainActivity!!.lastRead
                                mLastReadContainer?.removeAllViews()
                                fruitsLength = data.length() - 1
                                bgLastReadContent = IntArray(32)
                                mainActivity!!.listLastRead = JSONArray()
                                var i = 0
                                while (i <= fruitsLength) {
                                    if (i == 2 && !mainActivity!!.isPro) {
                                        break
                                    }
                                    val item = data.optJSONObject(fruitsLength - i)
                                    val imam = item.optString("imam")
                                    val noHadits = item.optInt("no")
                                    val tgl = item.optString("tgl")
                                    addLastRead(imam, noHadits, tgl, i)
                                    if (i == fruitsLength)
                                        break
                                    i++
                                }
                                if (data.length() == 2) {
                                    if (mainActivity!!.isPro) {
                                    }
                                }

                                if (data.length() == 0) {
                                    addLastReadEmpty(0)
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    userLocalData!!.storeKeyValue("isGetSynchLastRead8", true)
                }

            }

            if ((mainActivity!!.isPro || mainActivity!!.isOnGrace) && data.length() > 0 && data.length() < 30) {
            } else if (!mainActivity!!.isPro) {
                data.length()
            }


            // The update banner check runs on every reload until the info is closed, and it passes
            // this fragment so the activity can call viewUpdate.
            mainActivity!!.let {
                if (!it.isInfoUpgradeClosed()) {
                    it.ErrorLog("trackdadheupdate", "ada")
                    it.isAdaUpdate(fragmentMain = this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * mViewUpdate must be bound before this is called, or the !! throws.
     */
    fun viewUpdate(visible: Boolean) {
        if (visible) {
            mViewUpdate!!.visibility = View.VISIBLE
        } else {
            mViewUpdate!!.visibility = View.GONE
        }
    }

    /**
     * ready is only ever switched on here, never off, so after one load reloadData stays active.
     */
    override fun onResume() {
        super.onResume()
        mainActivity!!.showBottomNavigation()
        if (mainActivity!!.alldbLoaded) {
            ready = true
        }
        reloadData()
    }


    /**
     * getBuku must return a book for imam, or the !! throws.
     */
    fun addBuku(imam: String, bukuNo: Int) {
        val buku = mainActivity!!.getBuku(imam)!!

        val ll = mainActivity!!.applicationContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val itemLastRead = ll.inflate(R.layout.item_buku, null)
        val mCardContainer = itemLastRead.findViewById<View>(R.id.mCardContainer) as LinearLayout
        val mCover = itemLastRead.findViewById<View>(R.id.mCover) as ImageView
        val mImam = itemLastRead.findViewById<View>(R.id.mImam) as TextView
        val mNomor = itemLastRead.findViewById<View>(R.id.mNomor) as TextView

        mImam.text = buku.getBuku()
        mNomor.text = buku.getJumlahHadits().toString() + " " + getString(R.string.hadits)

        // An imam outside this list keeps the layout's default cover.
        when {
            imam == "tirmidzi" -> mCover.setImageResource(R.drawable.tirmidzi)
            imam == "darimi" -> mCover.setImageResource(R.drawable.darimi)
            imam == "abudaud" -> mCover.setImageResource(R.drawable.abudaud)
            imam == "muslim" -> mCover.setImageResource(R.drawable.muslim)
            imam == "ahmad" -> mCover.setImageResource(R.drawable.ahmad)
            imam == "malik" -> mCover.setImageResource(R.drawable.malik)
            imam == "nasai" -> mCover.setImageResource(R.drawable.nasai)
            imam == "bukhari" -> mCover.setImageResource(R.drawable.bukhari)
            imam == "ibnumajah" -> mCover.setImageResource(R.drawable.ibnumajah)
        }

        // Opening a book always starts at hadith 1 and marks the navigation as not coming from a
        // notification.
        mCardContainer.setOnClickListener {
            mainActivity!!.imam = imam
            mainActivity!!.noHadits = 1
            mainActivity!!.openFromNatification = false
            mainActivity!!.setActivePage("infokitab")
        }
        // bukuNo picks one of three rows. Any other value builds the item but never attaches it.
        when (bukuNo) {
            1 -> {
                mBukuContainer?.addView(itemLastRead)
            }
            2 -> {
                mBukuContainer2?.addView(itemLastRead)
            }
            3 -> {
                mBukuContainer3?.addView(itemLastRead)
            }
        }
    }




}
