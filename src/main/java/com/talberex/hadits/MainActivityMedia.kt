/*
 * Extends MainActivity with the home page's server data, the shared MediaPlayer for hadith
 * recitations, the mini player bar and the poster, card and hadith sharing flows. One
 * activity-wide MediaPlayer (mediaPlayer, with playingAudio naming its URL) is loaded by playmp3
 * and driven from the info sheet by setAudio. A 500 ms Timer mirrors it in the mini player through
 * updateMiniPlayer, and the play lock kept in userLocalData decides whether a play asks the server
 * first. Sharing draws or takes a bitmap, writes it as a JPEG under the app's download folder,
 * exposes it through FileProvider and opens a chooser whose PendingIntent carries the hadith to
 * ShareReceiver. Server calls send positional JSONArray parameters and store the lists they get on
 * the activity before passing them on; initMiniPlayer must run first, since it binds mPlayPause
 * and mSubtitlePodcast and starts the network watch.
 */
package com.talberex.hadits

import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterface
import com.talberex.hadits.api.RemoteRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlin.math.abs

// Home-page content, audio and sharing: the members of MainActivity that the home page, the
// galleries, the podcast and playlist pages, the greeting cards and the reader's audio call.

/** The signed-in user's e-mail, "" for a guest. */
private val MainActivity.userEmail: String
    get() = userLocalData?.let { if (it.userLoggedIn) it.loggedUser.username else "" } ?: ""

/** The search/analytics server, made on first use. */
private val MainActivity.searchServer: ServerSearchRequest
    get() = serversearchRequest ?: ServerSearchRequest(this).also { serversearchRequest = it }

/**
 * The device id (ANDROID_ID) the server counts plays, copies and shares of a guest by. It is not
 * named deviceId: Context.getDeviceId() (the virtual device, 0) would be read in its place.
 */
private val MainActivity.androidId: String
    get() = device?.uuid ?: ""

// ---- mini player (views of activity_main) ----

/**
 * Keeps networkOnline up to date while the activity lives; checkNetworkDone is set once the first
 * answer is known.
 */
@Suppress("DEPRECATION")
private fun MainActivity.watchNetwork() {
    val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // The first value is read synchronously, so checkNetworkDone can be set at once instead of
    // waiting for a callback; a null active network counts as offline.
    networkOnline = connectivity.activeNetworkInfo?.isConnected == true
    checkNetworkDone = true
    val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            networkOnline = true
        }

        override fun onLost(network: Network) {
            // Losing one network need not mean offline, because another one may still be active,
            // so the state is read again rather than set to false.
            networkOnline = connectivity.activeNetworkInfo?.isConnected == true
        }
    }
    connectivity.registerNetworkCallback(request, callback)
    // The callback writes networkOnline on the activity, so it is unregistered on ON_DESTROY and
    // the ConnectivityManager stops calling into a finished activity.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) connectivity.unregisterNetworkCallback(callback)
    })
}

/**
 * Binds the mini player at the bottom of activity_main: the play/pause button and the subtitle
 * line are the activity's mPlayPause and mSubtitlePodcast, the bar starts hidden, and dragging its
 * seek bar moves the shared player. The players stream only while the device is online, so the
 * network state is followed from here on (networkOnline, checkNetworkDone).
 */
fun MainActivity.initMiniPlayer() {
    // The network watch starts before the layout lookup, so it runs even when the layout has no
    // lnrAudio bar.
    watchNetwork()
    val bar = findViewById<LinearLayout>(R.id.lnrAudio) ?: return
    mPlayPause = bar.findViewById(R.id.mPlayPause)
    mSubtitlePodcast = bar.findViewById(R.id.txSubtitle)
    bar.visibility = View.GONE
    bar.findViewById<SeekBar>(R.id.seekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only drags by the user seek. updateMiniPlayer sets progress every 500 ms while
            // playing, and seeking on those changes would send the player to where it already is
            // on every tick.
            if (fromUser) mediaPlayer?.seekTo(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
}

/**
 * Shows the mini player for what the shared player is playing. Its play/pause button reports 0 to
 * [cb] and its stop button 1; a tap on the bar opens [dialog], the full player, again.
 */
fun MainActivity.showMiniPlayer(dialog: BottomSheetDialog?, title: String, position: Int, duration: Int, img: String, cb: CallbackContext) {
    // Runs on the UI thread because it touches views and may be called from other threads; a
    // missing bar makes the call do nothing.
    runOnUiThread {
        val bar = findViewById<View>(R.id.lnrAudio) ?: return@runOnUiThread
        setTitlePodcast(title)
        setImgUrl(img)
        updateMiniPlayer(position, duration)
        // The button icon follows the player's state at the moment of this call; later changes are
        // drawn by whoever handles cb.
        mPlayPause?.let { button ->
            val icon = if (mediaPlayer?.isPlaying == true) R.drawable.ic_pause_black_24 else R.drawable.ic_play_black_24
            Glide.with(this).load(icon).into(button)
            button.setOnClickListener { cb.success(0) }
        }
        findViewById<View>(R.id.mStop)?.setOnClickListener { cb.success(1) }
        // With a null dialog the bar stays visible and a tap does nothing; otherwise the bar hides
        // while the full player is shown again.
        bar.setOnClickListener {
            if (dialog != null) {
                hideMiniPlayer()
                dialog.show()
            }
        }
        bar.visibility = View.VISIBLE
    }
}

/**
 * Posts to the UI thread, so the player's completion listener and other threads can call it.
 */
fun MainActivity.hideMiniPlayer() {
    runOnUiThread { findViewById<View>(R.id.lnrAudio)?.visibility = View.GONE }
}

/**
 * Moves the mini player's seek bar to [position] of [duration] (ms) and names the hadith of the
 * segment being played (the last one of mSelectedListAudio whose detik_mulai has passed).
 */
fun MainActivity.updateMiniPlayer(position: Int, duration: Int) {
    // The seek bar's range is the track length, so its progress and the seekTo in initMiniPlayer
    // use the same unit as position.
    findViewById<SeekBar>(R.id.seekBar)?.let {
        it.max = duration
        it.progress = position
    }
    var segment: JSONObject? = null
    // Segments are taken in array order, so the loop keeps the last one whose detik_mulai is not
    // past position. For example, starts 0, 30 and 90 with position 45 pick the second. An empty
    // mSelectedListAudio, as left by playmp3, leaves segment null.
    for (i in 0 until mSelectedListAudio.length()) {
        val item = mSelectedListAudio.optJSONObject(i) ?: continue
        if (item.optInt("detik_mulai") <= position) segment = item
    }
    val label = findViewById<TextView>(R.id.mTitleHaditsPodcast) ?: return
    val imam = segment?.optString("imam") ?: ""
    label.text = if (imam.isEmpty()) "" else {
        // segment is non-null here, because imam is empty whenever segment is null. When getBuku
        // finds a book, its title replaces the imam key.
        getString(R.string.HR) + ". " + (getBuku(imam)?.judul ?: imam) + " " + segment!!.optString("no_hadits")
    }
}

/** The cover of what is playing; an empty URL hides it. */
fun MainActivity.setImgUrl(url: String) {
    val cover = findViewById<ImageView>(R.id.mCoverPodcast) ?: return
    // Callers pass an empty URL for recitations, which have no cover, so the image is hidden then.
    if (url.isEmpty()) {
        cover.visibility = View.GONE
    } else {
        cover.visibility = View.VISIBLE
        Glide.with(this).load(url).centerCrop().into(cover)
    }
}

fun MainActivity.setTitlePodcast(title: String) {
    findViewById<TextView>(R.id.mTitlePodcast)?.text = title
}

/** Seconds as "mm:ss", e.g. 125 gives "02:05". */
fun MainActivity.toMinute(seconds: Int): String {
    // The sign is split off so the digits come from the absolute value: -5 gives "-00:05". Minutes
    // are not wrapped into hours, so 3725 gives "62:05".
    val sign = if (seconds < 0) "-" else ""
    val total = abs(seconds)
    return sign + (total / 60).toString().padStart(2, '0') + ":" + (total % 60).toString().padStart(2, '0')
}

// ---- hadith recitation in the info sheet (CheckAudioHaditsCallback) ----

/**
 * Loads a recitation into the shared player (a track already loaded is kept). It runs on a
 * background thread, so preparing the stream does not block the screen; [container], the mini
 * player bar, is hidden until the recitation plays and then carries [title].
 */
fun MainActivity.playmp3(url: String, title: String, container: LinearLayout) {
    // A different URL replaces the player: a playing one is stopped and its progress timer
    // cancelled, then it is released. audioChange tells callers that a new track is being loaded.
    // The same URL keeps the current player and its position.
    if (url != playingAudio) {
        mediaPlayer?.let {
            if (it.isPlaying) {
                timerTask.cancel()
                it.stop()
            }
            it.release()
        }
        mediaPlayer = null
        audioChange = true
    } else {
        audioChange = false
    }
    // This branch also runs for the same URL after a failed load, because a failed load leaves
    // mediaPlayer null.
    if (mediaPlayer == null) {
        val player = MediaPlayer()
        // audioBufferingDone starts false and becomes true only when the buffering listener
        // reports 100 percent.
        audioBufferingDone = false
        player.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
        player.setOnBufferingUpdateListener { _, percent -> if (percent == 100) audioBufferingDone = true }
        // At the end of the track the progress timer stops, the button returns to its play icon
        // and the mini player hides.
        player.setOnCompletionListener {
            timerTask.cancel()
            mPlayPause?.let { Glide.with(this).load(R.drawable.ic_play_black_24).into(it) }
            hideMiniPlayer()
        }
        try {
            player.setDataSource(this, Uri.parse(url))
            // prepare() blocks until the stream is ready or fails. On failure the half-made player
            // is released and mediaPlayer stays null, which setAudio reads as a failed load.
            player.prepare()
        } catch (e: Exception) {
            ErrorLog("SEEK", "Playing recitation $url: ${e.message}")
            player.release()
            runOnUiThread { Toast.makeText(this, getString(R.string.audio_not_found), Toast.LENGTH_SHORT).show() }
            return
        }
        // mediaPlayer and playingAudio are set only after a successful prepare, so setAudio sees
        // both or neither.
        mediaPlayer = player
        setPlayingAudio(url)
    }
    runOnUiThread {
        // Clearing mSelectedListAudio marks the player as holding a single recitation rather than
        // a segmented podcast. updateMiniPlayer then shows no hadith label, and showInfo's dismiss
        // listener may open the mini player.
        mSelectedListAudio = JSONArray()
        setTitlePodcast(title)
        setImgUrl("")
        mSubtitlePodcast?.text = ""
        // A freshly prepared player has not started, so the bar is hidden here; it shows only when
        // a kept player is already playing.
        container.visibility = if (mediaPlayer?.isPlaying == true) View.VISIBLE else View.GONE
    }
}

/**
 * Shows the audio row of the info sheet [sheetView] once the recitation of [url] is loaded:
 * [reply] and [forward] move 10 s, the play button plays and pauses. A play counts against the
 * free play limit (checked with the server as the reader does) and is recorded with [from].
 */
fun MainActivity.setAudio(title: String, reply: ImageView, forward: ImageView, sheetView: View, url: String, from: String) {
    runOnUiThread {
        // playmp3 could not load the recitation: the row stays hidden.
        if (mediaPlayer == null || playingAudio != url) return@runOnUiThread
        // The tag is the {imam, no} object that showInfo set; a sheet without it records plays
        // with empty values.
        val hadith = sheetView.tag as? JSONObject ?: JSONObject()
        val playButton = sheetView.findViewById<ImageView>(R.id.mPlayPause)
        val position = sheetView.findViewById<TextView>(R.id.mPosition)
        // The loading indicator is swapped for the controls only now that the recitation is known
        // to be loaded.
        sheetView.findViewById<View>(R.id.progress_bar_audio)?.visibility = View.GONE
        sheetView.findViewById<View>(R.id.mMiniPlayer)?.visibility = View.VISIBLE

        fun showState() {
            val player = mediaPlayer ?: return
            val icon = if (player.isPlaying) R.drawable.icon_24_pause_white else R.drawable.icon_24_play_white
            Glide.with(this).load(icon).into(playButton)
            // Positions are in milliseconds and are divided to seconds first: 65000 of 125000
            // shows "01:05 / 02:05".
            position?.text = toMinute(player.currentPosition / 1000) + " / " + toMinute(player.duration / 1000)
        }

        fun play() {
            val player = mediaPlayer ?: return
            // Every start, including a resume after a pause, is recorded as a play and followed by
            // a fresh lock check.
            player.start()
            insertMonitorPlay(userEmail, hadith.optString("imam"), hadith.optString("no"), bahasa, from, isPro.toString())
            checkPlayLock()
            logger("c_play_audio_hadits", "click")
            // A cancelled java.util.Timer cannot take new tasks, so the old one is cancelled and a
            // new Timer is made for each start.
            timerTask.cancel()
            timerTask = Timer()
            // The task runs on the Timer's own thread every 500 ms starting now. View updates go
            // through runOnUiThread, and the URL check keeps a timer from an older track from
            // drawing over a newer one.
            timerTask.schedule(object : TimerTask() {
                override fun run() {
                    val current = mediaPlayer ?: return
                    runOnUiThread {
                        if (url == playingAudio) {
                            showState()
                            updateMiniPlayer(current.currentPosition, current.duration)
                        }
                    }
                }
            }, 0, 500)
        }

        // Seeks are clamped to the track: at 4000 ms, replay goes to 0, and forward near the end
        // stops at the duration.
        reply.setOnClickListener { mediaPlayer?.let { it.seekTo(maxOf(0, it.currentPosition - 10000)) } }
        forward.setOnClickListener { mediaPlayer?.let { it.seekTo(minOf(it.duration, it.currentPosition + 10000)) } }
        // Pausing needs no check. Starting does when the stored play lock is set, and only a
        // server answer with lock_user false clears that lock.
        playButton.setOnClickListener {
            val player = mediaPlayer ?: return@setOnClickListener
            if (player.isPlaying) {
                player.pause()
                showState()
            } else if (userLocalData?.isPlayLock() != true) {
                play()
            } else {
                // Over the free limit last time: the server says whether playing is allowed again.
                searchServer.CallDataInBackground(JSONArray().put(userEmail).put(androidId).put(isPro.toString()), "/ApiCeklockplayuser", object : CallbackContext() {
                    override fun success(value: JSONObject?) {
                        try {
                            // The result field is itself a JSON string and is parsed again. A
                            // missing or bad one throws and is only logged, so nothing plays.
                            val result = JSONObject(value?.optString("result") ?: "")
                            if (result.optBoolean("lock_user")) {
                                // The server's message is kept in mAudioLock and shown. The stored
                                // lock stays set, so the next tap asks again.
                                mAudioLock = result.optString("pesan")
                                showMessage(getString(R.string.app_name_v2), mAudioLock ?: "")
                            } else {
                                userLocalData?.setPlayLock(false)
                                play()
                            }
                        } catch (e: Exception) {
                            ErrorLog("trackdplaylock", "error ${e.message}")
                        }
                    }

                    override fun error(value: String?) {
                        super.error(value)
                        // A failed request leaves the lock set and plays nothing.
                        Toast.makeText(this@setAudio, getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
        // The row is drawn once now; the timer keeps it current only after play() starts it.
        showState()
    }
}

/**
 * After a counted play, asks the server whether the free play limit is now reached; the answer is
 * kept (UserLocalData play lock, mAudioLock message) so the next play asks again first.
 */
fun MainActivity.checkPlayLock() {
    // The parameters are positional: e-mail, device id, then isPro as text, in the same order as
    // the lock check in setAudio.
    val params = JSONArray().put(userEmail).put(androidId).put(isPro.toString())
    searchServer.CallDataInBackground(params, "/ApiCeklockplayuser", object : CallbackContext() {
        override fun success(value: JSONObject?) {
            try {
                val result = JSONObject(value?.optString("result") ?: "")
                val locked = result.optBoolean("lock_user")
                // The lock and message are replaced on every answer, so an unlocked answer clears
                // an earlier lock; a parse failure leaves both unchanged.
                userLocalData?.setPlayLock(locked)
                mAudioLock = if (locked) result.optString("pesan") else null
            } catch (e: Exception) {
                ErrorLog("trackdplaylock", "error ${e.message}")
            }
        }
    })
}

// ---- records sent to the analytics server ----

fun MainActivity.insertMonitorPlay(email: String?, imam: String, noHdt: String, bahasa: String, from: String, isPro: String) {
    // The order is the server's positional layout. A null e-mail is sent as an empty string, and
    // the device id goes last so guests can be counted.
    val params = JSONArray().put(email ?: "").put(imam).put(noHdt).put(bahasa).put(from).put(isPro).put(androidId)
    searchServer.CallDataInBackground(params, "/MonitorPlayApiView", CallbackContext())
}

/** Records a share: [type] is what was shared ("text", "arbain", "podcast", ...), [app] where to. */
fun MainActivity.insertShare(imam: String?, noHdt: String?, email: String?, type: String, content: String?, app: String, title: String?) {
    val params = JSONArray().put(email ?: "").put(imam ?: "").put(noHdt ?: "").put(type).put(content ?: "").put(app).put(title ?: "")
    // Null fields are sent as empty strings in the fixed order: e-mail, imam, number, type,
    // content, app, title.
    searchServer.CallDataInBackground(params, "/sharecontent/", InsertShareCallback(this))
}

/** Records a view of a poster, card, podcast or hadith ([from]); the popular lists count these. */
fun MainActivity.insertView(email: String?, imam: String, noHdt: String, url: String?, from: String, title: String?) {
    // The order differs from insertShare: after the hadith come from, then the URL and the title.
    val params = JSONArray().put(email ?: "").put(imam).put(noHdt).put(from).put(url ?: "").put(title ?: "")
    searchServer.CallDataInBackground(params, "/bacahadist/", InsertViewCallback())
}

/** Analytics event with parameters. */
fun MainActivity.logger(event: String, params: Bundle) {
    // This overload only writes the event and its Bundle to Logcat under the tag "Hadits".
    Log.d("Hadits", "$event: $params")
}

// ---- helpers ----

/** "5 minutes ago" style text for [date], in the app's language. */
fun MainActivity.getTimeAgo(date: Date): String =
    DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

/** Draws [view] into a bitmap; a view not laid out yet is measured at the screen's width first. */
fun MainActivity.getBitmapFromView(view: View): Bitmap {
    // A view that was never laid out has zero size. It is measured exactly at the screen width and
    // left free in height, so a card built off screen gets its natural height for that width.
    if (view.width == 0 || view.height == 0) {
        val width = View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
    // Bitmap.createBitmap rejects a zero width or height, so each side is at least one pixel.
    val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The white fill comes first because the bitmap is later saved as JPEG, which has no alpha, so
    // transparent parts come out white.
    canvas.drawColor(Color.WHITE)
    view.draw(canvas)
    return bitmap
}

/** Saves [bitmap] as [name] in the app's download folder and returns its content URI for sharing. */
private fun MainActivity.shareableUri(bitmap: Bitmap, name: String): Uri {
    // getExternalFilesDir is the app's own storage; the folder is created if it is missing.
    val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)
    file.parentFile?.mkdirs()
    // JPEG at quality 90; use closes the stream even when compress throws.
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // posterToShare keeps the path of the last file written.
    posterToShare = file.absolutePath
    // The authority must match the FileProvider declared for the app and the folder must be among
    // its shared paths, or getUriForFile throws and the caller's catch shows a failure message.
    return FileProvider.getUriForFile(this, "$packageName.com.talberex.hadits.provider", file)
}

/**
 * The share sheet; ShareReceiver records which app the user picks. The callback is mutable: the
 * system adds the picked app (EXTRA_CHOSEN_COMPONENT) to it, and an immutable one would drop it.
 */
private fun MainActivity.chooser(send: Intent, imam: String?, noHdt: String?, file: String?, category: String, title: String?): Intent {
    // The extras describe the shared item for ShareReceiver; nulls become empty strings.
    val receiver = Intent(this, ShareReceiver::class.java)
    receiver.putExtra("imam", imam ?: "")
    receiver.putExtra("nohdt", noHdt ?: "")
    receiver.putExtra("filename", file ?: "")
    receiver.putExtra("category", category)
    receiver.putExtra("title", title ?: "")
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its extras,
    // so the receiver always gets the latest share's data.
    val picked = PendingIntent.getBroadcast(this, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    return Intent.createChooser(send, getString(R.string.share), picked.intentSender)
}

private fun MainActivity.imageIntent(uri: Uri, text: String): Intent {
    val send = Intent(Intent.ACTION_SEND)
    send.type = "image/*"
    // The read grant lets the receiving app open the content URI, which it could not read
    // otherwise.
    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    send.putExtra(Intent.EXTRA_STREAM, uri)
    send.putExtra(Intent.EXTRA_TEXT, text)
    return send
}

/** Starts [send] in WhatsApp; false when WhatsApp is not installed. */
private fun MainActivity.startWhatsApp(send: Intent): Boolean {
    send.setPackage("com.whatsapp")
    // resolveActivity returns null when no activity of that package takes the intent, so a toast
    // is shown instead of letting startActivity throw.
    if (send.resolveActivity(packageManager) == null) {
        Toast.makeText(this, getString(R.string.install_whatsapp), Toast.LENGTH_SHORT).show()
        return false
    }
    startActivity(send)
    return true
}

/**
 * Shares [view] (a hadith card drawn for sharing) as an image with the hadith's link, and records
 * the share as [from] with [extra] as its title.
 */
fun MainActivity.shareView(view: View, imam: String?, noHdt: String?, from: String, email: String?, extra: String?) {
    try {
        // The text sent with the image is the hadith's link, built from imam and number; a null
        // value would appear in it as "null".
        val link = "https://share.example/$imam/$noHdt"
        // The timestamp in the name makes each shared card a new file.
        val uri = shareableUri(getBitmapFromView(view), "share_hadits_" + System.currentTimeMillis() + ".jpg")
        startActivity(chooser(imageIntent(uri, link), imam, noHdt, link, from, extra))
        // The share is recorded as soon as the chooser opens, before any app is picked, with
        // "random" in the app field.
        insertShare(imam, noHdt, email, from, link, "random", extra)
    } catch (e: Exception) {
        e.printStackTrace()
        showMessage(getString(R.string.app_name_v2), getString(R.string.failed_share) + " - " + e.message)
    }
}

/** The poster image shown in [cover], as a file named "<imam>-<number>.jpg". */
private fun MainActivity.posterUri(cover: ImageView, imam: String, noHdt: String): Uri? {
    // Only a BitmapDrawable can be shared. No image yet, or any other drawable type, gives null,
    // and the callers show a failure message.
    val drawable = cover.drawable as? BitmapDrawable ?: return null
    // The fixed name means that sharing the same poster again overwrites its file.
    return shareableUri(drawable.bitmap, "$imam-$noHdt.jpg")
}

fun MainActivity.sharePoster(cover: ImageView, poster: String, imam: String, noHdt: String) {
    try {
        val uri = posterUri(cover, imam, noHdt)
        if (uri == null) {
            showMessage(getString(R.string.app_name_v2), getString(R.string.failed_share))
            return
        }
        val link = "https://share.example/$imam/$noHdt"
        startActivity(chooser(imageIntent(uri, link), imam, noHdt, poster, "poster", ""))
        // The poster is recorded when the chooser opens, whether or not an app is then picked.
        insertShare(imam, noHdt, userEmail, "poster", poster, "random", "")
    } catch (e: Exception) {
        e.printStackTrace()
        showMessage(getString(R.string.app_name_v2), getString(R.string.failed_share) + " - " + e.message)
    }
}

fun MainActivity.sharePosterWa(cover: ImageView, poster: String, imam: String, noHdt: String) {
    try {
        val uri = posterUri(cover, imam, noHdt)
        if (uri == null) {
            showMessage(getString(R.string.app_name_v2), getString(R.string.failed_share))
            return
        }
        // Here the share is recorded only when the intent was started, with the package name as
        // the app.
        if (startWhatsApp(imageIntent(uri, "https://share.example/$imam/$noHdt"))) {
            insertShare(imam, noHdt, userEmail, "poster", poster, "com.whatsapp", "")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        showMessage(getString(R.string.app_name_v2), getString(R.string.failed_share) + " - " + e.message)
    }
}

/** A bottom sheet over the page with [view] as its content, opened at the page's full height. */
private fun MainActivity.openSheet(view: View): BottomSheetDialog {
    val dialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
    dialog.setContentView(view)
    dialog.show()
    (dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as? FrameLayout)?.background = null
    // A peek height equal to the screen height makes the sheet open at its full height rather than
    // part way.
    dialog.behavior.peekHeight = resources.displayMetrics.heightPixels
    return dialog
}

/** Opens a hadith in the reader. */
private fun MainActivity.openHadits(from: String, imam: String, no: Int) {
    setOpenFrom(from)
    setImam(imam)
    noHadits = no
    setActivePage("kitab")
}

/**
 * Shows a poster in a sheet: open the hadith, share it, or share it to WhatsApp. The full image is
 * loaded before it is shared (PreSharePosterListener), and the view is recorded once the sheet has
 * stayed open 5 s (PosterTimerTask).
 */
fun MainActivity.showPoster2(from: String, url: String, urlCf: String, imam: String, no: String) {
    logger("v_bottom_sheet_poster", "view")
    val view = LayoutInflater.from(this).inflate(R.layout.show_poster2, scrollView, false)
    val dialog = openSheet(view)
    // urlCf is used when present, otherwise url; the same address is shown, shared and recorded.
    val poster = if (urlCf.isNotEmpty()) urlCf else url
    val cover = view.findViewById<ImageView>(R.id.mCover)
    val shimmer = view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)
    Glide.with(this).load(poster).listener(PosterLoadListener(shimmer)).into(cover)

    // The title is the book name from getBuku, or the imam key when none is found, followed by the
    // number.
    view.findViewById<TextView>(R.id.tTitle).text = getString(R.string.HR) + ". " + (getBuku(imam)?.judul ?: imam) + " " + no

    // The timer and handler go to PosterTimerTask inside Ref holders, so the task and the cancel
    // listener share the same Timer.
    val timerRef = Ref.ObjectRef<Timer>()
    val handlerRef = Ref.ObjectRef<Handler>()
    handlerRef.element = Handler(Looper.getMainLooper())
    timerRef.element = Timer()
    timerRef.element.schedule(PosterTimerTask(handlerRef, this, imam, no, poster, timerRef), 5000)
    // Cancelling the sheet by back press or a tap outside cancels the Timer, so a task not yet run
    // within the 5 s never runs.
    dialog.setOnCancelListener { timerRef.element?.cancel() }

    view.findViewById<View>(R.id.mOpen).setOnClickListener {
        dialog.dismiss()
        // A number that is not an integer opens hadith 0.
        openHadits(from, imam, no.toIntOrNull() ?: 0)
    }
    // Both share buttons go through prepareSharePoster, which loads the full image first; the flag
    // picks WhatsApp or the chooser.
    view.findViewById<View>(R.id.mShare).setOnClickListener { prepareSharePoster(dialog, false, poster, imam, no) }
    view.findViewById<View>(R.id.mShareWa).setOnClickListener { prepareSharePoster(dialog, true, poster, imam, no) }
}

/** Loads the whole poster into a share view while a progress dialog shows, then shares it. */
private fun MainActivity.prepareSharePoster(sheet: BottomSheetDialog, toWhatsApp: Boolean, poster: String, imam: String, no: String) {
    // A plain dialog with no title and a transparent window shows the share_full_image layout
    // while the full image loads.
    val progress = Dialog(this)
    progress.requestWindowFeature(Window.FEATURE_NO_TITLE)
    progress.setContentView(R.layout.share_full_image)
    progress.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // Closing the progress dialog also closes the poster sheet under it.
    progress.setOnDismissListener { sheet.dismiss() }
    progress.show()
    val cover = progress.findViewById<ImageView>(R.id.mCover)
    // Target.SIZE_ORIGINAL loads the poster at its own resolution rather than the ImageView's, so
    // the shared file is the whole image. PreSharePosterListener takes over once it has loaded.
    Glide.with(this).load(poster).override(Target.SIZE_ORIGINAL)
        .listener(PreSharePosterListener(progress, this, toWhatsApp, cover, poster, imam, no)).into(cover)
}

/**
 * Shows a hadith (daily, thematic or playlist) in a sheet: its text, open in the reader, share as
 * text, and its recitation when the server has one (CheckAudioHaditsCallback). The view is
 * recorded after 5 s (InfoTimerTask); audio still playing when the sheet closes goes on in the mini
 * player.
 */
fun MainActivity.showInfo(text: String?, content: String?, imam: String?, no: String, from: String) {
    logger("v_bottom_sheet_hadits", "view")
    // The layout takes scrollView's layout parameters but is not attached to it; openSheet puts it
    // in the dialog.
    val view = LayoutInflater.from(this).inflate(R.layout.show_hadits_pilihan, scrollView, false)
    // The tag carries imam and number to setAudio, which reads them back from this view to record
    // plays.
    view.tag = JSONObject().put("imam", imam ?: "").put("no", no)
    val dialog = openSheet(view)
    val title = text ?: ""
    val link = "https://share.example/$imam/$no"
    // The subtitle uses the book title from getBuku, else the imam key, else an empty string.
    val book = getBuku(imam)?.judul ?: imam ?: ""

    view.findViewById<TextView>(R.id.tTitle).text = title
    view.findViewById<TextView>(R.id.lSubtitle).text = getString(R.string.HR) + ". " + book + " " + no
    view.findViewById<TextView>(R.id.mContent).text = content ?: ""
    // The audio controls stay hidden until setAudio finds the recitation loaded.
    view.findViewById<View>(R.id.mMiniPlayer).visibility = View.GONE

    val behaviorRef = Ref.ObjectRef<BottomSheetBehavior<FrameLayout>>()
    behaviorRef.element = dialog.behavior
    // The behavior is also handed over in a Ref holder, for AudioSheetCallback to use together
    // with the dialog.
    dialog.behavior.addBottomSheetCallback(AudioSheetCallback(this, dialog, behaviorRef))

    val timerRef = Ref.ObjectRef<Timer>()
    val handlerRef = Ref.ObjectRef<Handler>()
    handlerRef.element = Handler(Looper.getMainLooper())
    timerRef.element = Timer()
    // This is the same 5 s view timer as in showPoster2, with the hadith's link and origin; a null
    // imam is sent as an empty string.
    timerRef.element.schedule(InfoTimerTask(handlerRef, this, imam ?: "", no, link, from, timerRef), 5000)
    dialog.setOnCancelListener { timerRef.element?.cancel() }

    // Only a recitation that is still playing qualifies: an empty mSelectedListAudio means playmp3
    // loaded it rather than a segmented podcast. The mini player gets this dialog, so a tap on its
    // bar reopens the same sheet.
    dialog.setOnDismissListener {
        val player = mediaPlayer
        if (player != null && player.isPlaying && mSelectedListAudio.length() == 0) {
            showMiniPlayer(dialog, title, player.currentPosition, player.duration, "", object : CallbackContext() {
                override fun success(idx: Int) {
                    val current = mediaPlayer ?: return
                    // 0 is the play/pause button: it toggles the player and redraws the icon from
                    // the new state.
                    if (idx == 0) {
                        if (current.isPlaying) current.pause() else current.start()
                        mPlayPause?.let {
                            Glide.with(this@showInfo).load(if (current.isPlaying) R.drawable.ic_pause_black_24 else R.drawable.ic_play_black_24).into(it)
                        }
                    } else {
                        // Any other value means stop. The player is stopped but kept, the timer is
                        // cancelled and playingAudio is cleared, so the next playmp3 for any URL,
                        // even this one, releases the player and loads anew.
                        current.stop()
                        timerTask.cancel()
                        setPlayingAudio("")
                        hideMiniPlayer()
                    }
                }
            })
        }
    }

    view.findViewById<View>(R.id.mOpen).setOnClickListener {
        dialog.dismiss()
        openHadits(from, imam ?: "", no.toIntOrNull() ?: 0)
    }
    // Sends the text and the link as plain text through the chooser, and records the share as soon
    // as the chooser opens.
    view.findViewById<View>(R.id.mShare).setOnClickListener {
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        send.putExtra(Intent.EXTRA_TEXT, (content ?: "") + "\n\n" + link)
        startActivity(chooser(send, imam, no, link, from, title))
        insertShare(imam, no, userEmail, from, link, "random", title)
    }
    view.findViewById<View>(R.id.mShareWa).setOnClickListener {
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        send.putExtra(Intent.EXTRA_TEXT, (content ?: "") + "\n\n" + link)
        // Only a WhatsApp share that actually started is recorded.
        if (startWhatsApp(send)) insertShare(imam, no, userEmail, from, link, "com.whatsapp", title)
    }

    // Without an imam there is no recitation to ask for, so the audio row stays hidden.
    if (!imam.isNullOrEmpty()) {
        val reply = view.findViewById<ImageView>(R.id.mReplay)
        val forward = view.findViewById<ImageView>(R.id.mForward)
        val bar = findViewById<LinearLayout>(R.id.lnrAudio)
        // The request runs on the IO dispatcher. CheckAudioHaditsCallback gets the title, the
        // activity's mini player bar and the sheet's controls for the answer; errors are only
        // printed, and the controls stay hidden.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val remoteRepository = RemoteRepository(this@showInfo, ApiClient.getClient(this@showInfo).create(ApiInterface::class.java))
                remoteRepository.getHaditsAudio(from, imam, no, callback = CheckAudioHaditsCallback(this@showInfo, title, bar, reply, forward, view, from))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

// ---- home-page content from the server ----

/** The home page, when it is the page of the first tab. */
private val MainActivity.homePage: FragmentMain?
    get() = activeFragmentFromNavigation as? FragmentMain

/** Podcasts: {playlist: [{id, file_audio, playlist, podcast_cover, cover_version}], hadits: {id: [segments]}}. */
fun MainActivity.getPodcast(cb: CallbackContext) {
    // serverRequest must already be set, or the !! throws. Only the user's e-mail is sent, which
    // is empty for a guest.
    serverRequest!!.CallDataInBackground("getPodcast", JSONArray().put(userEmail), PodcastCallback(cb))
}

/**
 * The thematic playlists ({title, desc, spotify_list_picture, apple_list_picture, list}). They are
 * kept for the playlist page and listed on the home page before [cb] gets the header.
 */
fun MainActivity.getPlaylistHeader(cb: CallbackPlaylist) {
    // The list is stored before the home page is touched, so the playlist page has it even when
    // another page is active.
    serverRequest!!.CallDataInBackground("getPlaylistHeader", JSONArray().put(userEmail), PlaylistHeaderCallback(object : CallbackContext() {
        override fun success(value: JSONObject?) {
            val data = value ?: JSONObject()
            data.optJSONArray("list")?.let { list ->
                setMListPlaylist(list)
                // homePage is null when the first tab is not the home page. Errors while adding
                // are caught, so cb is still called.
                homePage?.let {
                    try {
                        it.addPlaylistHeader(list)
                        it.playListLoad = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // cb always gets an object, an empty one when the answer was null.
            cb.success(data)
        }
    }))
}

/** The hadiths of playlist [id]: {hadits: {"<id>": [{imam, no_hadits, judul, content, detik_mulai}]}}. */
fun MainActivity.getPlaylistHadits(id: Int, cb: CallbackContext) {
    serverRequest!!.CallDataInBackground("getPlaylistHadits", JSONArray().put(id), PlaylistHaditsCallback(object : CallbackContext() {
        override fun success(value: JSONObject?) {
            // listPlaylist keeps the last playlist fetched, replacing any earlier one, and may be
            // null.
            listPlaylist = value
            cb.success(value)
        }

        override fun error(value: String?) {
            super.error(value)
            cb.error(value)
        }
    }))
}

/**
 * The greeting-card categories ({title, desc, spotify_list_picture, apple_list_picture, list:
 * [{kategori, cover}]}). They are kept for the category page and shown on the home page before
 * [cb] gets the header.
 */
fun MainActivity.getGreetingCards(cb: CallbackGreeting) {
    // This follows the same flow as getPlaylistHeader: the category list is stored, added to the
    // home page when it is showing, then passed on.
    serverRequest!!.CallDataInBackground("getGreetingCards", JSONArray().put(userEmail), GetGreetingCardsCallback(object : CallbackContext() {
        override fun success(value: JSONObject?) {
            val data = value ?: JSONObject()
            data.optJSONArray("list")?.let { list ->
                mListGreetingCard = list
                homePage?.let {
                    try {
                        it.addKategori(list)
                        it.greetingLoad = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            cb.success(data)
        }
    }))
}

/** The cards of one category: {hadits: [{poster, imam, nohdt}]}. */
fun MainActivity.getPosterGreetingCard(kategori: String, cb: CallbackContext) {
    // Unlike the other home-page calls, this sends the category name, not the e-mail.
    serverRequest!!.CallDataInBackground("getPosterGreetingCard", JSONArray().put(kategori), PosterGreetingCardCallback(cb))
}

/** The forty hadiths: {list: [{no, judul, img_url}], hadits: {"<no>": [{imam, no_hadits, contents}]}}. */
fun MainActivity.getListArbain(cb: CallbackContext) {
    // cb gets the server's answer as it is, and no copy is kept.
    serverRequest!!.CallDataInBackground("getListArbain", JSONArray().put(userEmail), cb)
}

/**
 * The daily hadiths ({hadits: [{judul, imam, no_hadits, content, tgl_kirim, audiojudul}]}); [cb]
 * gets the array, and it is kept for the daily-hadith gallery.
 */
fun MainActivity.getListHaditsHarian(cb: CallbackContext) {
    serverRequest!!.CallDataInBackground("getListHaditsHarian", JSONArray().put(userEmail), object : CallbackContext() {
        override fun success(value: JSONObject?) {
            // A missing hadits key gives an empty array, so neither the gallery nor cb sees null.
            val list = value?.optJSONArray("hadits") ?: JSONArray()
            listHaditsHarian = list
            cb.success(list)
        }

        override fun error(value: String?) {
            super.error(value)
            cb.error(value)
        }
    })
}

/**
 * The kept list, which is null until getListHaditsHarian has answered once.
 */
fun MainActivity.getListHaditsHarian(): JSONArray? = listHaditsHarian

/** The poster gallery's posters ({id, url, url_cf, imam, no}); [cb] gets them as an array. */
fun MainActivity.getListPoster(cb: CallbackContext) {
    // This uses the search server; the parameters ask for the poster type with an empty second
    // value.
    searchServer.CallDataInBackground(JSONArray().put("poster").put(""), "/Apigetposter", object : CallbackContext() {
        override fun success(value: JSONObject?) {
            try {
                // The result field is a JSON string that is parsed again, and its data array is
                // kept as listPoster. A parse failure goes to cb.error, not cb.success.
                val list = JSONObject(value?.optString("result") ?: "").optJSONArray("data") ?: JSONArray()
                listPoster = list
                cb.success(list)
            } catch (e: Exception) {
                ErrorLog("POSTER", "gagal ${e.message}")
                cb.error(e.message)
            }
        }

        override fun error(value: String?) {
            super.error(value)
            cb.error(value)
        }
    })
}

/**
 * Null until getListPoster has answered once.
 */
fun MainActivity.getListPoster(): JSONArray? = listPoster

/**
 * Asks the server for the latest data version; a newer one is kept as "locoVersi" (the update
 * page offers it) and the home page shows its update banner.
 */
fun MainActivity.isAdaUpdate(fragmentMain: FragmentMain) {
    // A stored value of exactly "id_ID" falls back to dataVersion; userLocalData must be set, or
    // the !! throws.
    val current = userLocalData!!.getStringKeyValue("currentLocoVersi").takeUnless { it == "id_ID" } ?: dataVersion
    searchServer.CallDataInBackground(JSONArray().put(current), "/CekVersionData", object : CallbackContext() {
        override fun success(value: JSONObject?) {
            try {
                val result = JSONObject(value?.optString("result") ?: "")
                val update = result.optBoolean("update")
                // Only a newer version is stored; an answer with update false leaves the stored
                // value as it is.
                if (update) userLocalData!!.storeKeyValue("locoVersi", result.optString("versiondata"))
                // The fragment may have lost its view by the time the answer arrives, so the
                // banner is only updated while the view exists.
                if (fragmentMain.view != null) fragmentMain.viewUpdate(update)
            } catch (e: Exception) {
                ErrorLog("trackdadheupdate", "gagal ${e.message}")
            }
        }
    })
}
