package com.talberex.hadits

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.io.IOException
import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener  {
    lateinit private var context : Context
    private lateinit var rv: RecyclerView
    private var listItem = ArrayList<DBHadits>()
    private var listItemSelect = mutableListOf<String>()
    private lateinit var tvItemSelect : TextView
    private lateinit var bookmarkMenu : View
    private lateinit var mTanggalBar : View
    private lateinit var tvTanggal : TextView
    private lateinit var adapterRecyclerView: KitabRecyclerView
    private lateinit var headerList : MutableList<SimpleAdapter.Item>
    lateinit var db : DBHadits
    private var exampleListener: OnKitabFragmentListener? = null
    private lateinit var intentKitab: Intent
    private lateinit var items : MutableList<SimpleAdapter.Item>
    private lateinit var mSearchView : SearchView
    private var lastPos : Int = 0
    private lateinit var mBaseHaditModels : ArrayList<BaseHaditModel>
    private val dua = 2000
    private var messageError = "0"
    var loadingBar: View? = null
    private val PERMISSION_ID = 222
    public var isShowAds: Boolean = false

    private var mArabicText: TextView? = null
    private var mTVtl: TextView? = null
    private var mTVawi: TextView? = null
    private var mTVtr: TextView? = null
    private var mTVxp: TextView? = null
    private var mTVxplamp: TextView? = null
    private var arabicFont = "Mushaf1_7.ttf"
    private var arabicFontSize = 1
    private var mOrientation = 2
    private var mRANGEPLUSID = 0
    private lateinit var mHaditShow: HaditShowModel
    private lateinit var mAlertBuilder: AlertDialog.Builder
    private var mPlayPause : ImageView? = null
    private var mPlayPauseBg : LinearLayout? = null
    private var mainActivity : MainActivity? = null
    private var isAlreadyPlay : Boolean = false
    private var listenerNext : Boolean = false
    private var rvHadist : RecyclerView? = null
    private var audioReady : Boolean = false
    private var tvDuration : TextView? = null
    var timerTask = com.talberex.hadits.TimerTask()
    private var adapter : FragmentKitabPagerAdapter? = null
    private var position : Int = 0
    private var mtvJudulBaris : TextView? = null
    


    /**
     * Stops and releases any player that is currently playing, then always installs a fresh
     * MediaPlayer, so each call starts from an idle player that can accept a new data source.
     */
    fun playmp3(url : String){
        // Play audiofile
        if(mainActivity!!.mediaPlayer != null){
            if (mainActivity!!.mediaPlayer!!.isPlaying) {
                mainActivity!!.timerTask.cancel()
                mainActivity!!.mediaPlayer!!.stop()
                mainActivity!!.mediaPlayer!!.release()
                Glide.with(requireContext())
                    .load(R.drawable.icon_24_play_white)
                    .into(mPlayPause!!)
            }
        }

        // The old reference is dropped even when it was not playing and so was never released
        // above; from here on the check below always creates a new player.
        mainActivity!!.mediaPlayer = null
        // audioChange is set before the icon update below, so that branch always shows the play
        // icon and the isPlaying branch is not reached from this method.
        mainActivity!!.audioChange = true
        if (mainActivity!!.mediaPlayer == null) {
            mainActivity!!.mediaPlayer = MediaPlayer()
            // Completion handling depends on this flag; it only turns true once buffering reports
            // 100 percent for the new player.
            mainActivity!!.audioBufferingDone = false
            mainActivity!!.mediaPlayer!!.setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
        }


        mainActivity!!.mediaPlayer!!.setOnCompletionListener{ mp ->
            mainActivity!!.ErrorLog("trackdaudio","selesai kitab")

            // Completion is only treated as the real end of the track after full buffering; a
            // completion fired before that leaves the icons and mini player unchanged.
            if(mainActivity!!.audioBufferingDone) {
                mainActivity!!.ErrorLog("SEEK", "Playing Completer ")
                mainActivity!!.timerTask?.cancel()
                Glide.with(requireContext())
                    .load(R.drawable.icon_24_play_white)
                    .into(mPlayPause!!)

                Glide.with(requireContext())
                    .load(R.drawable.ic_play_black_24)
                    .into(mainActivity!!.mPlayPause!!)

                mainActivity!!.hideMiniPlayer()
            }
        }
        // Only an exact 100 counts as fully buffered; any lower percent leaves audioBufferingDone
        // false.
        mainActivity!!.mediaPlayer!!.setOnBufferingUpdateListener{ mp, percent ->
            if(percent == 100) mainActivity!!.audioBufferingDone = true
            mainActivity!!.ErrorLog("SEEK", "Playing buffering " + percent)
        }
        mainActivity!!.mediaPlayer!!.setOnPreparedListener {
            mainActivity!!.ErrorLog("SEEK", "Playing Prepare ")
            // A prepared stream with no positive duration is not marked ready and leaves the
            // duration text and background untouched.
            if(this.mainActivity!!.mediaPlayer!!.duration > 0) {
                if(isAlreadyPlay == true){
                    //Setting progressbar
                    progressBarAudioVisibility(true)

                    checekLockAudio()
                }
                audioReady = true
                mPlayPauseBg?.setBackgroundResource(R.drawable.bg_oval_green)
                // Duration is in milliseconds, so it is divided by 1000 before conversion; for
                // example 125000 ms becomes 125 seconds for toMinute.
                tvDuration!!.text = Utils.convertTimeToText(mainActivity!!.toMinute(mainActivity!!.mediaPlayer!!.duration / 1000))
            }
        }
        if(mainActivity!!.audioChange){
            mainActivity!!.runOnUiThread {
                Glide.with(mainActivity!!.applicationContext)
                    .load(R.drawable.icon_24_play_white)
                    .into(mPlayPause!!)
            }
        }else{
            mainActivity!!.runOnUiThread {
                if (mainActivity!!.mediaPlayer!!.isPlaying) {
                    Glide.with(mainActivity!!.applicationContext)
                        .load(R.drawable.icon_24_pause_white)
                        .into(mPlayPause!!)
                } else {
                    Glide.with(mainActivity!!.applicationContext)
                        .load(R.drawable.icon_24_play_white)
                        .into(mPlayPause!!)
                }
            }
        }

        // The source is only set while online and after the network check has finished; otherwise
        // the method falls through to the toast.
        try {
            //Checking Network
            if(mainActivity!!.networkOnline){
                if(mainActivity!!.checkNetworkDone) {
                    // setDataSource and prepareAsync run inside the coroutine, so exceptions they
                    // throw are not caught by the catch blocks here; only failures before the
                    // launch reach them.
                    CoroutineScope(Dispatchers.IO).launch {
                        mainActivity!!.mediaPlayer!!.setDataSource(url)
                        mainActivity!!.mediaPlayer!!.prepareAsync()
                    }
                    // Returning here skips the "not available" toast; reaching that toast means
                    // either offline or the network check is still pending.
                    return
                }
            }
            mainActivity?.showToast("Network it not available")

        } catch (e: IllegalArgumentException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 1 " + url)
            e.printStackTrace()
        } catch (e: SecurityException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 2 " + url)
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 3 " + url)
            e.printStackTrace()
        } catch (e: IOException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 4 " + url)
            e.printStackTrace()
        }
    }


    /**
     * Shows a dialog that cannot be dismissed by tapping outside; the user must press Cancel,
     * which stops playback and closes the dialog.
     */
    private fun checekLockAudio(){
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(mainActivity!!,R.style.CustomDialogTheme)
        // Setting Dialog Title
        alertDialog.setCancelable(false)
        alertDialog.setTitle("Aplikasi Haditlokal ")
        alertDialog.setMessage(mainActivity!!.mAudioLock!!)

        // Setting "Cancel" button, which stops the audio
        alertDialog.setPositiveButton("Cancel") { _, _ ->
            mainActivity!!.mediaPlayer!!.stop()
            dialogContext!!.dismiss()
        }
        // Showing Alert Message
        dialogContext = alertDialog.show()
        // Looks up the platform "titleDivider" view by name; the !! throws if the current theme
        // has no such view.
        val titleDivider: View = dialogContext!!.findViewById(parentContext.resources.getIdentifier("titleDivider", "id", "android"))!!
        titleDivider.setBackgroundColor(ContextCompat.getColor(mainActivity!!.applicationContext, R.color.colorPrimary))

    }



    fun progressBarAudioVisibility(setVisible : Boolean) {
        // Runs on the UI thread so it can be called from player callbacks or background work; the
        // progress bar belongs to the activity layout, not this fragment.
        mainActivity!!.runOnUiThread {
            val progress: ProgressBar = mainActivity!!.findViewById(R.id.audioLoadingProgressBar) as ProgressBar
            if (setVisible) {
                progress.visibility = View.VISIBLE
            } else {
                progress.visibility = View.GONE
            }
        }
    }


}
