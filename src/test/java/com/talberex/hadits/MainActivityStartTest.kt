/*
 * Follows MainActivity's first starts with Robolectric activity controllers. A fresh install shows
 * the language choice, which restarts the activity. The onboarding pager comes next, and its last
 * page builds the full-text index. Once onboarding is done, the splash leads home. State carries
 * between starts through UserLocalData, which a test writes before building the activity to skip
 * steps it does not cover.
 */
package com.talberex.hadits

import android.os.Looper
import android.view.View
import android.widget.ListView

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest : AppTest() {

    @Test
    fun freshInstallShowsTheLanguageChoiceThenOnboarding() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val language = activity.supportFragmentManager.fragments.single { it is FragmentSplashLanguage }
        val list = language.requireView().findViewById<ListView>(R.id.radioGroupLanguage)
        // The language list offers exactly two choices.
        assertEquals(2, list.adapter.count)

        // Item 1 is picked with the list itself passed as the clicked view, then llDone confirms
        // the choice. Idling 600 ms of looper time lets the restart that follows fire.
        list.performItemClick(list, 1, 1)
        language.requireView().findViewById<View>(R.id.llDone).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Confirming the language starts a new activity and finishes the current one.
        val restart = shadowOf(activity).nextStartedActivity
        assertNotNull(restart)
        assertTrue(activity.isFinishing)

        // Building a second activity from the restart intent shows that the choice was kept: the
        // locale is "en" and the onboarding pager is shown.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("en", restarted.currentLocale)
        assertNotNull(restarted.splashScreen)
        assertTrue(restarted.supportFragmentManager.fragments.contains(restarted.splashScreen))
        assertNotNull(restarted.splashScreen!!.mViewPager!!.adapter)
    }

    @Test
    fun onboardingsLastPageBuildsTheIndexAndALaterStartFindsTheInstallComplete() {
        // Only the language flag is set; the first-run flag stays, so this start shows onboarding.
        UserLocalData(RuntimeEnvironment.getApplication()).setLanguageSelected(true) // a first run, past the language choice
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The pager is moved to index 4, its fifth page, only after the database has loaded.
        idleUntil { first.isDbLoaded }
        first.splashScreen!!.mViewPager!!.currentItem = 4
        // fragmentSplashPage5 is a static on FragmentSplashScreen, and it is usable once the
        // page's view exists.
        idleUntil { FragmentSplashScreen.fragmentSplashPage5?.view != null }
        FragmentSplashScreen.fragmentSplashPage5!!.requireView().findViewById<View>(R.id.llDone).performClick()
        idleUntil { first.dataIndeksCreated }
        val total = first.database!!.executeSQL("select count(*) as total from hadits_all", JSONArray())!!
        assertEquals(62169, total.getJSONArray("rows").getJSONObject(0).getInt("total"))

        // A second start on the same storage must clear isFirstCheckingTotal, and no showing
        // dialog may contain the install_not_done text.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { again.activePage == "home" && !again.userLocalData!!.isFirstCheckingTotal }
        assertFalse(again.userLocalData!!.isFirstCheckingTotal)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && visibleTexts(it.window!!.decorView).contains(again.getString(R.string.install_not_done)) })
    }

    @Test
    fun afterOnboardingTheSplashLeadsHome() {
        // This activity is created but never set up; it only supplies a context so the flags can
        // be written before the real start.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        UserLocalData(activity.applicationContext).apply {
            setLanguageSelected(true)
            setFirstRun(false)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is SplashFragment })
        // activePage stays "" while the splash shows, and becomes "home" after 3 seconds of looper
        // time.
        assertEquals("", main.activePage)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("home", main.activePage)
    }
}
