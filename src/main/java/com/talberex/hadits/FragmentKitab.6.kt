package com.talberex.hadits

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.io.Serializable

class FragmentKitab : Fragment (), Serializable, OnActionItemClickListener {

    private var imam: String? = null
    var popupWindow: SelectionPopupWindow? = null
    private var textArab: SelectableTextView? = null
    private var textTerjemah: SelectableTextView? =null
    private var mMiniPlayer: LinearLayout? = null
    private var progressBarAudio: ProgressBar? = null
    private var mainActivity: MainActivity? = null
    private var mForward: ImageView? = null
    private var mReplay: ImageView? = null
    private var mPlayPause: ImageView? = null
    private var mClose: ImageView? = null
    private var divider: View? = null
    private var textArabMuallaqot: SelectableTextView? = null
    private var textTerjemahMuallaqot: SelectableTextView? = null

    private var tvTitle: TextView? = null
    private var noHadits : Int = 0


    internal fun setAudio() {
        // Skip back / forward by 10 seconds while playing
        mReplay?.setOnClickListener {
            if( mainActivity!!.mediaPlayer!!.isPlaying){
                // Seeks back only when at least 10 s have played; at 7000 ms the tap does nothing
                // rather than jumping to 0.
                if (mainActivity!!.mediaPlayer!!.currentPosition - 10000 >= 0) {
                    mainActivity!!.mediaPlayer!!.seekTo(mainActivity!!.mediaPlayer!!.currentPosition - 10000)
                }
            }
        }
        mForward?.setOnClickListener {
            if( mainActivity!!.mediaPlayer!!.isPlaying){
                // Skips forward only when 10 s or more remain: with duration 60000 and position
                // 55000, 65000 exceeds it and the tap is ignored.
                if(mainActivity!!.mediaPlayer!!.currentPosition + 10000 <=  mainActivity!!.mediaPlayer!!.duration){
                    mainActivity!!.mediaPlayer!!.seekTo(mainActivity!!.mediaPlayer!!.currentPosition + 10000)
                }
            }
        }
        mClose?.setOnClickListener {
            if(mainActivity!!.mediaPlayer!!.isPlaying){
                mainActivity!!.mediaPlayer!!.pause()
                // The icon changes to play only if playback was running, so an already paused
                // player keeps its current icon.
                Glide.with(requireContext()).load( R.drawable.icon_24_play_white).into(mPlayPause!!)
            }
            // Closing hides the mini player but only pauses playback; the player is not released.
            miniplyervisibility(false)
        }
        // A null imam is passed as an empty string; a null mainActivity makes the title read "null
        // - n".
        tvTitle?.text = "${ mainActivity?.changeImamtokitab(imam ?: "")} - $noHadits"
    }


    private fun miniplyervisibility(display : Boolean) {
        mMiniPlayer?.visibility = if (display) View.VISIBLE else View.GONE
    }

    internal fun progressBarAudioVisibility(display : Boolean) {
        progressBarAudio?.visibility = if (display) View.VISIBLE else View.GONE
        // The progress bar and play/pause button are never visible together.
        mPlayPause?.visibility =  if (display) View.GONE else View.VISIBLE
    }

    fun removeSelection() {
        // popupWindow, textArab and textTerjemah must be set; the muallaqot views may be null.
        popupWindow!!.hide()
        textArab!!.hideCursor()
        textArabMuallaqot?.hideCursor()
        textTerjemah!!.hideCursor()
        textTerjemahMuallaqot?.hideCursor()
        textArab!!.removeSelection()
        textArabMuallaqot?.removeSelection()
        textTerjemah!!.removeSelection()
        textTerjemahMuallaqot?.removeSelection()
    }

    fun showDivider() {
        divider!!.visibility = View.VISIBLE
    }

    fun hideDivider() {
        divider!!.visibility = View.GONE
    }

    fun previewSanad(){
        // imam must be set before this is called.
        mainActivity!!.bottomSheetSanad(this,imam!!,noHadits)
    }
}
