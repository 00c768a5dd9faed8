package com.talberex.hadits

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.android.common.logger.Log
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class FragmentMain : Fragment() {

    var mainActivity: MainActivity? = null
    private var mSelectedPodcast: HaditsItem? = null
    private var timerTask: Timer? = null
    private val stop = AtomicBoolean(false)
    private var mBottomSheetMiniPlayer: BottomSheetDialog? = null
    private var mSeekBar: AppCompatSeekBar? = null
    private var mPosition: TextView? = null
    private var mDuration: TextView? = null
    private var mPause: ImageView? = null
    private var mViewPager: RecyclerView? = null

    // Polls the media player and pushes its progress to the UI while it is playing.
    private fun checkMusicPlaying(array: JSONArray, title: String, img: String) {
        // Each call starts a new Timer without cancelling the previous one, and only the latest is
        // kept in timerTask for the close action to cancel.
        timerTask = Timer()
        timerTask?.schedule(object : TimerTask() {
            override fun run() {
                try {
                    // Runs on the Timer thread, so player state can change between these checks
                    // and the reads below; the catches log such failures without stopping the
                    // timer.
                    if (mainActivity!!.mediaPlayer != null) {
                        if (mainActivity!!.mediaPlayer!!.isPlaying && mainActivity!!.mediaPlayer!!.duration > 0) {
                            val position = mainActivity!!.mediaPlayer!!.currentPosition
                            val duration = mainActivity!!.mediaPlayer!!.duration

                            sendMsgToUI(position, duration, mainActivity!!.mSelectedListAudio, title, img)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread illegal Arg " + e.message)
                    e.printStackTrace()
                } catch (e: SecurityException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread Security" + e.message)
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread illegalState" + e.message)
                    e.printStackTrace()
                } catch (e: IOException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread IOEx" + e.message)
                    e.printStackTrace()
                }
            }
        }, 1000, 2)
    }

    /**
     * Formats a signed count of seconds as mm:ss, e.g. 125 gives "02:05" and -7 gives "-00:07";
     * minutes above 99 print with three digits.
     */
    private fun toMinute(totalSeconds: Int): String {
        val negativeSignStr: String = if (totalSeconds < 0) "-" else ""
        val mDetik: Double = abs(totalSeconds.toDouble())
        val minutes = Math.floor(mDetik / 60.0).toInt()
        // Seconds are rounded, so a remainder of 59.5 or more shows as "60" rather than carrying
        // into minutes; with whole-second input this never happens.
        val seconds = (mDetik % 60.0).roundToInt()

        return negativeSignStr + minutes.toString().padStart(2, '0') + ":" + seconds.toString().padStart(2, '0')
    }

    /**
     * i is the current position and i1 the duration, both in milliseconds; the work is posted to
     * the main thread because the views can only be touched there.
     */
    private fun sendMsgToUI(i: Int, i1: Int, rawList: JSONArray, title: String, img: String) {
        mainActivity!!.runOnUiThread {
            // The play/pause icons follow the player state at the moment this runs on the UI
            // thread, which may differ from when the poll was taken.
            if (mainActivity!!.mediaPlayer!!.isPlaying) {
                Glide.with(mainActivity!!).load(R.drawable.icon_24_pause_white).into(mPause!!)
                Glide.with(mainActivity!!).load(R.drawable.ic_pause_black_24).into(mainActivity?.mPlayPause!!)

            } else {
                Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity?.mPlayPause!!)
            }

            mSeekBar!!.max = i1
            mSeekBar!!.progress = i
            mPosition!!.text = toMinute(i / 1000)
            // Remaining time is position minus duration, so it is zero or negative and toMinute
            // prefixes "-"; e.g. 30000 and 90000 ms give "-01:00".
            mDuration!!.text = toMinute((i - i1) / 1000)

            // Select the item whose start second matches the current playback second.
            for (ii in 0 until mainActivity!!.mSelectedListAudio.length()) {
                // "detik_mulai" is read in milliseconds and compared at whole-second resolution,
                // so the match holds for any poll that falls within that second, and the item is
                // reselected and scrolled to each time.
                if (floor(mainActivity?.mSelectedListAudio!!.optJSONObject(ii).optInt("detik_mulai") / 1000.0).toInt() == floor(i / 1000.0).toInt()) {
                    setSelectedItemPodcast(mainActivity?.mSelectedListAudio!!.optJSONObject(ii)!!)
                    mViewPager!!.scrollToPosition(ii)

                    val objPlaylist = mainActivity?.mSelectedListAudio!!.optJSONObject(ii)
                    Log.d("heiinikamu", objPlaylist.toString())
                    mainActivity!!.mSubtitlePodcast!!.text = objPlaylist.optString("judul")
                }
            }
            // Called on every poll, even when no playlist item matches the current second.
            mainActivity!!.updateMiniPlayer(i, i1)
        }
    }

    /**
     * Shows the mini-player options sheet: open the playlist, dismiss the sheet, or close playback
     * entirely.
     */
    fun showMenuPlayer() {
        try {
            val view: View = mainActivity!!.layoutInflater.inflate(R.layout.miniplayer_menu, null)
            val dialog = BottomSheetDialog(mainActivity!!, R.style.AppBottomSheetDialogTheme)

            dialog.setContentView(view)
            dialog.show()

            // Clears the sheet container's default background so the themed layout shows through.
            val bottomSheetInternal = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            (bottomSheetInternal as FrameLayout?)!!.background = null

            view.findViewById<LinearLayout>(R.id.mOpen).setOnClickListener {
                mainActivity!!.ErrorLog("GREET", "=> Playlist Clicked")

                mainActivity!!.selectedlaylistId = mSelectedPodcast!!.no

                val objPlaylist = JSONObject()
                objPlaylist.put("id", mSelectedPodcast!!.no)
                objPlaylist.put("cat", mSelectedPodcast!!.text)
                mainActivity!!.selectedListPlaylist = objPlaylist
                val gotTo = "galeryplaylistnew"
                mainActivity!!.activePage = gotTo

                if (dialog != null)
                    dialog.dismiss()
                mBottomSheetMiniPlayer!!.dismiss()
                showMainMiniPlayer("", "")
            }

            view.findViewById<LinearLayout>(R.id.bTutup).setOnClickListener {
                if (dialog != null)
                    dialog.dismiss()
            }

            view.findViewById<LinearLayout>(R.id.mClose).setOnClickListener {
                // Stopping the poll first keeps the timer from posting progress for a player that
                // is about to be stopped.
                if (timerTask != null) {
                    timerTask!!.cancel()
                }
                if (dialog != null)
                    dialog.dismiss()
                mBottomSheetMiniPlayer!!.dismiss()
                mainActivity?.playingAudio = ""
                if (mainActivity!!.mediaPlayer != null) {
                    mainActivity!!.mediaPlayer!!.stop()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                    Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity?.mPlayPause!!)
                    mainActivity!!.hideMiniPlayer()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
