package com.talberex.hadits

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.IOException
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

class FragmentMain : Fragment() {
    var mainActivity: MainActivity? = null
    private val stop = AtomicBoolean(false)

    lateinit var selectedItemPodcast:JSONObject

    private var mBottomSheetMiniPlayer: BottomSheetDialog? = null
    private var timerTask: Timer? = null

    private var mShimmerPodcast: ShimmerFrameLayout? = null

    private var mDuration: TextView? = null

    private var mSeekInTouch = false

    private var mPause: ImageView? = null

    private var mViewPager: RecyclerView? = null

    private var imgPodcast: ImageView? = null

    fun getMViewPager(): RecyclerView? {
        return mViewPager
    }

    fun getImgPodcast(): ImageView? {
        return imgPodcast
    }

    fun getMShimmerPodcast(): ShimmerFrameLayout? {
        return mShimmerPodcast
    }


    /**
     * Stores the list, then compares cdn with the track recorded on the activity: a new cdn tears
     * down any player that is playing and clears it, while the same cdn keeps the existing player
     * and only reopens the mini player.
     */
    fun playMp3(cdn: String,list: JSONArray,title: String,img: String) {

        mainActivity!!.mSelectedListAudio = list
        // audioChange records whether this call switched tracks, so it is true only when cdn
        // differs from the previous playingAudio.
        if (cdn != mainActivity?.playingAudio) {
            if (mainActivity!!.mediaPlayer != null && mainActivity!!.mediaPlayer!!.isPlaying) {
                timerTask?.cancel()

                // stop() is followed by release(), so the old instance cannot be reused and the
                // reference is cleared right after.
                mainActivity!!.mediaPlayer!!.stop()
                mainActivity!!.mediaPlayer!!.release()

                if(mPause!= null) {
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                }
            }
            // Cleared even when the old player was paused or idle, so any non-playing player is
            // dropped without release() and a fresh one is built below.
            mainActivity!!.mediaPlayer = null
            mainActivity?.playingAudio = cdn
            mainActivity!!.audioChange = true
        } else {
            mainActivity!!.audioChange = false
        }
        mainActivity!!.ErrorLog("SEEK","Playing " + cdn + " - " + mainActivity!!.audioChange)
        mainActivity!!.ErrorLog("trackdimgpod","img "  + img)

        if (mainActivity!!.mediaPlayer == null) {
            mainActivity!!.mediaPlayer = MediaPlayer()
            // Reset for each new player so a completion event from a partly buffered stream is
            // ignored until the buffering listener reports 100.
            mainActivity!!.audioBufferingDone = false
            mainActivity!!.mediaPlayer!!.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            mainActivity!!.mediaPlayer!!.setOnCompletionListener {
                // Completion only counts once the stream has fully buffered
                if(mainActivity!!.audioBufferingDone){
                    mainActivity!!.ErrorLog("SEEK","Playing Completer ")
                    timerTask?.cancel()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                    Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity!!.mPlayPause!!)
                    mainActivity!!.hideMiniPlayer()
                    mBottomSheetMiniPlayer!!.dismiss()
                }
            }
            mainActivity!!.mediaPlayer!!.setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener { mp, i ->
                if (i == 100) {
                    mainActivity!!.audioBufferingDone = true
                }
                mainActivity!!.ErrorLog("SEEK","Playing buffering " + i)
            })

            mainActivity!!.mediaPlayer!!.setOnPreparedListener {

                mainActivity!!.ErrorLog("SEEK","Playing Prepare ")
                // Duration can be reported as -1 for streams without a known length, so the label
                // is only set for positive values; e.g. 185000 ms becomes toMinute(185).
                if(mainActivity!!.mediaPlayer!!.duration > 0){
                    mDuration!!.text = toMinute(mainActivity!!.mediaPlayer!!.duration / 1000)
                }


            }

            mainActivity!!.ErrorLog("trackdadhepod2","img "  + img)
            mainActivity!!.ErrorLog("trackdadhepod2","podcast "  + cdn)


            showMiniPlayer(mainActivity!!.mSelectedListAudio!!,title,img,cdn)


            try {

                mainActivity!!.ErrorLog("SEEK","Playing " + cdn)
                // playingAudio was already set to cdn above, so this teardown branch runs only if
                // that assignment did not happen.
                if (cdn != mainActivity?.playingAudio?:null) {
                    if (mainActivity!!.mediaPlayer != null) {

                        timerTask?.cancel()

                        mainActivity!!.mediaPlayer!!.stop()
                        mainActivity!!.mediaPlayer!!.release()

                        Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                        Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity!!.mPlayPause!!)
                    }
                }

                // playback only starts after a finished network check found the device online
                if (mainActivity!!.networkOnline && mainActivity!!.checkNetworkDone) {
                    val uri = Uri.parse(cdn)
                    // prepare() is synchronous and blocks the calling thread until the stream is
                    // ready, which also fires the prepared listener before playingAudio is set.
                    mainActivity!!.mediaPlayer!!.setDataSource(mainActivity!!, uri)
                    mainActivity!!.mediaPlayer!!.prepare()
                    mainActivity?.playingAudio = cdn
                } else {
                    mainActivity!!.showToast("Network it not available")
                }
            } catch (e: IllegalArgumentException) {
                mainActivity!!.ErrorLog("SEEK","Playing 1 " + cdn)
                e.printStackTrace()
            } catch (e: SecurityException) {
                mainActivity!!.ErrorLog("SEEK","Playing 2 " + cdn)
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                mainActivity!!.ErrorLog("SEEK","Playing 3 " + cdn)
                e.printStackTrace()
            } catch (e: IOException) {
                mainActivity!!.ErrorLog("SEEK","Playing 4 " + cdn)
                e.printStackTrace()
            }
        } else {
            showMiniPlayer(mainActivity!!.mSelectedListAudio!!,title,img,cdn)
        }

    }

    fun setMSeekInTouch(mSeekInTouch: Boolean) {
        this.mSeekInTouch = mSeekInTouch
    }


}
