package com.talberex.hadits

import android.os.Looper
import android.view.View
import android.widget.ListView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest : AppTest() {

    @Test
    fun freshInstallShowsTheLanguageChoiceThenOnboarding() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val language = activity.supportFragmentManager.fragments.single { it is FragmentSplashLanguage }
        val list = language.requireView().findViewById<ListView>(R.id.radioGroupLanguage)
        assertEquals(2, list.adapter.count)

        list.performItemClick(list, 1, 1)
        language.requireView().findViewById<View>(R.id.llDone).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val restart = shadowOf(activity).nextStartedActivity
        assertNotNull(restart)
        assertTrue(activity.isFinishing)

        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("en", restarted.currentLocale)
        assertNotNull(restarted.splashScreen)
        assertTrue(restarted.supportFragmentManager.fragments.contains(restarted.splashScreen))
        assertNotNull(restarted.splashScreen!!.mViewPager!!.adapter)
    }

    @Test
    fun afterOnboardingTheSplashLeadsHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        UserLocalData(activity.applicationContext).apply {
            setLanguageSelected(true)
            setFirstRun(false)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is SplashFragment })
        assertEquals("", main.activePage)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("home", main.activePage)
    }
}
