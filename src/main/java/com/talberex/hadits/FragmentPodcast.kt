/*
 * Lists the podcast playlists and plays the chosen playlist's audio through the MediaPlayer held
 * by MainActivity, with a bottom-sheet player whose pager, seek bar and subtitle follow the
 * current segment. A row tap passes the items built by getData through the click handler into
 * playMp3, which creates and prepares the player and then opens showMiniPlayer. Playback starts
 * only from the sheet's play button or the activity mini player's callback; the play button also
 * starts checkMusicPlaying, whose Timer feeds position and duration to sendMsgToUI. The player,
 * timer, current URL and segment list are copied from MainActivity in onCreateView, and
 * playingAudio is what tells a new playlist apart from reopening the current one. Segment lookups
 * compare playback time in milliseconds with each entry's detik_mulai.
 */
package com.talberex.hadits

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.android.common.logger.Log
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.IOException
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.floor

import org.json.JSONArray
import org.json.JSONObject

class FragmentPodcast : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * One gradient per playlist row, indexed by the row's position in the raw "playlist" array.
     * getData writes it before any row is built.
     */
    private val bgContent = IntArray(31)
    private var mPause: ImageView? = null
    private var mMiniPlayer: BottomSheetDialog? = null
    private lateinit var timerTask: Timer
    private var buttonunder: LinearLayout? = null
    /**
     * Set only when the buffering listener reports 100 percent. The completion listener does
     * nothing until it is set, so a completion event during partial buffering leaves the sheet and
     * icons alone.
     */
    private var audioBufferingDone = false
    var mViewPager: RecyclerView? = null

    private var gridViewAdapter: PlaylistHeaderAdapter? = null
    private var listviewpodcast: ListView? = null
    private var stringbuttonunder: TextView? = null
    /**
     * URL of the audio currently loaded into the shared player, or empty when nothing is loaded.
     * playMp3 compares a new URL with it to decide between replacing the player and only reopening
     * the sheet.
     */
    var playingAudio: String = ""

    private var mTitlePlayer: TextView? = null
    var imgPodcast: ImageView? = null
    private var mPosition: TextView? = null
    private var mDuration: TextView? = null
    private var mSeekBar: AppCompatSeekBar? = null
    var mSeekInTouch: Boolean = false
    private var mSelectedPodcast: HaditsItem? = null

    private var mBacaPodcast: LinearLayout? = null
    private var mSharePodcast: LinearLayout? = null
    private var mShareWaPodcast: LinearLayout? = null
    var mShimmerPodcast: ShimmerFrameLayout? = null
    /**
     * Segments of the playing playlist. Each entry is read for detik_mulai (start in
     * milliseconds), judul (subtitle), content, imam and no_hadits.
     */
    var mSelectedListAudio: JSONArray = JSONArray("[]")
    var email: String = ""
    /**
     * True when the last playMp3 call switched to a different URL. showMiniPlayer then builds a
     * new pager adapter and resets the display to the start.
     */
    private var audioChange: Boolean = true
    private val stop:AtomicBoolean = AtomicBoolean(false)

    /**
     * A new Random is created on each call, and it picks one of the 12 gradient drawables with
     * equal chance.
     */
    fun getGradient(): Int {
        return intArrayOf(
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
        )[Random().nextInt(12)]
    }

    /**
     * Turns raw playlist JSON into list rows and gives each one a gradient. Each "id" must parse
     * as an Int, because toInt throws on any other text. The result is ordered by the item's no
     * field, not by array order.
     */
    fun getData(list: JSONArray): ArrayList<HaditsItem> {
        val listdata = ArrayList<HaditsItem>()
        for (i in 0..list.length() - 1) {
            var grad = getGradient()
            if (i > 0) {
                while (bgContent[i] == grad) {
                    grad = getGradient()
                }
            }
            // The gradient is stored before the pro check below, so slot 2 is written even for
            // users who are not pro.
            bgContent[i] = grad

            // For users who are not pro, the loop stops at index 2, so at most two rows (indices 0
            // and 1) are listed.
            if (!(activity as MainActivity).isPro && i == 2) {
                break
            }
            var item = HaditsItem(
                "AUDIO",
                list.optJSONObject(i).optString("id").toInt(),
                list.optJSONObject(i).optString("file_audio"),
                list.optJSONObject(i).optString("playlist"),
                list.optJSONObject(i).optString("podcast_cover"),
                list.optJSONObject(i).optString("cover_version"),
                grad
            )
            // When the first build has a non-empty content field, the item is rebuilt with the
            // cover file name prefixed by the cover host. All other fields stay the same.
            if (item.content.isNotEmpty()) {
                item =
                    HaditsItem(
                        "AUDIO",
                        list.optJSONObject(i).optString("id").toInt(),
                        list.optJSONObject(i).optString("file_audio"),
                        list.optJSONObject(i).optString("playlist"),
                        "https://cdn.media-host.example/cover/podcast/${
                            list.optJSONObject(i).optString("podcast_cover")
                        }",
                        list.optJSONObject(i).optString("cover_version"),
                        grad
                    )
            }
            listdata.add(item)
        }
        // Sorts ascending by no. For example, raw ids 5, 2, 9 give rows in the order 2, 5, 9. This
        // is why a row position can differ from its index in the raw array.
        listdata.sortWith { x, y ->
            return@sortWith x.no.compareTo(y.no)
        }
        return listdata
    }

    companion object
    {}

    /**
     * The two optional argument strings are read here and are not used anywhere else in this
     * class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.new_fragment_podcast, container, false)
        // The lateinit timerTask must be assigned here before playMp3, checkMusicPlaying or the
        // menu touch it. Reassigning these fields later changes only the fragment's copy, not the
        // activity's field.
        timerTask = (activity as MainActivity).timerTask
        playingAudio = (activity as MainActivity).playingAudio
        mSelectedListAudio = (activity as MainActivity).mSelectedListAudio

        listviewpodcast = view.findViewById(R.id.listviewpodcasthadist)
        buttonunder = view.findViewById(R.id.btnunderlistpro)
        stringbuttonunder = view.findViewById(R.id.stringbuttonlistpro)


        // Rows come from the activity's cached podcast JSON, which must already hold a "playlist"
        // array when this view is created.
        gridViewAdapter = PlaylistHeaderAdapter(
            (activity as MainActivity).applicationContext,
            R.layout.new_list_podcast_hadis,
            getData((activity as MainActivity).mListPodcast!!.optJSONArray("playlist")),
            (activity as MainActivity).isPro,
            (activity as MainActivity),
            false,
            false
        )

        listviewpodcast!!.adapter = gridViewAdapter

        listviewpodcast!!.setOnItemClickListener { _, _, position, _ ->
            val item = listviewpodcast!!.adapter.getItem(position) as HaditsItem
            (activity as MainActivity).ErrorLog("PODCAST", item.imam)
            // The adapter marks rows with imam "PRO" or "STILL". The first opens the purchase page
            // and the second shows the thanks message. Any other value is a playable playlist.
            if (item.imam == "PRO") {
                (activity as MainActivity).setLastScreen("Podcast Hadits")
                (activity as MainActivity).setActivePage("purchase")
            } else if (item.imam == "STILL") {
                (activity as MainActivity).showMessage(
                    getString(R.string.thanks_pro),
                    getString(R.string.info_tetep_pro, getString(R.string.podcast))
                )
            } else {
                // The raw "playlist" entry is looked up by the tapped row's id, because the rows
                // are sorted by `getData`.
                val playlist = (activity as MainActivity).mListPodcast!!.optJSONArray("playlist")
                // When no raw entry carries the row's id, the entry at the tapped position is used
                // instead.
                val item2 = findPlaylistById(playlist, item.no) ?: playlist.optJSONObject(position)
                // Segments are kept under "hadits", keyed by the playlist id string. A missing key
                // gives null, and the `!!` at the playMp3 call then throws.
                val listAudio =
                    (activity as MainActivity).mListPodcast!!.optJSONObject("hadits")
                        .optJSONArray(item2.optString("id"))
                // A playlist without an audio file counts as locked content and sends the user to
                // purchase instead of playing.
                if (item2.optString("file_audio").let { it.isNullOrBlank() || it.isEmpty() || it == "null" || it.isEmpty() }) {
                    (activity as MainActivity).setLastScreen("Podcast Hadits")
                    (activity as MainActivity).setActivePage("purchase")
                } else {
                    // Kept for the player menu's Open action, which reads its no and text.
                    mSelectedPodcast = item
                    var cdn =
                        "https://cdn.media-host.example/audio/playlist/${item.src}"

                    // The audio URL is built from the item's src field. The item's text becomes
                    // the player title and its content the cover image.
                    playMp3(cdn, listAudio!!, item.text, item.content)
                }
            }
        }
        // The logged-in username goes into the share records written by insertShare. It stays
        // empty for guests.
        if ((activity as MainActivity).userLocalData!!.userLoggedIn) {
            email = (activity as MainActivity).userLocalData!!.loggedUser.username
        }
        // Users who are not pro see an upgrade prompt under the list. Pro users instead get a
        // closable thank-you banner whose second line opens the same message as a "STILL" row.
        if (!(activity as MainActivity).isPro) {
            stringbuttonunder!!.text = getString(R.string.info_upgrade_items)

        } else {
            stringbuttonunder!!.visibility = View.GONE
            val viewPro: RelativeLayout = view.findViewById(R.id.viewPro)
            val tvPro1: TextView = view.findViewById(R.id.tvPro1)
            val tvPro2: TextView = view.findViewById(R.id.tvPro2)
            val btnClose: ImageView = view.findViewById(R.id.btnClose)

            btnClose.setOnClickListener {
                viewPro.visibility = View.GONE
            }

            viewPro.visibility = View.VISIBLE
            tvPro1.text = getString(R.string.thanks_pro) + "."
            tvPro2.setOnClickListener {
                (activity as MainActivity).showMessage(
                    getString(R.string.thanks_pro),
                    getString(R.string.info_tetep_pro, getString(R.string.podcast))
                )
            }
        }
        // The button under the list always opens the purchase page. Only users who are not pro
        // record this screen as the place to return to.
        buttonunder!!.setOnClickListener {
            if (!(activity as MainActivity).isPro) {
                (activity as MainActivity).setLastScreen("Podcast Hadits")
            }
            (activity as MainActivity).setActivePage("purchase")
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar?.title = getString(R.string.podcast)
    }

    /**
     * Loads a playlist's audio into the shared player and opens the sheet. The same URL as
     * playingAudio reuses the existing player; a different URL drops it and builds a new one. The
     * player is prepared but not started.
     */
    fun playMp3(cdn: String, list: JSONArray, title: String, img: String) {
        mSelectedListAudio = list

        // For example, tapping the playlist already loaded gives equal URLs, so audioChange
        // becomes false and only showMiniPlayer runs again, keeping the position.
        if (cdn != playingAudio) {
            // A player that is playing is stopped and released before the reference is cleared,
            // and its timer is cancelled so no further progress updates run.
            if ((activity as MainActivity).mediaPlayer != null) {
                if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                    timerTask.cancel()
                    (activity as MainActivity).mediaPlayer!!.stop()
                    (activity as MainActivity).mediaPlayer!!.release()
                    if (mPause != null) {
                        Glide.with((activity as MainActivity)).load(R.drawable.ic_play)
                            .into(mPause!!)
                    }
                }
            }
            (activity as MainActivity).mediaPlayer = null
            // The new URL is recorded before the player is built. A network failure below clears
            // it again.
            playingAudio = cdn
            audioChange = true
        } else {
            audioChange = false
        }
        (activity as MainActivity).ErrorLog("SEEK", "Playing " + cdn + " - " + audioChange)
        // This is true for every new URL, and also for a repeated URL when the activity has no
        // player.
        if ((activity as MainActivity).mediaPlayer == null) {
            (activity as MainActivity).mediaPlayer = MediaPlayer()
            audioBufferingDone = false
            (activity as MainActivity)
                .mediaPlayer!!
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
            (activity as MainActivity).mediaPlayer!!.setOnCompletionListener {

                // Completion only counts after full buffering. It then resets both play icons and
                // closes both the activity's mini player and this sheet.
                if (audioBufferingDone) {
                    (activity as MainActivity).ErrorLog("SEEK", "Playing Completer ")

                    timerTask.cancel()

                    Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                        .into(mPause!!)

                    Glide.with((activity as MainActivity)).load(R.drawable.ic_play_black_24)
                        .into((activity as MainActivity).mPlayPause!!)

                    (activity as MainActivity).hideMiniPlayer()
                    mMiniPlayer!!.dismiss()
                }
            }
            (activity as MainActivity).mediaPlayer!!.setOnBufferingUpdateListener { _, percent ->
                if (percent == 100) {
                    // Percent is cumulative, so reaching 100 once keeps the flag set for this
                    // player.
                    audioBufferingDone = true
                }
                (activity as MainActivity).ErrorLog("SEEK", "Playing buffering " + percent)
            }

            (activity as MainActivity).mediaPlayer!!.setOnPreparedListener {
                (activity as MainActivity).ErrorLog("SEEK", "Playing Prepare ")
                // Duration is in milliseconds, so dividing by 1000 gives seconds for toMinute.
                // mDuration exists only because showMiniPlayer runs before prepare().
                mDuration!!.text =
                    toMinute((activity as MainActivity).mediaPlayer!!.duration / 1000)
            }
            // The sheet is opened before the data source is set. Its views, including mDuration,
            // must exist before the prepared listener fires.
            showMiniPlayer(mSelectedListAudio, title, img, cdn)

            try {
                (activity as MainActivity).ErrorLog("SEEK", "Playing " + cdn)
                if ((cdn != playingAudio)) {
                    if ((activity as MainActivity).mediaPlayer != null) {
                        timerTask.cancel()
                        (activity as MainActivity).mediaPlayer!!.stop()
                        (activity as MainActivity).mediaPlayer!!.release()
                        (activity as MainActivity).ErrorLog("trackdaudio", "masuk sini")
                        Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                            .into(mPause!!)

                        Glide.with((activity as MainActivity)).load(R.drawable.ic_play_black_24)
                            .into((activity as MainActivity).mPlayPause!!)
                    }
                }

                // Data is loaded only when the activity reports it is online and its network check
                // has finished. Otherwise a toast is shown, the player stays unprepared, and the
                // URL is cleared so a later tap loads it again.
                if ((activity as MainActivity).networkOnline && (activity as MainActivity).checkNetworkDone) {
                    // prepare() is synchronous, so the UI thread waits here until the stream is
                    // ready or an exception is thrown.
                    val audio: Uri = Uri.parse(cdn)

                    (activity as MainActivity).mediaPlayer!!.setDataSource(
                        activity as MainActivity,
                        audio
                    )
                    (activity as MainActivity).mediaPlayer!!.prepare()
                    // On success the URL is kept, so a later tap on the same row takes the reuse
                    // path.
                    playingAudio = cdn
                } else {
                    (activity as MainActivity).showToast("Network it not available")
                    playingAudio = ""
                }



            } catch (e: IllegalArgumentException) {
                (activity as MainActivity).ErrorLog("SEEK", "Playing 1 " + cdn)
                // All four catches only log. playingAudio stays set to cdn, so the next tap on the
                // same row goes down the reuse path with an unprepared player.
                e.printStackTrace()
            } catch (e: SecurityException) {
                (activity as MainActivity).ErrorLog("SEEK", "Playing 2 " + cdn)
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                (activity as MainActivity).ErrorLog("SEEK", "Playing 3 " + cdn)
                e.printStackTrace()
            } catch (e: IOException) {
                (activity as MainActivity).ErrorLog("SEEK", "Playing 4 " + cdn)
                e.printStackTrace()
            }
        } else {
            showMiniPlayer(mSelectedListAudio, title, img, cdn)
        }
    }

    /**
     * Builds and shows the full player sheet for the segment list. It wires replay, forward, play
     * or pause, seek, pager, menu, read and share actions, and loads the cover image. It then
     * resets or reflects the play state according to audioChange. The list must hold at least one
     * entry, because the first one is read without a null check.
     */
    fun showMiniPlayer(list: JSONArray, title: String, img: String, cdn: String) {
        (activity as MainActivity).setImgUrl(img)
        (activity as MainActivity).setTitlePodcast(title)
        // Starts as the first segment. The pager's idle listener replaces it with the visible
        // segment, and the read and share actions use whichever one is current.
        var selectedItem = mSelectedListAudio.optJSONObject(0)
        // These are taken from the first segment only. Both share actions and the delayed task
        // record them, even when another segment is visible.
        val imam = selectedItem.optString("imam")
        val noHadits = selectedItem.optString("no_hadits")
        mMiniPlayer = null
        val inflater: LayoutInflater =
            (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View =
            inflater.inflate(R.layout.miniplayer, null)
        val dialog = BottomSheetDialog(
            (activity as MainActivity),
            R.style.AppBottomSheetDialogTheme
        )
        mMiniPlayer = dialog
        dialog.setContentView(popupView)
        mMiniPlayer!!.show()

        // Using the fragment view's measured height as the peek height makes the sheet open at
        // about full height. It needs the fragment's view to be attached, or `view!!` throws.
        mMiniPlayer?.behavior?.peekHeight = view!!.measuredHeight
        (mMiniPlayer?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout)
            .background = null


        val mReplay: ImageView = popupView.findViewById(R.id.mReplay)
        mPause = popupView.findViewById(R.id.mPlayPause)
        val mMenu: ImageView = popupView.findViewById(R.id.mMenu)

        mMenu.setOnClickListener {
            showMenuPlayer()
        }

        var timer: Timer? = null
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        timer = Timer()// This will create a thread
        val handler = Handler() // this will bind on main thread(UI)
        // This task would close the dialog, stop playback, reset both icons and hide the
        // activity's mini-player; it is not scheduled: the 5-s timer counts a view instead.
        val doAsynchronousTask = object : TimerTask() {
            override fun run() {
                handler.post(Runnable {
                    try {
                        timer?.cancel()
                        if (mMiniPlayer != null) {
                            mMiniPlayer!!.dismiss()
                        }
                        playingAudio = ""
                        if ((activity as MainActivity).mediaPlayer != null) {
                            (activity as MainActivity).mediaPlayer!!.stop()
                            mPause!!.setImageDrawable(
                                ContextCompat.getDrawable(
                                    (activity as MainActivity), R.drawable.icon_24_play_white
                                )
                            )
                            (activity as MainActivity).mPlayPause!!.setImageDrawable(
                                ContextCompat.getDrawable(
                                    (activity as MainActivity), R.drawable.ic_play_black_24
                                )
                            )
                            (activity as MainActivity).hideMiniPlayer()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            }
        }
        // Five seconds of the open player count as a view of the podcast (MiniPlayerTimerTask).
        val handlerRef = kotlin.jvm.internal.Ref.ObjectRef<Handler?>().apply { element = handler }
        val timerRef = kotlin.jvm.internal.Ref.ObjectRef<Timer?>().apply { element = timer }
        // Runs once, 5000 ms after the sheet opens. It is not repeated.
        timer!!.schedule(MiniPlayerTimerTask(handlerRef, this, imam, noHadits, cdn, title, timerRef), 5000)

        // Cancelling the dialog (back press or outside touch) disarms the 5-s view count. Other
        // dismiss paths leave it armed.
        mMiniPlayer?.setOnCancelListener {
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
        }
        // These fields are replaced each time the sheet opens, so they always point at the views
        // of the latest sheet.
        val mForward: ImageView = popupView.findViewById(R.id.mForward)
        mPosition = popupView.findViewById(R.id.mPosition)
        mDuration = popupView.findViewById(R.id.mDuration)
        mSeekBar = popupView.findViewById(R.id.mSeekBar)
        mTitlePlayer = popupView.findViewById(R.id.mTitle)
        imgPodcast = popupView.findViewById(R.id.imgPodcast)

        mBacaPodcast = popupView.findViewById(R.id.mBaca)
        mSharePodcast = popupView.findViewById(R.id.mShare)
        mShareWaPodcast = popupView.findViewById(R.id.mShareWa)
        mShimmerPodcast = popupView.findViewById(R.id.shimmerContainer)

        mReplay.setOnClickListener {
            // Replay works only while audio is playing and only when at least 10 s have elapsed.
            // For example, at 8000 ms nothing happens, and at 25000 ms it seeks to 15000 ms.
            if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                var pointer = (activity as MainActivity).mediaPlayer!!.currentPosition - 10000
                if (pointer >= 0) {
                    (activity as MainActivity).mediaPlayer!!.seekTo(
                        (activity as MainActivity).mediaPlayer!!.currentPosition - 10000
                    )
                    var time = (activity as MainActivity).mediaPlayer!!.currentPosition - 10000
                    // Finds the segment containing the time. Entry i matches when its detik_mulai
                    // ≤ time ≤ the next entry's detik_mulai, and the last entry matches from its
                    // start onward. With starts 0, 60000, 120000, time 70000 selects entry 1.
                    for (i in 0..((mSelectedListAudio.length()) - 1)) {
                        val item = mSelectedListAudio.optJSONObject(i)
                        Log.d("heiinikamu", item.toString())
                        if (i < ((mSelectedListAudio.length()) - 1)) {
                            val item2 = mSelectedListAudio.optJSONObject(i + 1)
                            // Both ends are inclusive, so a time equal to a boundary matches two
                            // entries and the later one wins. For example, 60000 matches entry 0
                            // and then entry 1.
                            if (item2.optInt("detik_mulai") >= time && time >= item.optInt("detik_mulai")) {
                                mViewPager!!.scrollToPosition(i)
                                (activity as MainActivity).mSubtitlePodcast!!.setText(item.optString("judul"))
                            }
                        } else {
                            if (item.optInt("detik_mulai") <= time) {
                                mViewPager!!.scrollToPosition(i)
                                (activity as MainActivity).mSubtitlePodcast!!.setText(item.optString("judul"))
                            }

                        }
                    }

                }
            }
        }
        // Toggles the shared player and the sheet icon. Resuming also restarts the progress
        // poller, which is the first place this timer is started for a newly prepared player.
        mPause!!.setOnClickListener {
            try {
                // If the activity has no player, `!!` throws a NullPointerException, which these
                // catches do not handle.
                if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                    (activity as MainActivity).mediaPlayer!!.pause()
                    Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                        .into(mPause!!)
                } else {
                    (activity as MainActivity).mediaPlayer!!.start()
                    Glide.with((activity as MainActivity)).load(R.drawable.icon_24_pause_white)
                        .into(mPause!!)
                    checkMusicPlaying(mSelectedListAudio)
                }
            } catch (e: IllegalArgumentException) {
                (activity as MainActivity).ErrorLog(
                    "SEEK",
                    "Playing thread illegal Arg " + e.message
                )
                e.printStackTrace()
            } catch (e: SecurityException) {
                (activity as MainActivity).ErrorLog("SEEK", "Playing thread Secuiryt Arg " + e.message)
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                (activity as MainActivity).ErrorLog("SEEK", "Playing thread illegal Exception " + e.message)
                e.printStackTrace()
            } catch (e: IOException) {
                (activity as MainActivity).ErrorLog("SEEK", "Playing thread IOExcep " + e.message)
                e.printStackTrace()
            }
        }

        // Forward works only when 10 s more still fit in the track. For example, at 90000 ms of a
        // 95000 ms track nothing happens.
        mForward.setOnClickListener {
            if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                if ((activity as MainActivity).mediaPlayer!!.currentPosition + 10000 <= (activity as MainActivity).mediaPlayer!!.duration) {
                    (activity as MainActivity).mediaPlayer!!.seekTo(
                        (activity as MainActivity).mediaPlayer!!.currentPosition + 10000
                    )
                    // Same segment lookup and boundary rule as replay, applied to the forward
                    // time.
                    var time = (activity as MainActivity).mediaPlayer!!.currentPosition + 10000
                    for (i in 0..((mSelectedListAudio.length()) - 1)) {
                        val item = mSelectedListAudio.optJSONObject(i)
                        Log.d("heiinikamu", item.toString())
                        if (i < ((mSelectedListAudio.length()) - 1)) {
                            val item2 = mSelectedListAudio.optJSONObject(i + 1)
                            if (item2.optInt("detik_mulai") >= time && time >= item.optInt("detik_mulai")) {
                                mViewPager!!.scrollToPosition(i)
                                (activity as MainActivity).mSubtitlePodcast!!.setText(item.optString("judul"))
                            }
                        } else {
                            if (item.optInt("detik_mulai") <= time) {
                                mViewPager!!.scrollToPosition(i)
                                (activity as MainActivity).mSubtitlePodcast!!.setText(item.optString("judul"))
                            }

                        }
                    }
                }
            }
        }
        val mBottomSheet: LinearLayout = popupView.findViewById(R.id.mBottomSheet)
        mViewPager = popupView.findViewById(R.id.mPager)

        // The bar's max is set to the duration in milliseconds by sendMsgToUI, so progress maps
        // directly to a seek target in milliseconds.
        mSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {

                mSeekInTouch = false
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mSeekInTouch = true
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if ((activity as MainActivity).mediaPlayer!! != null) {
                    // Only drags by the user seek and move the pager. Progress set by code is
                    // ignored here, so poller updates do not cause seeks.
                    if (fromUser) {
                        (activity as MainActivity).mediaPlayer!!.seekTo(progress)
                        // The same segment lookup as replay and forward, using the dragged
                        // progress in milliseconds.
                        var time = progress
                        for (i in 0..((mSelectedListAudio.length()) - 1)) {
                            val item = mSelectedListAudio.optJSONObject(i)
                            Log.d("heiinikamu", item.toString())
                            if (i < ((mSelectedListAudio.length()) - 1)) {
                                val item2 = mSelectedListAudio.optJSONObject(i + 1)
                                if (item2.optInt("detik_mulai") >= time && time >= item.optInt(
                                        "detik_mulai"
                                    )
                                ) {
                                    mViewPager!!.scrollToPosition(i)
                                    (activity as MainActivity).mSubtitlePodcast!!.setText(
                                        item.optString(
                                            "judul"
                                        )
                                    )
                                }
                            } else {
                                if (item.optInt("detik_mulai") <= time) {
                                    mViewPager!!.scrollToPosition(i)
                                    (activity as MainActivity).mSubtitlePodcast!!.setText(
                                        item.optString(
                                            "judul"
                                        )
                                    )
                                }

                            }
                        }
                    }
                }
            }
        })

        // A horizontal list with PagerSnapHelper below shows one segment per page.
        mViewPager!!.setLayoutManager(
            LinearLayoutManager(
                (activity as MainActivity),
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        mViewPager!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When a swipe settles, playback jumps to the start of the visible segment, and
                // that segment becomes selectedItem for read and share. For example, settling on
                // page 2 with detik_mulai 120000 seeks to 2:00.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position =
                        (mViewPager!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    selectedItem = mSelectedListAudio.optJSONObject(position)
                    var time = mSelectedListAudio.optJSONObject(position).optInt("detik_mulai")
                    (activity as MainActivity).mediaPlayer!!.seekTo(
                        mSelectedListAudio.optJSONObject(position).optInt("detik_mulai")
                    )
                    (activity as MainActivity).mSubtitlePodcast!!.setText(
                        selectedItem.optString(
                            "judul"
                        )
                    )
                }
            }
        })

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(mViewPager)

        // Leaving the sheet while audio plays hands control to the activity's persistent mini
        // player. If the activity has no player, `!!` throws.
        mMiniPlayer!!.setOnDismissListener {
            if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }
        }
        mMiniPlayer!!.setOnShowListener { parentDialog ->
            val sheetDialog = parentDialog as BottomSheetDialog
            val parent = popupView.parent as View
            var behavior =
                BottomSheetBehavior.from(
                    parent
                )

            // Keeps the sheet from being swiped away. A hidden state goes transparent at once and
            // then snaps back to collapsed. A drag fades it in and expands it, but only while the
            // dialog is still showing.
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {

                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheet.animate()
                            .setDuration(0)
                            .alpha(0f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    if (sheetDialog.isShowing) {
                                        sheetDialog.setCancelable(true)
                                        sheetDialog.setCanceledOnTouchOutside(true)
                                        behavior.state =
                                            BottomSheetBehavior.STATE_COLLAPSED
                                    }
                                }
                            })
                    } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheet.animate()
                            .setDuration(50)
                            .alpha(1f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    if (sheetDialog.isShowing) {
                                        sheetDialog.setCancelable(true)
                                        sheetDialog.setCanceledOnTouchOutside(true)
                                        behavior.state =
                                            BottomSheetBehavior.STATE_EXPANDED
                                    }
                                }
                            })
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
        mMiniPlayer!!.show()
        // Opens the "kitab" page at the selected segment's imam and no_hadits, then closes the
        // sheet. no_hadits must be numeric, because toInt throws on anything else.
        mBacaPodcast!!.setOnClickListener {
            (activity as MainActivity).setOpenFrom("podcast")
            (activity as MainActivity).setImam(selectedItem.optString("imam"))
            (activity as MainActivity).noHadits = selectedItem.optString("no_hadits").toInt()
            (activity as MainActivity).setActivePage("kitab")
            // Dismissing also fires the dismiss listener, so showMainMiniPlayer can run twice here
            // while audio plays.
            mMiniPlayer?.dismiss()
            if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }
        }
        // Shares the selected segment's link through the system chooser. The PendingIntent makes
        // the system broadcast to ShareReceiver with the given extras when the user picks a
        // target.
        mSharePodcast!!.setOnClickListener {
            try {
                val content =
                    selectedItem.optString(
                        "content"
                    )

                // substringAfter returns the whole string when the host is absent. So a content
                // without the host gets the prefix added in front of its full text, and one with
                // the host keeps only the part after it.
                val newcontent = "https://share-link.example/" + content.substringAfter("https://share-link.example")
                val i = Intent(
                    requireContext(),
                    ShareReceiver::class.java
                )

                val extras = Bundle()
                extras.putString("imam", imam)
                extras.putString("nohdt", noHadits)
                extras.putString("filename", cdn)
                extras.putString("category", "podcast")
                extras.putString("title", title)
                i.putExtras(extras)
                // Request code 0 with FLAG_UPDATE_CURRENT means each share overwrites the extras
                // of the same PendingIntent. FLAG_MUTABLE lets the system add the chosen component
                // to the broadcast.
                val pi = PendingIntent.getBroadcast(
                    requireContext(),
                    0,
                    i,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    newcontent
                )
                val shareIntent = Intent.createChooser(sendIntent, "send to", pi.intentSender)
                // The share is recorded with target "random" as soon as the chooser opens, whether
                // or not a target is picked. Any failure here shows an error message instead.
                startActivity(shareIntent)
                (activity as MainActivity).insertShare(
                    imam,
                    noHadits,
                    email,
                    "podcast",
                    cdn,
                    "random",
                    title
                )
            } catch (e: Exception) {
                e.printStackTrace()
                (activity as MainActivity).showMessage(
                    getString(R.string.app_name_v2),
                    "Gagal share hadits - ${e.message}"
                )
            }
            // The sheet closes after every share attempt, including failed ones, and playback then
            // moves to the activity's mini player.
            mMiniPlayer?.dismiss()

            if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }
        }
        // Sends the same link straight to one app by setting its package. When no activity
        // resolves, a toast asks the user to install the app and nothing is recorded.
        mShareWaPodcast!!.setOnClickListener {

            val content = selectedItem.optString("content")
            val newcontent = content.substringAfter("https://share-link.example")
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            shareIntent.setPackage("com.whatsapp")
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share-link.example/" + newcontent)
            // Here the share is recorded before the app is launched, and only when the app is
            // installed.
            if (shareIntent.resolveActivity(requireContext().packageManager) != null) {
                (activity as MainActivity).insertShare(
                    imam,
                    noHadits,
                    email,
                    "podcast",
                    cdn,
                    "com.whatsapp",
                    title
                )
                startActivity(shareIntent)
            } else {
                Toast.makeText(
                    requireContext(),
                    "Silahkan install whatsapp terlebih dahulu",
                    Toast.LENGTH_SHORT
                ).show()
            }

        }

        // An empty image URL hides the cover and stops the shimmer at once. Otherwise the shimmer
        // keeps running until the image is ready.
        if (img.length > 0) {

            Glide.with((activity as MainActivity).applicationContext)
                .load(img)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide apply its normal failure handling. The
                        // shimmer keeps running and the cover stays as it was.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        imgPodcast!!.visibility = View.VISIBLE
                        mShimmerPodcast?.stopShimmer()
                        mShimmerPodcast?.visibility = View.GONE
                        return false
                    }

                })
                .into(imgPodcast!!)
        } else {
            imgPodcast!!.visibility = View.GONE
            mShimmerPodcast?.stopShimmer()
            mShimmerPodcast?.visibility = View.GONE
        }

        mTitlePlayer!!.text = title
        (activity as MainActivity).ErrorLog("SEEK", "Playing showMiniPlayer- " + audioChange)
        // A new playlist gets a fresh pager adapter. Reopening the same one keeps the adapter,
        // page position and icons.
        if (audioChange) {
            mViewPager!!.adapter =
                PlaylistAdapter(mSelectedListAudio, (activity as MainActivity))
        }
        // runOnUiThread runs the block immediately when already on the UI thread, so exceptions
        // inside it reach these catches. From any other thread they would not.
        try {
            if (audioChange) {
                (activity as MainActivity).runOnUiThread {
                    Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                        .into(mPause!!)
                    // The 0 ms update is sent only when the player reports a positive duration. It
                    // shows the start time and remaining time and sets the seek bar range.
                    if ((activity as MainActivity).mediaPlayer!!.duration > 0) {
                        sendMsgToUI(
                            0, (activity as MainActivity).mediaPlayer!!.duration,
                            mSelectedListAudio
                        )
                    }
                    // For a new playlist, the pager starts at its first segment.
                    mViewPager!!.scrollToPosition(0)
                }
            } else {
                (activity as MainActivity).runOnUiThread {
                    if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                        Glide.with((activity as MainActivity)).load(R.drawable.icon_24_pause_white)
                            .into(mPause!!)

                    } else {
                        Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                            .into(mPause!!)
                    }
                }
            }

        } catch (e: IllegalArgumentException) {
            (activity as MainActivity).ErrorLog("SEEK", "Playing showMiniPlayer 1- " + e.message)
            e.printStackTrace()
        } catch (e: SecurityException) {
            (activity as MainActivity).ErrorLog("SEEK", "Playing showMiniPlayer 2- " + e.message)
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            (activity as MainActivity).ErrorLog("SEEK", "Playing showMiniPlayer 3- " + e.message)
            e.printStackTrace()
        } catch (e: IOException) {
            (activity as MainActivity).ErrorLog("SEEK", "Playing showMiniPlayer 4- " + e.message)
            e.printStackTrace()
        } catch (e: Exception) {
            (activity as MainActivity).ErrorLog("SEEK", "Playing showMiniPlayer 5- " + e.message)
            e.printStackTrace()
        }
        (activity as MainActivity).ErrorLog("SEEK", "Playing Start ")
    }


    /**
     * Gives the activity the sheet, title, current position, duration and cover so it can show its
     * persistent mini player. The callback returns 0 to toggle pause or resume with matching
     * icons; any other status stops playback and hides it.
     */
    fun showMainMiniPlayer(title: String, img: String) {
        if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
            (activity as MainActivity).showMiniPlayer(
                mMiniPlayer,
                title,
                (activity as MainActivity).mediaPlayer!!.currentPosition,
                (activity as MainActivity).mediaPlayer!!.duration,
                img,
                object : CallbackContext() {
                    override fun success(status: Int) {
                        if (status == 0) {
                            if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                                Glide.with((activity as MainActivity))
                                    .load(R.drawable.ic_play_black_24)
                                    .into((activity as MainActivity).mPlayPause!!)
                                (activity as MainActivity).mediaPlayer!!.pause()
                            } else {
                                Glide.with((activity as MainActivity))
                                    .load(R.drawable.ic_pause_black_24)
                                    .into((activity as MainActivity).mPlayPause!!)
                                (activity as MainActivity).mediaPlayer!!.start()
                            }
                        } else {
                            (activity as MainActivity).mediaPlayer!!.stop()
                            // Clearing the URL makes the next playMp3 call treat any playlist,
                            // including this one, as new.
                            playingAudio = ""
                            (activity as MainActivity).hideMiniPlayer()
                        }
                    }
                })
        }
    }

    /**
     * Starts a progress poller: first run after 1000 ms, then every 2 ms. The previous `timerTask`
     * is cancelled and replaced here.
     */
    private fun checkMusicPlaying(array: JSONArray) {
        // A cancelled java.util.Timer cannot schedule more tasks, so a new Timer replaces it
        // before the poller is scheduled.
        timerTask.cancel()
        timerTask = Timer()
        timerTask.schedule(object : TimerTask() {
            // This runs on the Timer's background thread. The activity check skips updates after
            // the fragment is detached, and sendMsgToUI moves the UI work to the main thread.
            override fun run() {
                if (activity == null) {
                    return
                }
                try {
                    if ((activity as MainActivity).mediaPlayer != null) {
                        if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                            sendMsgToUI(
                                (activity as MainActivity).mediaPlayer!!.currentPosition,
                                (activity as MainActivity).mediaPlayer!!.duration,
                                mSelectedListAudio
                            )
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    (activity as MainActivity).ErrorLog(
                        "SEEK",
                        "Playing showMiniPlayer thread illegal Arg " + e.message
                    )
                    e.printStackTrace()
                } catch (e: SecurityException) {
                    (activity as MainActivity).ErrorLog(
                        "SEEK", "Playing showMiniPlayer thread Security" + e.message
                    )
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    (activity as MainActivity).ErrorLog(
                        "SEEK",
                        "Playing showMiniPlayer thread illegalState" + e.message
                    )
                    e.printStackTrace()
                } catch (e: IOException) {
                    (activity as MainActivity).ErrorLog(
                        "SEEK", "Playing showMiniPlayer thread IOEx" + e.message
                    )
                    e.printStackTrace()
                }
            }
        }, 1000, 2)
    }


    /**
     * Formats whole seconds as mm:ss with a leading "-" for negative values. For example, 125
     * gives "02:05" and -65 gives "-01:05". Minutes are not capped, so 3700 gives "61:40".
     */
    private fun toMinute(t: Int): String {
        var theTime = t
        val mn = if (theTime < 0) "-" else ""
        theTime = Math.abs(theTime);
        var m = floor(theTime / 60.0).toInt()
        var s = Math.round(theTime % 60.0).toInt()
        return "${mn}${(m.toString().padStart(2, '0'))}:${(s.toString().padStart(2, '0'))}"
    }

    /**
     * Linear scan for the first entry whose "id" parses to the given value. Entries that are
     * missing or have a non-numeric id are skipped, and null means no match.
     */
    private fun findPlaylistById(list: JSONArray, id: Int): JSONObject? {
        for (i in 0 until list.length()) {
            val entry = list.optJSONObject(i)
            if (entry != null && entry.optString("id").toIntOrNull() == id) {
                return entry
            }
        }
        return null
    }

    /**
     * Refreshes both play/pause icons, the seek bar range, the elapsed and remaining labels, the
     * pager and subtitle, and the activity's mini player. The work runs on the UI thread because
     * the poller calls this from a background thread.
     */
    private fun sendMsgToUI(cp: Int, dur: Int, array: JSONArray) {
        (activity as MainActivity).ErrorLog("trackdaudio", "jalan " + cp + " dur " + dur)
        (activity as MainActivity).runOnUiThread {

            if ((activity as MainActivity).mediaPlayer!!.isPlaying) {
                Glide.with((activity as MainActivity)).load(R.drawable.icon_24_pause_white)
                    .into(mPause!!)

                Glide.with((activity as MainActivity)).load(R.drawable.ic_pause_black_24)
                    .into((activity as MainActivity).mPlayPause!!)

            } else {
                Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                    .into(mPause!!)

                Glide.with((activity as MainActivity)).load(R.drawable.ic_play_black_24)
                    .into((activity as MainActivity).mPlayPause!!)

            }
            mSeekBar!!.max = dur
            mPosition!!.text = toMinute(cp / 1000)
            // Remaining time is shown as a negative value. For example, cp 30000 and dur 95000
            // give -65 s, shown as "-01:05".
            mDuration!!.text = toMinute((cp - dur) / 1000)
            for (i in 0..((mSelectedListAudio.length()) - 1)) {
                val item = mSelectedListAudio.optJSONObject(i)
                // A segment is selected only when its start falls in the same whole second as the
                // playback position. For example, cp 61400 gives 61, and a detik_mulai of 61000
                // also gives 61, so that entry is selected.
                val ts = floor(cp / 1000.0).toInt()
                val ps = floor(item.optInt("detik_mulai") / 1000.0).toInt()
                if (ps == ts) {
                    mViewPager!!.scrollToPosition(i)
                    val item = mSelectedListAudio.optJSONObject(i)
                    (activity as MainActivity).mSubtitlePodcast!!.setText(item.optString("judul"))

                }
            }
            (activity as MainActivity).updateMiniPlayer(cp, dur)
        }
    }

    /**
     * Opens a second bottom sheet over the player with three actions. Open jumps to the playlist
     * gallery. Both close actions stop playback, reset the icons, hide the activity's mini player
     * and close both sheets.
     */
    fun showMenuPlayer() {
        try {
            val inflater = (activity as MainActivity).layoutInflater

            val view: View = inflater.inflate(R.layout.miniplayer_menu, null)
            val dialog = BottomSheetDialog(
                (activity as MainActivity),
                R.style.AppBottomSheetDialogTheme
            )
            dialog.setContentView(view)
            dialog.show()
            (dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout)
                .background = null

            val mOpen: LinearLayout = view.findViewById(R.id.mOpen)
            mOpen.setOnClickListener {
                (activity as MainActivity).setSelectedlaylistId(mSelectedPodcast!!.no)
                var pl = JSONObject()
                pl.put("id", mSelectedPodcast!!.no)
                pl.put("cat", mSelectedPodcast!!.text)
                (activity as MainActivity).setSelectedListPlaylist(
                    pl
                )

                (activity as MainActivity).ErrorLog("GREET", "=> Playlist Clicked ${pl}")
                (activity as MainActivity).setActivePage("galeryplaylistnew")
                if (dialog != null) {
                    dialog.dismiss()
                }
                // Dismissing the player sheet here fires its dismiss listener, so if audio is
                // still playing, control passes to the activity's mini player.
                mMiniPlayer!!.dismiss()
            }
            val bTutup: LinearLayout = view.findViewById(R.id.bTutup)
            bTutup.setOnClickListener {
                if (dialog != null) {
                    dialog.dismiss()
                }
                mMiniPlayer!!.dismiss()
                // The player is stopped but not released or cleared. With the URL emptied, the
                // next tap drops this player and builds a new one.
                playingAudio = ""
                timerTask.cancel()
                if ((activity as MainActivity).mediaPlayer != null) {
                    (activity as MainActivity).mediaPlayer!!.stop()
                    Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                        .into(mPause!!)
                    Glide.with((activity as MainActivity)).load(R.drawable.ic_play_black_24)
                        .into((activity as MainActivity).mPlayPause!!)
                    (activity as MainActivity).hideMiniPlayer()
                }
            }
            val mClose: LinearLayout = view.findViewById(R.id.mClose)
            mClose.setOnClickListener {
                // Same as bTutup above, except the poller is cancelled before the dialogs are
                // dismissed.
                timerTask.cancel()
                if (dialog != null) {
                    dialog.dismiss()
                }
                mMiniPlayer!!.dismiss()
                playingAudio = ""
                if ((activity as MainActivity).mediaPlayer != null) {
                    (activity as MainActivity).mediaPlayer!!.stop()
                    Glide.with((activity as MainActivity)).load(R.drawable.icon_24_play_white)
                        .into(mPause!!)
                    Glide.with((activity as MainActivity)).load(R.drawable.ic_play_black_24)
                        .into((activity as MainActivity).mPlayPause!!)
                    (activity as MainActivity).hideMiniPlayer()
                }
            }
        } catch (e: Exception) {
            // Any exception while building the menu, including a missing bottom-sheet frame, is
            // only printed, and no menu is shown.
            e.printStackTrace()
        }
    }
}
