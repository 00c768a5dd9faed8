package com.talberex.hadits

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import hadits.server.ReplacementServer

import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** Runs the app against the replacement server (stubs/server) on this machine. */
abstract class AppTest {
    @Before
    fun prepareDevice() {
        server.reset()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "test-device")
    }

    /** The controller of the activity built last (by startMain, or by AccountSteps.start). */
    lateinit var controller: ActivityController<MainActivity>

    /** Starts MainActivity as the launcher does, with language and onboarding already done. */
    fun startMain(): MainActivity {
        UserLocalData(RuntimeEnvironment.getApplication()).apply {
            setLanguageSelected(true)
            setFirstRun(false)
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        idleUntil { main.isDbLoaded }
        return main
    }

    /** Starts the app and waits until the splash has led to the home page. */
    fun startHome(): MainActivity {
        val main = startMain()
        idleUntil { main.activePage == "home" && main.supportFragmentManager.fragments.any { it is FragmentMain && it.view != null } }
        return main
    }

    /** Lets the main looper and the background work run until [done] holds (at most 10 s). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts a person sees under [view], in screen order. */
    fun visibleTexts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
        return out
    }

    companion object {
        lateinit var server: ReplacementServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = ReplacementServer.start()
            System.setProperty("hadits.server", server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }
}
