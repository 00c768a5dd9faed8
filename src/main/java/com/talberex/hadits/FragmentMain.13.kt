package com.talberex.hadits

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.example.android.common.logger.Log
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the mini player bottom sheet: binds its views and wires playback, seek,
 * scroll, share and image-loading behaviour.
 */
class FragmentMain : Fragment() {
    private var mViewPager: RecyclerView? = null
    private var imgPodcast: ImageView? = null
    private var mShimmerPodcast: ShimmerFrameLayout? = null

    private var email  =""
    var mainActivity: MainActivity? = null

    private var mPause: ImageView? = null
    private var mSeekBar: AppCompatSeekBar? = null
    private var mDuration: TextView? = null
    private var mPosition: TextView? = null
    private var mTitlePlayer: TextView? = null
    private var mBottomSheetMiniPlayer: BottomSheetDialog? = null
    private var mBacaPodcast: LinearLayout? = null
    private var mSharePodcast: LinearLayout? = null
    private var mShareWaPodcast: LinearLayout? = null
    fun showMiniPlayer(list: JSONArray,title: String, img: String,cdn: String)
    {
        mainActivity!!.ErrorLog("trackdadheno",cdn)

        mainActivity!!.setImgUrl(img)
        mainActivity!!.setTitlePodcast(title)
        setSelectedItemPodcast(mainActivity!!.getMSelectedListAudio().optJSONObject(0)!!)
        val imam = getSelectedItemPodcast().optString("imam")
        val nohadits = getSelectedItemPodcast().optString("no_hadits")
        mainActivity!!.ErrorLog("trackdadhepod","img $img")
        mainActivity!!.ErrorLog("trackdadhepod","podcast $cdn")

        mBottomSheetMiniPlayer = null
        val off  = mainActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val sheetView = off.inflate(R.layout.miniplayer, null)
        mBottomSheetMiniPlayer = BottomSheetDialog(mainActivity!!, R.style.AppBottomSheetDialogTheme)
        mBottomSheetMiniPlayer!!.setContentView(sheetView)
        mBottomSheetMiniPlayer!!.show()
        val view = this.view
        mBottomSheetMiniPlayer?.behavior?.setPeekHeight(view!!.measuredHeight)
        val bottomSheet  = mBottomSheetMiniPlayer?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
        bottomSheet.background = null

        val mRepeat    = sheetView.findViewById<ImageView>(R.id.mReplay)
        mPause         = sheetView.findViewById<ImageView>(R.id.mPlayPause)
        sheetView.findViewById<ImageView>(R.id.mMenu).setOnClickListener { showMenuPlayer() }
        val mNext      = sheetView.findViewById<ImageView>(R.id.mForward)
        mPosition      = sheetView.findViewById<TextView>(R.id.mPosition)
        mDuration      = sheetView.findViewById<TextView>(R.id.mDuration)
        mSeekBar       = sheetView.findViewById<AppCompatSeekBar>(R.id.mSeekBar)
        mTitlePlayer   = sheetView.findViewById<TextView>(R.id.mTitle)

        imgPodcast       = sheetView.findViewById<ImageView>(R.id.imgPodcast)

        mBacaPodcast           = sheetView.findViewById<LinearLayout>(R.id.mBaca)
        mSharePodcast          = sheetView.findViewById<LinearLayout>(R.id.mShare)
        mShareWaPodcast        = sheetView.findViewById<LinearLayout>(R.id.mShareWa)

        mShimmerPodcast       = sheetView.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)

        mRepeat.setOnClickListener {
            // Both skip buttons act only while audio is playing, so a paused player ignores them.
            mainActivity!!.logger("c_play_bottom_sheet_podcast", "click")
            if(mainActivity!!.getMediaPlayer()!!.isPlaying) {
                // Rewind applies only if at least 10000 ms have been played. Closer to the start
                // than that, the tap does nothing.
                if ((mainActivity!!.getMediaPlayer()!!.currentPosition - 10000) >= 0) {
                    mainActivity!!.getMediaPlayer()!!.seekTo(mainActivity!!.getMediaPlayer()!!.currentPosition - 10000)
                    // The segment lookup uses the player position read after seekTo, shifted by
                    // another 10000 ms.
                    val depoint = mainActivity!!.getMediaPlayer()!!.currentPosition - 10000
                    // This loop finds the segment holding depoint. Item i matches when its
                    // detik_mulai <= depoint <= the next item's detik_mulai. The last item matches
                    // when its own start is <= depoint. With starts 0, 30000, 60000 and depoint
                    // 45000, index 1 is chosen. A point that equals a boundary matches two items,
                    // and the later one wins because the loop does not break.
                    for (i in 0..(mainActivity!!.getMSelectedListAudio().length() - 1)) {
                        val isk: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i)
                        Log.d("heiinikamu", isk!!.toString())
                        if (i < (mainActivity!!.getMSelectedListAudio().length() - 1)) {
                            val isNext: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i+1)
                            // Every item in the selected list must be a JSONObject. Otherwise the
                            // !! on isk or isNext throws.
                            if (isNext!!.optInt("detik_mulai") >= depoint && depoint >= isk.optInt("detik_mulai")) {
                                mViewPager!!.scrollToPosition(i)
                                mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                            }
                        }else if(isk.optInt("detik_mulai") <= depoint){
                            mViewPager!!.scrollToPosition(i)
                            mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                        }

                    }
                }
            }
        }


        mPause!!.setOnClickListener(View.OnClickListener {
            try {
                if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                    mainActivity!!.getMediaPlayer()!!.pause()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                } else {
                    mainActivity!!.getMediaPlayer()!!.start()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_pause_white).into(mPause!!)
                    checkMusicPlaying(mainActivity!!.getMSelectedListAudio(), title, img)

                }
            } catch (e: IllegalArgumentException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread illegal Arg " + e.message)
                e.printStackTrace()
            } catch (e: SecurityException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread Secuiryt Arg " + e.message)
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread illegal Exception " + e.message)
                e.printStackTrace()
            } catch (e: IOException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread IOExcep " + e.message)
                e.printStackTrace()
            }
        })

        // This mirrors the rewind handler with +10000 ms. It runs only when the jump stays within
        // the duration.
        mNext.setOnClickListener {
            if(mainActivity!!.getMediaPlayer()!!.isPlaying) {
                // This limit stops a seek past the end of the track.
                if ((mainActivity!!.getMediaPlayer()!!.currentPosition + 10000) <= mainActivity!!.getMediaPlayer()!!.duration) {
                    mainActivity!!.getMediaPlayer()!!.seekTo(mainActivity!!.getMediaPlayer()!!.currentPosition + 10000)
                    val depoint = mainActivity!!.getMediaPlayer()!!.currentPosition + 10000
                    for (i in 0..(mainActivity!!.getMSelectedListAudio().length() - 1)) {
                        val isk: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i)
                        Log.d("heiinikamu", isk!!.toString())
                        if (i < (mainActivity!!.getMSelectedListAudio().length() - 1)) {
                            val isNext: JSONObject? =
                                mainActivity!!.getMSelectedListAudio().optJSONObject(i + 1)
                            if (isNext!!.optInt("detik_mulai") >= depoint && depoint >= isk.optInt(
                                    "detik_mulai"
                                )
                            ) {
                                mViewPager!!.scrollToPosition(i)
                                mainActivity!!.getMSubtitlePodcast()!!.text =
                                    "${isk.optString("judul")}"

                            }
                        } else if (isk.optInt("detik_mulai") <= depoint) {
                            mViewPager!!.scrollToPosition(i)
                            mainActivity!!.getMSubtitlePodcast()!!.text =
                                "${isk.optString("judul")}"

                        }

                    }
                }
            }
        }

        val recyclerAyat = sheetView.findViewById<LinearLayout>(R.id.mBottomSheet)
        mViewPager = sheetView.findViewById<RecyclerView>(R.id.mPager)


        // Only changes made by the user seek the player and move the pager. Programmatic progress
        // updates fall through.
        mSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mainActivity!!.getMediaPlayer()!! != null) {
                    if (fromUser) {
                        mainActivity!!.getMediaPlayer()!!.seekTo(progress)
                        mainActivity!!.ErrorLog("trackdadhemusic",progress.toString())
                        // This is the same segment lookup as the skip buttons, keyed on the seek
                        // bar progress. The progress is fed straight to seekTo, so detik_mulai is
                        // compared in the player's unit.
                        for (i in 0..(mainActivity!!.getMSelectedListAudio().length() - 1)) {
                            val isk: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i)
                            mainActivity!!.ErrorLog("trackdadhemusic",isk!!.toString())
                            if (i < (mainActivity!!.getMSelectedListAudio().length() - 1)) {
                                val isNext: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i+1)
                                if (isNext!!.optInt("detik_mulai") >= progress && progress >= isk.optInt("detik_mulai")) {
                                    mViewPager!!.scrollToPosition(i)
                                    mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                                }
                            }else if(isk.optInt("detik_mulai") <= progress){
                                mViewPager!!.scrollToPosition(i)
                                mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                            }
                        }
                    }
                }
            }

            // The touch flag stays set for the whole drag. Other code can then tell the user is
            // holding the bar.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                setMSeekInTouch(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setMSeekInTouch(false)
            }
        })

        // The pager is horizontal and snaps one item at a time through the PagerSnapHelper below.
        // Each settled page corresponds to one segment.
        mViewPager!!.layoutManager = LinearLayoutManager(mainActivity!!, LinearLayoutManager.HORIZONTAL, false)
        mViewPager!!.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acting only on SCROLL_STATE_IDLE seeks once per swipe, not on every scroll
                // frame.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {

                    val list =mViewPager!!.layoutManager as LinearLayoutManager
                    // This needs a visible item. Position -1 or an index past the list makes
                    // optJSONObject return null, and the !! below throws.
                    val po = list.findFirstVisibleItemPosition()
                    val itemPo = mainActivity!!.getMSelectedListAudio().optJSONObject(po)
                    setSelectedItemPodcast(mainActivity!!.getMSelectedListAudio().optJSONObject(po)!!)
                    val startPo = itemPo!!.optInt("detik_mulai")
                    // Swiping to a page seeks the audio to that segment's detik_mulai. The pager
                    // therefore drives playback as well as following it.
                    mainActivity!!.getMediaPlayer()!!.seekTo(itemPo.optInt("detik_mulai"))
                    mainActivity!!.getMSubtitlePodcast()!!.text = "${itemPo.optString("judul")}"

                }
            }
        })
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(mViewPager);

        // Closing the sheet while audio is still playing hands over to the main mini player, so
        // playback keeps a visible control.
        mBottomSheetMiniPlayer!!.setOnDismissListener {
            if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }
        }
        mBottomSheetMiniPlayer!!.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog

            // The behavior is taken from the parent of the inflated view. This only resolves once
            // the dialog is shown and the view is attached.
            val bs = sheetView.parent as View

            val  bottomSheet2 = BottomSheetBehavior.from(bs)
            bottomSheet2.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(p0: View, p1: Int) {
                    // Dragging the sheet fully hidden has the same effect as dismissing it. The
                    // main mini player appears if audio plays, then the dialog is dismissed.
                    if (p1 == BottomSheetBehavior.STATE_HIDDEN) {
                        if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                            showMainMiniPlayer(title, img)
                        }
                        d.dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    /* Do Nothing at the Moment */
                }
            })
        }

        mBottomSheetMiniPlayer!!.show()
        // This is a one-shot check 5000 ms after opening. If playback has not started by then, a
        // toast is shown and a not_yet_download event is logged with the track details.
        var tRemove: Timer? = Timer()
        val handlerRemove = Handler()
        tRemove?.schedule(object : TimerTask(){
            override fun run() {
                // TimerTask runs on a background thread. Posting through the Handler moves the
                // toast and logging onto the thread that created it.
                handlerRemove.post(Runnable {
                    if(!mainActivity!!.getMediaPlayer()!!.isPlaying) {
                        val T1  = Toast.makeText(requireContext(), "Generating more content", Toast.LENGTH_LONG)
                        if (T1.view!!.isShown) { // true if visible
                            T1.cancel()
                        }else{
                            T1.show()
                            val params = Bundle()
                            params.putString("title",title)
                            params.putString("imam",imam)
                            params.putString("nohdt",nohadits)
                            params.putString("cdn",cdn)
                            mainActivity!!.logger("not_yet_download",params)

                        }


                    }
                })
            }

        },5000 )
        // Only a cancel stops the pending check. A plain dismiss leaves the timer scheduled.
        mBottomSheetMiniPlayer?.setOnCancelListener {
            if (tRemove != null) {
                tRemove!!.cancel()
                tRemove = null
            }
        }
        mBacaPodcast!!.setOnClickListener {
            mainActivity!!.setOpenFrom("podcast")
            mainActivity!!.setImam(getSelectedItemPodcast().optString("imam"))
            // toInt throws NumberFormatException when no_hadits is empty or not numeric.
            mainActivity!!.noHadits = getSelectedItemPodcast().optString("no_hadits").toInt()
            mainActivity!!.setActivePage("kitab")
            mBottomSheetMiniPlayer?.dismiss()
            if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }

        }

        // This is a general share through the system chooser. The broadcast PendingIntent lets
        // ShareReceiver learn which target was picked.
        mSharePodcast!!.setOnClickListener {
            try {
                val url = getSelectedItemPodcast().optString("content")
                // substringAfter returns the whole string when the prefix is absent, so a content
                // value without it is appended in full.
                val actualPartOfTheLink = "https://podcast-share.example/" + url.substringAfter("https://podcast-share.example");

                val sendIntent: Intent =  Intent()

                val senderi = Intent(requireContext(),ShareReceiver::class.java)

                val bee = Bundle()
                bee.putString("imam",imam)
                bee.putString("nohdt",nohadits)
                bee.putString("filename",cdn)
                bee.putString("category","podcast")
                bee.putString("title",title)
                senderi.putExtras(bee)
                // The two flags are separate bits, so adding them gives the same value as a
                // bitwise or.
                val pendingIntent = PendingIntent.getBroadcast(requireContext(),0,senderi, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE)

                sendIntent.action = Intent.ACTION_SEND

                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT,  actualPartOfTheLink)
                startActivity(Intent.createChooser(sendIntent, "send to",pendingIntent.intentSender))
                // The share is recorded with target "random" as soon as the chooser opens, before
                // any target is picked.
                mainActivity!!.insertShare(imam,nohadits,email,
                    "podcast",
                    cdn,
                    "random",
                    title,
                )
            } catch (e: Exception) {
                e.printStackTrace()
                mainActivity!!.showMessage(getString(R.string.app_name_v2),"Gagal share hadits - ${e.message}")

            }
            // The sheet closes after a share attempt whether it succeeded or not.
            mBottomSheetMiniPlayer?.dismiss()
            if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }
        }

        mShareWaPodcast!!.setOnClickListener {


            val url = getSelectedItemPodcast().optString("content")

            var actualPartOfTheLink = url.substringAfter("https://podcast-share.example");
            val sendIntent: Intent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            // Restricting the package sends the text straight to WhatsApp without a chooser.
            sendIntent.setPackage("com.whatsapp")
            sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://podcast-share.example"+actualPartOfTheLink);
            // A null result means no WhatsApp activity can take the intent. The handler returns
            // before anything is logged or started.
            if (sendIntent.resolveActivity(requireContext().getPackageManager()) == null) {
                Toast.makeText(requireContext(), "Silahkan install whatsapp terlebih dahulu", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            mainActivity!!.insertShare(imam,nohadits,email,
                "podcast",
                cdn,
                "com.whatsapp",
                title,
            )
            startActivity(sendIntent)
        }
        // An empty image URL hides both the image and the shimmer, so no placeholder keeps
        // animating.
        if (img.length > 0) {
            Glide.with(mainActivity!!.applicationContext)
                .load(img)
                .listener(
                    object: RequestListener<Drawable>{
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide go on with its default failure handling.
                            // The shimmer keeps running in that case.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The image is revealed and the shimmer stopped only once the drawable
                            // is ready.
                            getImgPodcast()!!.visibility=View.VISIBLE

                            getMShimmerPodcast()?.stopShimmer()
                            getMShimmerPodcast()?.visibility = View.GONE
                            // Returning false lets Glide still set the drawable into imgPodcast.
                            return false
                        }



                    }
                )
                .into(imgPodcast!!)
        }else{
            getImgPodcast()!!.visibility=View.GONE

            getMShimmerPodcast()?.stopShimmer()
            getMShimmerPodcast()?.visibility = View.GONE

        }
        mTitlePlayer!!.text = title
        mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer- " + mainActivity!!.getAudioChange())
        // A new adapter is built only when the audio changed. Reopening the sheet for the same
        // track keeps the current pages.
        if(mainActivity!!.getAudioChange()) {
            mViewPager!!.adapter = PlaylistAdapter(mainActivity!!.getMSelectedListAudio(), mainActivity!!)

        }

        try {
            if(mainActivity!!.getAudioChange()) {
                mainActivity!!.runOnUiThread {
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                    // The initial progress is pushed only once the player reports a positive
                    // duration.
                    if(mainActivity!!.getMediaPlayer()!!.duration > 0) {
                        sendMsgToUI(0, mainActivity!!.getMediaPlayer()!!.duration, mainActivity!!.getMSelectedListAudio(), title, img)
                    }
                    // A changed track always starts on its first segment.
                    mViewPager!!.scrollToPosition(0)


                }
            }else{
                mainActivity!!.runOnUiThread {
                    // For an unchanged track, the button icon is synced to the player's current
                    // state.
                    if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                        Glide.with(mainActivity!!).load(R.drawable.icon_24_pause_white)
                            .into(mPause!!)
                    } else {
                        Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white)
                            .into(mPause!!)
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 1- " + e.message)
            e.printStackTrace()
        } catch (e: SecurityException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 2- " + e.message)
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 3- " + e.message)
            e.printStackTrace()
        } catch (e: IOException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 4- " + e.message)
            e.printStackTrace()
        } catch (e: Exception) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 5- " + e.message)
            e.printStackTrace()
        }
        mainActivity!!.ErrorLog("SEEK","Playing Start ")

    }
}
