package com.talberex.hadits

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.talberex.hadits.api.response.DataPopulerKartuUcapan
import com.talberex.hadits.api.response.DataPopulerPodcast
import com.talberex.hadits.api.response.DataPopulerPoster
import org.json.JSONObject

class FragmentMain : Fragment() {

    var mainActivity: MainActivity? = null

    private var mTrendingContainer: LinearLayout? = null
    private var mTrendingload: LinearLayout? = null
    private var animDrawable5: AnimationDrawable? = null

    private var listPlaylistHadits: JSONObject? = JSONObject()
    private var listPodcastHadits: JSONObject? = JSONObject()

    private var adaNotifPodcast: Boolean = false
    private var adaNotifPlaylist: Boolean = false
    private var catPlaylistNotif: String = ""
    private var idPlaylistNotif: String = ""
    private var audioNotif: String = ""

    private fun setTrendingGaleri(list: MutableList<DataPopulerPoster?>?) {
        // Hides the loading animation before the rows are built, even when the list is null or
        // empty.
        animationLoadingTrending(false)
        // Clears old rows so that repeated calls replace the list instead of adding to it.
        mTrendingContainer?.removeAllViews()
        // One-based rank shown in tv_nomor. It counts every entry, including null ones, so ranks
        // follow list order.
        var i = 1
        list?.forEach { p: DataPopulerPoster? ->
            val item = (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_trending_poster, null)
            val containerItem = item.findViewById<View>(R.id.container_item) as LinearLayout
            val tvNomor = item.findViewById<View>(R.id.tv_nomor) as TextView
            val imgPoster = item.findViewById<View>(R.id.img_poster) as ImageView
            val tvDilihat = item.findViewById<View>(R.id.tv_dilihat) as TextView
            val tvImamNo = item.findViewById<View>(R.id.tv_imam_no) as TextView
            // 24dp of bottom padding spaces the stacked rows apart. It is converted to pixels
            // because setPadding takes pixels.
            containerItem.setPadding(0, 0, 0, convertdptopx(24))
            containerItem.setOnClickListener {
                mainActivity!!.logger("v_trending_galeri", "view")
                mainActivity!!.showPoster2(
                    "trending poster",
                    p?.url ?: "",
                    p?.urlCf ?: "",
                    p?.imam ?: "",
                    p?.no.toString(),
                )
            }
            tvNomor.text = i.toString()
            tvDilihat.text = p?.jumlahLihat.toString() + "x " + mainActivity!!.applicationContext.getString(R.string.views)
            val b = mainActivity!!.getBuku(p?.imam)
            // Requires getBuku to return a book for this imam; a null result throws here and stops
            // the rest of the list from being built.
            tvImamNo.text = "" + mainActivity!!.applicationContext.getString(R.string.HR) + ". " + b!!.judul + " " + p?.no
            Glide.with(requireContext()).load(p?.url ?: "?quality=10").centerCrop().into(imgPoster)
            i++
            mTrendingContainer?.addView(item)
        }
    }

    private fun setTrendingKartuUcapan(list: MutableList<DataPopulerKartuUcapan?>?) {
        animationLoadingTrending(false)
        mTrendingContainer?.removeAllViews()
        var i = 1
        list?.forEach { ucapan: DataPopulerKartuUcapan? ->
            val item = (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_trending_poster, null)
            val containerItem = item.findViewById<View>(R.id.container_item) as LinearLayout
            val tvNomor = item.findViewById<View>(R.id.tv_nomor) as TextView
            val imgPoster = item.findViewById<View>(R.id.img_poster) as ImageView
            val tvDilihat = item.findViewById<View>(R.id.tv_dilihat) as TextView
            val tvImamNo = item.findViewById<View>(R.id.tv_imam_no) as TextView
            containerItem.setPadding(0, 0, 0, convertdptopx(24))
            containerItem.setOnClickListener {
                mainActivity!!.logger("v_trending_kartu_ucapan", "view")
                mainActivity!!.showPoster2(
                    "trending kartu ucapan",
                    ucapan?.poster ?: "",
                    "",
                    ucapan?.imam ?: "",
                    ucapan?.nohdt.toString(),
                )
            }
            tvNomor.text = i.toString()
            tvDilihat.text = ucapan?.jumlahLihat.toString() + "x " + getString(R.string.views)
            val b = mainActivity!!.getBuku(ucapan?.imam)
            // Requires getBuku to return a book for this imam; a null result throws, just as in
            // the gallery list.
            tvImamNo.text = "" + getString(R.string.HR) + ". " + b!!.judul + " " + ucapan?.nohdt
            Glide.with(requireContext()).load(ucapan?.poster ?: "?quality=10").centerCrop().into(imgPoster)
            i++
            mTrendingContainer?.addView(item)
        }
    }

    private fun setTrendingPodcast(list: MutableList<DataPopulerPodcast?>?) {
        animationLoadingTrending(false)
        mTrendingContainer?.removeAllViews()
        var i = 1
        list?.forEach { pp: DataPopulerPodcast? ->
            val item = (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_trending_podcast, null)
            val containerItem = item.findViewById<LinearLayout>(R.id.container_item)
            val tvNomor = item.findViewById<View>(R.id.tv_nomor) as TextView
            val imgPoster = item.findViewById<View>(R.id.img_poster) as ImageView
            val tvDilihat = item.findViewById<View>(R.id.tv_dilihat) as TextView
            val tvTitle = item.findViewById<View>(R.id.tv_title) as TextView
            val tvDengarkan = item.findViewById<View>(R.id.tv_dengarkan) as TextView
            val imgPlay = item.findViewById<View>(R.id.img_play) as ImageView
            // findViewById with a type argument returns a nullable platform type, so a layout
            // without container_item throws here.
            containerItem.setPadding(0, 0, 0, convertdptopx(24))

            // Each row gets its own callback holding its play views, entry and container, so the
            // playlist result updates only that row. Id 0 is sent when the entry or its idPl is
            // null.
            mainActivity!!.getPlaylistHadits(pp?.idPl ?: 0, this.TrendingPodcastCallback(tvDengarkan, imgPlay, this, pp, containerItem))
            tvNomor.text = i.toString()
            tvDilihat.text = pp?.jumlahLihat.toString() + "x " + mainActivity!!.applicationContext.getString(R.string.listens)
            tvTitle.text = pp?.playlist
            i++

            // shown only when a playlist cover exists; the image loaded is the podcast cover
            if (pp?.playlistCover != null) {
                imgPoster.visibility = View.VISIBLE
                Glide.with(requireContext()).load("https://cdn.app-host.example/cover/podcast/" + pp.podcastCover).signature(ObjectKey(0)).into(imgPoster)
            }

            mTrendingContainer?.addView(item)
        }
    }

    /**
     * Fade durations are in milliseconds: a 10 ms fade in and a 2000 ms fade out between animation
     * frames.
     */
    private fun animationLoadingTrending(load: Boolean) {
        if (load) {
            mTrendingload?.visibility = View.VISIBLE
            animDrawable5?.setEnterFadeDuration(10)
            animDrawable5?.setExitFadeDuration(2000)
            animDrawable5?.start()
        } else {
            mTrendingload?.visibility = View.GONE
            animDrawable5?.stop()
        }
    }

    /**
     * The playlist flag is true only while this call runs. Any exception is caught and shown as an
     * alert, so the flag is always cleared afterwards.
     */
    fun openGreetingCards(cat: String) {
        catPlaylistNotif = cat.toString()
        adaNotifPlaylist = true
        try {
            mainActivity!!.setMKategoriGreetingCard(cat.toString())
            mainActivity!!.setActivePage("galeryGreetingCard")
        } catch (e: Exception) {
            mainActivity!!.showAlert("Greeting Cards", e.toString())
        }
        adaNotifPlaylist = false
    }

    /**
     * Id and category are kept after the call so the getters can read them later. Only the flag is
     * reset.
     */
    fun openPlaylist(idPlaylist: String, cat: String) {
        idPlaylistNotif = idPlaylist.toString()
        catPlaylistNotif = cat.toString()
        adaNotifPlaylist = true
        try {
            val playlist: JSONObject = JSONObject()
            playlist.put("id", idPlaylistNotif)
            playlist.put("cat", catPlaylistNotif)

            // A non-numeric id makes toInt throw NumberFormatException. The catch block turns that
            // into an alert, and the page is not switched.
            mainActivity!!.setSelectedlaylistId(idPlaylistNotif.toInt())
            mainActivity!!.setSelectedListPlaylist(playlist)
            mainActivity!!.setActivePage("galeryplaylistnew")
        } catch (e: Exception) {
            mainActivity!!.showAlert("playlist", e.toString())
        }
        adaNotifPlaylist = false
    }

    fun getCatPlaylistNotif(): String {
        return catPlaylistNotif
    }

    fun getAdaNotifPodcast(): Boolean {
        return adaNotifPodcast
    }

    fun setAdaNotifPodcast(adaNotifPodcast: Boolean) {
        this.adaNotifPodcast = adaNotifPodcast
    }

    fun getAdaNotifPlaylist(): Boolean {
        return adaNotifPlaylist
    }

    fun setAdaNotifPlaylist(adaNotifPlaylist: Boolean) {
        this.adaNotifPlaylist = adaNotifPlaylist
    }

    fun getIdPlaylistNotif(): String {
        return idPlaylistNotif
    }

    fun getAudioNotif(): String {
        return audioNotif
    }

    /**
     * The audio file and playlist id are saved first so they can be read through the getters even
     * if playback fails.
     */
    fun playPodcast(idPlaylist: String, file_audio: String) {
        audioNotif = file_audio.toString()
        idPlaylistNotif = idPlaylist.toString()
        adaNotifPodcast = true

        if (listPlaylistHadits != null) {
            try {
                mainActivity!!.hideProgress()
                // optJSONArray returns null when the id has no entry, and that null is passed on
                // to playMp3 as the track list.
                var trackList = listPodcastHadits!!.optJSONArray(idPlaylistNotif)
                playMp3("https://cdn.app-host.example/audio/playlist/" + audioNotif, trackList, "", "")
                // The podcast flag is cleared only after playMp3 returns. It stays true if
                // playback throws or if the guard above skips the block.
                adaNotifPodcast = false
            } catch (e: Exception) {
                e.printStackTrace()
                // The toast includes the whole podcast JSON to show which ids were present when
                // playback failed.
                mainActivity!!.showToast("Playlist $idPlaylistNotif:$e:$listPodcastHadits")
            }
        }
    }

    fun getPodcast() {
        // The podcast request is started on the UI thread, so this method may be called from any
        // thread.
        mainActivity!!.runOnUiThread {
            mainActivity!!.getPodcast(this.GetPodcastCallback(this))
        }
    }

}
