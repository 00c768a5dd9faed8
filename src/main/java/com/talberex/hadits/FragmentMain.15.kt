package com.talberex.hadits

import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.concurrent.atomic.AtomicBoolean

class FragmentMain : Fragment() {
    private var mBottomSheetMiniPlayer: BottomSheetDialog? = null
    var mainActivity: MainActivity? = null
    private val stop = AtomicBoolean(false)

    fun showMainMiniPlayer(title: String, img: String) {
        // The bar only shows while audio is actually playing with a known length; a paused or
        // unprepared player (duration 0 or -1) gets no mini player, and mainActivity and its
        // mediaPlayer must already be set or this throws.
        if (mainActivity!!.mediaPlayer!!.isPlaying && mainActivity!!.mediaPlayer!!.duration > 0) {
            mainActivity!!.showMiniPlayer(
                mBottomSheetMiniPlayer,
                title,
                mainActivity!!.mediaPlayer!!.currentPosition,
                mainActivity!!.mediaPlayer!!.duration,
                img,
                object : CallbackContext() {
                    override fun success(i: Int) {
                        // A result of 0 is the play/pause toggle; any other value closes the bar
                        // and ends playback.
                        if (i == 0) {
                            if (mainActivity!!.mediaPlayer!!.isPlaying) {
                                // The icon shows the action the next tap will perform, so it
                                // switches to "play" just before pausing.
                                Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24)
                                    .into(mainActivity!!.mPlayPause!!)
                                mainActivity!!.mediaPlayer!!.pause()
                            } else {
                                Glide.with(mainActivity!!).load(R.drawable.ic_pause_black_24)
                                    .into(mainActivity!!.mPlayPause!!)
                                mainActivity!!.mediaPlayer!!.start()
                            }
                        } else {
                            // Playback is stopped before the playing-audio marker is cleared and
                            // the bar hidden, so nothing still refers to a track that is running.
                            mainActivity!!.mediaPlayer!!.stop()
                            // The null check adds nothing here, because the line above has already
                            // dereferenced mainActivity with !!.
                            if (mainActivity != null) mainActivity!!.setPlayingAudio("")
                            mainActivity!!.hideMiniPlayer()
                        }
                    }
                })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        android.util.Log.e("Kitab", "PReseeddd ")
        // The item id is read but not used; every selection falls through to the default handling.
        item.itemId
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // This method is called every time the menu is opened.
        // We can hide menu items that are irrelevant.
        menu.findItem(R.id.mn_menu)!!.isVisible = false
        // Each of these ids must exist in the inflated menu, or the !! throws when the menu is
        // prepared.
        menu.findItem(R.id.mn_bagikan)!!.isVisible = false
        // The leaderboard entry is the only item this screen turns on.
        menu.findItem(R.id.action_leaderboard)!!.isVisible = true
        menu.findItem(R.id.mn_font)!!.isVisible = false
        menu.findItem(R.id.mn_contact)!!.isVisible = false
        menu.findItem(R.id.mn_bagiapps)!!.isVisible = false
        menu.findItem(R.id.mn_fontsize)!!.isVisible = false
        menu.findItem(R.id.action_filter)!!.isVisible = false
        menu.findItem(R.id.mn_laporkan)!!.isVisible = false
        menu.findItem(R.id.mn_info)!!.isVisible = false
        menu.findItem(R.id.mn_indexing)!!.isVisible = false
        menu.findItem(R.id.mAudio)!!.isVisible = false
        menu.findItem(R.id.mReading)!!.isVisible = false
        menu.findItem(R.id.mnMatan)!!.isVisible = false

    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    fun convertdptopx(i: Int): Int {
        return (i * mainActivity!!.applicationContext.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Colours the label with the text and background accents of the named book; names must match
     * exactly, and an unknown name leaves the view's colours unchanged.
     */
    fun ceknamebuk(namabuku: String, textimam: TextView) {
        when (namabuku) {
            "Muslim" -> {
                // Colours are looked up through the application context, so they follow the app's
                // configuration rather than this fragment's theme.
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_muslim))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_muslim_light
                    )
                )
            }
            "Nasa'i" -> {
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_nasai))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_nasai_light
                    )
                )
            }
            "Tirmidzi" -> {
                textimam.setTextColor(mainActivity!!.getApplicationContext().getResources().getColor(R.color.eh_accent_tirmidzi))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_tirmidzi_light
                    )
                )
            }
            "Ahmad" -> {
                textimam.setTextColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_musnad_ahmad
                    )
                )
                textimam.setBackgroundColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_musnad_ahmad_light
                    )
                )
            }
            "Malik" -> {
                textimam.setTextColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_muwatha_malik
                    )
                )
                textimam.setBackgroundColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_muwatha_malik_light
                    )
                )
            }
            "Abu Daud" -> {
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_abu_daud))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_abu_daud_light
                    )
                )
            }
            "Bukhari" -> {
                textimam.setTextColor(mainActivity!!.getApplicationContext().getResources().getColor(R.color.eh_accent_bukhari))
                textimam.setBackgroundColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_bukhari_light
                    )
                )
            }
            "Ibnu Majah" -> {
                textimam.setTextColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_ibnu_majah
                    )
                )
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_ibnu_majah_light
                    )
                )
            }
            "Darimi" -> {
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_darimi))
                textimam.setBackgroundColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_darimi_light))
            }
        }
    }
}
