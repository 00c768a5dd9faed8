/*
 * Checks two ways into the reader from outside its screens. The first builds the full-text index,
 * hands a data message straight to the app's messaging service, takes the one notification that
 * gets posted and starts MainActivity with the intent its tap would send. It then expects that
 * hadith's previewer to open with the imam and number from the message. The second opens a hadith
 * from home and expects the server to receive exactly one analytics event and one track record.
 */
package com.talberex.hadits

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    @Test
    fun aPushMessagePostsANotificationWhoseTapOpensThatHadith() {
        val main = startMain()
        main.generateFTS()
        // The message is handled only after dataIndeksCreated is set, so the index build has
        // finished before the push arrives.
        idleUntil { main.dataIndeksCreated }

        val app = RuntimeEnvironment.getApplication()
        // Asks which services in this app's own package answer the Firebase messaging action;
        // single() fails unless exactly one does.
        val handler = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(GCMIntentService::class.java.name, handler.single().serviceInfo.name) // where Firebase hands the message
        val service = Robolectric.setupService(GCMIntentService::class.java)
        service.onMessageReceived(
            RemoteMessage.Builder("hadits").addData("title", "Hadits hari ini").addData("message", "Bacalah hadits ini")
                .addData("imam", "tirmidzi").addData("no", "4").build()
        )
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() also proves the message posted exactly one notification.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Hadits hari ini", shadowOf(notification).contentTitle)

        // savedIntent is the intent the notification's PendingIntent would deliver, so starting
        // MainActivity with it acts as the tap; the "no" sent as the string "4" must come out as
        // the number 4.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val opened = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        idleUntil { opened.supportFragmentManager.fragments.any { it is FragmentHaditsPreviewer && it.view != null } }
        assertEquals("tirmidzi", opened.imam)
        assertEquals(4, opened.noHadits)
        assertTrue(opened.supportFragmentManager.fragments.any { it is FragmentHaditsPreviewer })
    }

    @Test
    fun readingAHadithSendsItsAnalyticsEventToTheServer() {
        val main = startHome()
        // imam and noHadits are set before setActivePage, because the opened page is built for
        // them.
        main.imam = "abudaud"
        main.noHadits = 2
        main.setActivePage("kitab")
        // Only the track record is awaited; single() below then requires exactly one event record
        // by that point.
        idleUntil { server.records("track").isNotEmpty() }
        val event = server.records("event").single()
        assertEquals("Buka", event.get("event").asString)
        assertEquals("abudaud", event.get("imam").asString)
        assertEquals(1, server.records("track").size)
    }
}
