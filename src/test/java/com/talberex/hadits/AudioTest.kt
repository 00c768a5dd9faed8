/*
 * Tests recitation and podcast playback against the replacement server and Robolectric's
 * ShadowMediaPlayer. Each test registers the audio URLs it will play, starts home, and then drives
 * the reader, the sheets or the lists by clicking. It checks what the server recorded: play,
 * bacahadist and sharecontent calls. current remembers the latest activity, so that leaveQuietly
 * can pause its player after the test. Some sheets start 5-second timers, so tests either let
 * those timers run out or cancel the sheet.
 */
package com.talberex.hadits

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * A hadith's recitation in the reader (with the free play limit) and in the daily-hadith sheet and mini
 * player, and the podcast players of the podcast page and the home page (seeking, view count, sharing).
 */
@RunWith(RobolectricTestRunner::class)
class AudioTest : AppTest() {

    /** Lets the player stand-in play [url] (the app's own https address) for [ms] milliseconds. */
    private fun playable(url: String, ms: Int = 90000) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(ms, 0))

    /**
     * Set by goHome on every start. When a test starts the app twice, only the last activity's
     * player is paused afterwards.
     */
    private var current: MainActivity? = null

    private fun goHome(): MainActivity {
        val main = startMain()
        current = main
        idleUntil { main.activePage == "home" && main.supportFragmentManager.fragments.any { it is FragmentMain && it.view != null } }
        return main
    }

    /** Backs out of the sheets still open (which stops their timers) and pauses the player, so nothing of a test runs on into the next. */
    @After
    fun leaveQuietly() {
        // ShadowDialog also keeps dialogs that were already dismissed, so only the ones still
        // showing are cancelled.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.cancel() }
        current?.mediaPlayer?.let { if (it.isPlaying) it.pause() }
        // A condition that is already true gives just one final idle, which runs the cancel and
        // pause callbacks before the next test.
        idleUntil { true }
    }

    /** Lets the app's 5-second timers started by a test (a closed player's checks) run out while its screen is still there. */
    private fun letTimersRunOut() {
        // A deadline of 5 s plus 500 ms margin on the wall clock. The condition only turns true at
        // that time, so the loop steps the looper the whole while and stays under idleUntil's 10 s
        // cap.
        val end = System.currentTimeMillis() + 5500
        idleUntil { System.currentTimeMillis() > end }
    }

    /**
     * Returns the last fragment of type T whose view exists, so a fragment that was removed or not
     * yet created is skipped.
     */
    private inline fun <reified T : Fragment> shown(main: MainActivity): T? =
        main.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.view != null }

    /**
     * Reader pages live in the previewer's child fragment manager. The page is matched by hadith
     * number and must have a view.
     */
    private fun page(main: MainActivity, no: Int): FragmentKitab? =
        shown<FragmentHaditsPreviewer>(main)?.childFragmentManager?.fragments.orEmpty().filterIsInstance<FragmentKitab>()
            .firstOrNull { it.noHadits == no && it.view != null }

    /** Opens hadith [no] of [imam] in the reader and waits until its recitation has been looked up. */
    private fun openReader(main: MainActivity, imam: String, no: Int): FragmentKitab {
        main.imam = imam
        main.noHadits = no
        main.setActivePage("kitab")
        // isAudioChecked turns true once the recitation lookup has finished. If the lookup never
        // finishes, page() returns null and the !! below fails.
        idleUntil { page(main, no)?.isAudioChecked == true }
        return page(main, no)!!
    }

    /**
     * This is true only in state PREPARED, not once playback has started, so it is used to wait
     * before tapping play.
     */
    private fun prepared(main: MainActivity) =
        main.mediaPlayer?.let { shadowOf(it).state == ShadowMediaPlayer.State.PREPARED } == true

    /** Whether a dialog on screen shows [text]. */
    private fun dialogSays(text: String) =
        ShadowDialog.getShownDialogs().any { it.isShowing && visibleTexts(it.window!!.decorView).contains(text) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun aHadithWithRecitationPlaysAndTheReaderPlayerShowsItsTitle() {
        playable("https://cdn.audio.example/hadits/bukhari/1-id.wav")
        val main = goHome()
        val v = openReader(main, "bukhari", 1).requireView()
        idleUntil { prepared(main) }
        v.findViewById<View>(R.id.mPlayPause).performClick()
        // The play record can reach the server after playback starts, so the test waits for both
        // before asserting.
        idleUntil { main.mediaPlayer?.isPlaying == true && server.records("play").isNotEmpty() }

        assertTrue(main.mediaPlayer!!.isPlaying)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.mMiniPlayer).visibility)
        assertEquals("Shahih Bukhari - 1", text(v, R.id.tvTitle))
        // single() also fails if more than one play was recorded.
        val play = server.records("play").single()
        assertEquals("bukhari", play.get("imam").asString)
        assertEquals("1", play.get("nohdt").asString)
    }

    @Test
    fun aHadithWithoutRecitationShowsTheComingSoonPopup() {
        server.addHadith("bukhari", 2, "", "", "", "") // the server has no text, so no recitation, of bukhari 2
        val main = goHome()
        openReader(main, "bukhari", 2).requireView().findViewById<View>(R.id.mPlayPause).performClick()
        idleUntil { dialogSays("Audio segera hadir") }

        assertTrue(dialogSays("Audio segera hadir"))
        assertTrue(server.records("play").isEmpty())
    }

    @Test
    fun aFailedRecitationLookupSaysTheAudioWasNotFound() {
        // The lookup fails, so isAudioChecked never turns true. The reader is therefore opened by
        // hand here instead of through openReader, which would wait for that flag until it timed
        // out.
        server.failNext("Apigethaditsaudio")
        val main = goHome()
        main.imam = "bukhari"
        main.noHadits = 3
        main.setActivePage("kitab")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Audio tidak ditemukan" }
        assertEquals("Audio tidak ditemukan", ShadowToast.getTextOfLatestToast())
        assertFalse(page(main, 3)!!.isAudioChecked)
    }

    @Test
    fun overTheFreePlayLimitTheReaderShowsTheServersLimitMessageAndDoesNotPlay() {
        // The limit of 1 is the number that the dialog text repeats below.
        server.setPlayLimits(1, -1)
        playable("https://cdn.audio.example/hadits/bukhari/1-id.wav")
        playable("https://cdn.audio.example/hadits/muslim/2-id.wav")
        val main = goHome()
        val first = openReader(main, "bukhari", 1).requireView()
        idleUntil { prepared(main) }
        first.findViewById<View>(R.id.mPlayPause).performClick()
        // The first play uses up the free limit, and the app stores that locally as isPlayLock.
        idleUntil { main.userLocalData!!.isPlayLock() }
        assertTrue("the free play is used up", main.userLocalData!!.isPlayLock())

        main.onBackPressed()
        // Waits until the previewer is gone, so page() cannot return a page from the first reader.
        idleUntil { shown<FragmentHaditsPreviewer>(main) == null }
        val second = openReader(main, "muslim", 2).requireView()
        idleUntil { prepared(main) }
        second.findViewById<View>(R.id.mPlayPause).performClick()
        idleUntil { dialogSays("Batas putar audio (1 kali) sudah tercapai.") }

        assertTrue(dialogSays("Batas putar audio (1 kali) sudah tercapai."))
        assertFalse(main.mediaPlayer!!.isPlaying)
        // Only the first play reached the server, so the second tap did not record a play.
        assertEquals(1, server.records("play").size)
    }

    /** Opens the podcast page from home and taps the podcast in [row]; returns the player sheet. */
    private fun playPodcast(main: MainActivity, row: Int): View {
        // The podcast list comes from the server after home has loaded. The podcast page is only
        // opened once its playlist has entries.
        idleUntil { (main.mListPodcast?.optJSONArray("playlist")?.length() ?: 0) > 0 }
        main.setActivePage("morepodcast")
        idleUntil { shown<FragmentPodcast>(main) != null }
        val list = shown<FragmentPodcast>(main)!!.requireView().findViewById<ListView>(R.id.listviewpodcasthadist)
        // A row view is built from the adapter only to pass it to performItemClick, which calls
        // the list's item click listener with this row and its id.
        list.performItemClick(list.adapter.getView(row, null, list), row, list.adapter.getItemId(row))
        // The podcast player sheet is recognised by its seek bar. getLatestDialog is null until a
        // dialog has been shown.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.mSeekBar) != null }
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewById<View>(R.id.mPlayPause).performClick()
        idleUntil { main.mediaPlayer?.isPlaying == true }
        return sheet
    }

    @Test
    fun aPodcastPlaysAndSeekingMovesItToTheSegmentThere() {
        playable("https://cdn.media-host.example/audio/playlist/podcast-11.wav")
        val main = goHome()
        val sheet = playPodcast(main, 0)
        assertEquals("Salam dan Silaturahmi", text(sheet, R.id.mTitle))

        val seekBar = sheet.findViewById<SeekBar>(R.id.mSeekBar)
        // The listener is called directly with fromUser true. SeekBar.setProgress would report
        // fromUser as false, and a real drag cannot be simulated here.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 45000, true) // the user drags to 0:45
        idleUntil { main.mediaPlayer!!.currentPosition >= 45000 }

        // The upper bound leaves 1 s, because playback goes on while idleUntil steps the looper in
        // 50 ms steps.
        assertTrue(main.mediaPlayer!!.currentPosition in 45000..46000)
        assertEquals("Adab memberi salam", main.mSubtitlePodcast!!.text.toString()) // the segment from 0:40
    }

    @Test
    fun aPodcastPlayedForFiveSecondsIsCountedAsViewedAndItsTrendingRowPlaysIt() {
        playable("https://cdn.media-host.example/audio/playlist/podcast-12.wav")
        val main = goHome()
        playPodcast(main, 1)
        val cdn = "https://cdn.media-host.example/audio/playlist/podcast-12.wav"
        // A lambda, so each call reads the records again. Filtering by file URL ignores views
        // recorded for other content.
        val views = { server.records("bacahadist").filter { it.get("filename")?.asString == cdn } }
        idleUntil { views().isNotEmpty() }

        val view = views().single()
        assertEquals("podcast", view.get("categorycontent").asString)
        assertEquals("Menolong Sesama", view.get("title").asString)
        assertTrue(main.mediaPlayer!!.isPlaying)

        // The sheet is closed and the player paused before the second start, so the first
        // activity's playback does not overlap the second one's.
        ShadowDialog.getLatestDialog().cancel()
        main.mediaPlayer!!.pause()
        // A second activity in the same test. It shares the server and the app's stored data, so
        // the trending list can include the podcast counted above.
        val again = goHome() // a later start of the app
        val home = shown<FragmentMain>(again)!!.requireView()
        val tabs = home.findViewById<RecyclerView>(R.id.rv_trending)
        // findViewHolderForAdapterPosition stays null until the RecyclerView has laid out and
        // bound that position.
        idleUntil { tabs.findViewHolderForAdapterPosition(3) != null }
        tabs.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // the Podcast tab
        val rows = home.findViewById<ViewGroup>(R.id.mTrendingContainer)
        // A row counts as ready only once its tv_dengarkan is visible, which this test takes as
        // the mark of a playable podcast row.
        idleUntil { rows.childCount > 0 && rows.getChildAt(0).findViewById<View>(R.id.tv_dengarkan)?.visibility == View.VISIBLE }
        assertEquals("Menolong Sesama", text(rows.getChildAt(0), R.id.tv_title))
        rows.getChildAt(0).findViewById<View>(R.id.container_item).performClick()
        // playingAudio stays empty until the trending row has started its audio.
        idleUntil { again.playingAudio.isNotEmpty() }

        assertEquals(cdn, again.playingAudio)
        val segments = again.mSelectedListAudio
        // Each segment is checked as imam|no_hadits, and the order of the list matters.
        assertEquals(listOf("bukhari|4", "abudaud|2", "tirmidzi|1", "ahmad|6"),
            (0 until segments.length()).map { segments.getJSONObject(it).run { getString("imam") + "|" + getInt("no_hadits") } })
    }

    @Test
    fun aDailyHadithsRecitationGoesOnInTheMiniPlayerWithItsTitle() {
        playable("https://cdn.hadits.example/hadits/tirmidzi/4-id.wav")
        val main = goHome()
        // The galeryHadits page lists the daily hadiths, so it is only opened once they have
        // loaded.
        idleUntil { (main.getListHaditsHarian()?.length() ?: 0) > 0 }
        main.setActivePage("galeryHadits")
        idleUntil { shown<HaditsPlihanFragment>(main) != null }
        val list = shown<HaditsPlihanFragment>(main)!!.requireView().findViewById<ListView>(R.id.listviewhadistpilihan)
        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))
        // The sheet counts as ready when its own mini player is visible.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.mMiniPlayer)?.visibility == View.VISIBLE }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Menyalakan pelita", sheet.findViewById<TextView>(R.id.tTitle).text.toString())

        sheet.findViewById<View>(R.id.mPlayPause).performClick()
        idleUntil { main.mediaPlayer?.isPlaying == true }
        sheet.cancel() // back: the sheet closes and the recitation goes on
        // lnrAudio is the activity's mini player bar, outside the closed sheet. The title is read
        // from it below.
        idleUntil { main.findViewById<View>(R.id.lnrAudio).visibility == View.VISIBLE }

        assertTrue(main.mediaPlayer!!.isPlaying)
        assertEquals("Menyalakan pelita", text(main.findViewById(R.id.lnrAudio), R.id.mTitlePodcast))
        // The play record can arrive later than playback, as in the first test.
        idleUntil { server.records("play").isNotEmpty() }
        assertEquals("tirmidzi", server.records("play").single().get("imam").asString)
    }

    @Test
    fun aThematicPlaylistShowsAFreeUserItsFirstTwoHadithsAndCountsTheOneOpened() {
        val main = goHome()
        idleUntil { (main.mListPlaylist?.length() ?: 0) > 0 }
        main.setActivePage("moreplaylist")
        idleUntil { shown<FragmentMorePlaylist>(main) != null }
        val playlists = shown<FragmentMorePlaylist>(main)!!.requireView().findViewById<ListView>(R.id.listviewhadistpilihan)
        // The row is found by its text, not by its position, so the order of the playlists does
        // not matter.
        val row = (0 until playlists.adapter.count).first { (playlists.adapter.getItem(it) as HaditsItem).text == "Niat yang Baik" }
        playlists.performItemClick(playlists.adapter.getView(row, null, playlists), row, playlists.adapter.getItemId(row))
        idleUntil { shown<FragmentPlaylistNew>(main)?.gridViewAdapter != null }
        val list = shown<FragmentPlaylistNew>(main)!!.gridView
        // Both the texts and the order of the free user's two rows are fixed here.
        assertEquals(listOf("Niat sebelum bekerja", "Meluruskan niat"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as HaditsItem).text })

        // Opens the second of the two rows, whose sheet should name Sunan Darimi 1.
        list.performItemClick(list.adapter.getView(1, null, list), 1, list.adapter.getItemId(1))
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.lSubtitle) != null }
        assertEquals("HR. Sunan Darimi 1", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lSubtitle).text.toString())
        val views = { server.records("bacahadist").filter { it.get("categorycontent")?.asString == "hadits tematik" } }
        idleUntil { views().isNotEmpty() } // counted once the sheet has been open 5 s
        assertEquals(listOf("darimi|1|Niat yang Baik"), views().map { it.get("imam").asString + "|" + it.get("nohdt").asString + "|" + it.get("title").asString })
    }

    /** The user picks [app] in the share sheet, which hands the pick to the app's ShareReceiver callback. */
    private fun pickApp(main: MainActivity, app: String) {
        // FLAG_NO_CREATE returns only a PendingIntent that the app already made for ShareReceiver,
        // so both mutability flags are tried. firstNotNullOf throws if the app never made one.
        val callback = listOf(PendingIntent.FLAG_MUTABLE, PendingIntent.FLAG_IMMUTABLE).firstNotNullOf {
            PendingIntent.getBroadcast(main, 0, Intent(main, ShareReceiver::class.java), PendingIntent.FLAG_NO_CREATE or it)
        }
        // EXTRA_CHOSEN_COMPONENT is what the system chooser sends back to its callback when the
        // user picks an app. The test expects the package name to reach the server.
        callback.send(main, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(app, "$app.ShareActivity")))
    }

    /** Shares the podcast of player [sheet] and picks WhatsApp; returns the apps the server was told it went to. */
    private fun sharedPodcast(main: MainActivity, sheet: View): List<String> {
        sheet.findViewById<View>(R.id.mShare).performClick()
        // peekNextStartedActivity does not consume the intent, so the test waits with it and then
        // takes the intent with nextStartedActivity.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        pickApp(main, "com.whatsapp")
        // Two records are expected: the asserted list shows one with random before the pick and
        // one with the picked app's package.
        idleUntil { server.records("sharecontent").size == 2 }
        val shares = server.records("sharecontent")
        assertTrue(shares.all { it.get("categorycontent").asString == "podcast" })
        return shares.map { it.get("sosialmedia").asString }
    }

    @Test
    fun aPodcastSharedFromThePodcastPageIsRecordedWithThePickedApp() {
        playable("https://cdn.media-host.example/audio/playlist/podcast-11.wav")
        val main = goHome()
        val apps = sharedPodcast(main, playPodcast(main, 0))
        assertEquals(listOf("random", "com.whatsapp"), apps)
        // The closed player's 5-second timers run out here, so they do not fire in the next test.
        letTimersRunOut()
    }

    /** Taps the first podcast of the home page; returns its player sheet. */
    private fun openHomePodcast(main: MainActivity): View {
        val home = shown<FragmentMain>(main)!!.requireView().findViewById<ViewGroup>(R.id.mContainerPodcast)
        // The home podcast rows are added after the server data arrives, so the test waits for the
        // first row's clickable layout.
        idleUntil { home.childCount > 0 && home.getChildAt(0).findViewById<View>(R.id.layoutlistpodcast) != null }
        home.getChildAt(0).findViewById<View>(R.id.layoutlistpodcast).performClick()
        // The home player sheet is recognised by its share button.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.mShare) != null }
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun aPodcastSharedFromTheHomePlayerIsRecordedWithThePickedApp() {
        playable("https://cdn.media-host.example/audio/playlist/podcast-11.wav")
        val main = goHome()
        val apps = sharedPodcast(main, openHomePodcast(main))
        assertEquals(listOf("random", "com.whatsapp"), apps)
        letTimersRunOut()
    }

    @Test
    fun aHomePodcastNotPlayingFiveSecondsAfterOpeningSaysMoreContentIsComing() {
        playable("https://cdn.media-host.example/audio/playlist/podcast-11.wav")
        val main = goHome()
        openHomePodcast(main)
        // Play is never tapped here. The toast only appears once the sheet's 5-second check finds
        // nothing playing.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Generating more content" }
        assertEquals("Generating more content", ShadowToast.getTextOfLatestToast())
        assertFalse(main.mediaPlayer!!.isPlaying)
    }
}
