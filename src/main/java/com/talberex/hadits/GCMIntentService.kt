/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification
 * that opens MainActivity. onMessageReceived pulls named fields out of the data map and hands them
 * to sendNotification. sendNotification packs them into the launch intent, copies them into the
 * default SharedPreferences, posts a text or picture notification and then sends a local
 * "registrationComplete" broadcast. onNewToken runs when Firebase issues a new token; it starts
 * Azure Notification Hubs with the hub name and connection string from string resources, then
 * registers a tag and a template. Exceptions in both paths are caught and only printed.
 */
package com.talberex.hadits

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.microsoft.windowsazure.messaging.notificationhubs.InstallationTemplate
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONArray

public class GCMIntentService : FirebaseMessagingService() {
    /**
     * Counts the notifications built by this service instance; it starts again at zero whenever
     * the service object is recreated.
     */
    private var numMessage = 0;
    private var messages = JSONArray();
    private var TAG = "MessagingServices"
    /**
     * Only the data payload drives the notification; the notification payload is logged but not
     * used. Any exception, including one thrown while building the notification, is caught here,
     * so a bad message only prints a stack trace.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val from = remoteMessage.from
            val dataMsg = remoteMessage.data
            Log.d("Hadits_RegintentService", "From: " + remoteMessage.from+":"+dataMsg.get("code"))
            if (remoteMessage.data.isNotEmpty()) {
                Log.d("Hadits_RegintentService", "Message data payload: " + remoteMessage.data)
            }

            if (remoteMessage.notification != null) {
                Log.d(
                    "Hadits_RegintentService",
                    "Message Notification Body: " + remoteMessage.notification!!.body
                )
            }
            // Keys missing from the data map come back as null and are passed on as null.
            val no = dataMsg.get("no")
            val title = dataMsg.get("title")
            val message = dataMsg.get("message")

            val imam = dataMsg.get("imam")
            val event = dataMsg.get("event")
            val content = dataMsg.get("content")
            val image = dataMsg.get("image")
            sendNotification(title,message,content,imam,no,event,image, dataMsg)

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PreferenceManager.getDefaultSharedPreferences(this);
        Log.d("trackdtokenn", "token received")

        Log.d(TAG, "Refreshed token")

        try {
            // initialize SDK with the hub name and connection string
            NotificationHub.start(
                (this.application),
                getString(R.string.hub_name),
                getString(R.string.hub_connection_string)
            );

            NotificationHub.addTag("userAgent:com.talberex.hadits:0.1.0");

            // register a notification template
            val template = InstallationTemplate();
            // The dollar sign is escaped so Kotlin does not interpolate it, and the hub receives
            // the literal $myTextProp template expression.
            template.setBody("{\"data\":{\"message\":\"Notification Hub test notification: \$myTextProp\"}}");
            NotificationHub.setTemplate("testTemplate", template);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    fun sendNotification(title: String?,message: String?,content: String?, imam: String?,no: String?, event: String?, image: String?, dataMsg: Map<String, String>) {
        Log.d("IntentService", "Receive Message "+message+":"+content)
        var pref: SharedPreferences? = null
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        numMessage++
        messages = JSONArray()
        messages.put(messages)
        // NEW_TASK is required to start an activity from a service, and CLEAR_TASK clears any
        // existing task, so MainActivity starts fresh with these extras.
        var intent = Intent(this, MainActivity::class.java);

        val b = Bundle();
        b.putString("title", title)
        b.putString("event", event)
        // The message text is stored under three keys, EXTRA, message and messages.
        b.putString("EXTRA", message)
        b.putString("imam", imam)
        b.putString("no", no)
        b.putString("content", content)
        b.putString("message", message)
        b.putString("messages", message)
        b.putString("image", image)
        b.putString("audio", dataMsg.get("audio"))
        b.putString("playlist", dataMsg.get("playlist"))

        intent.putExtras(b)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.action = "BUKA"

        val randomNum = (3..1000).shuffled().first()
        // Keeps the low 28 bits of the clock, so the value is a non-negative Int. It serves as
        // both the request code and the notification id, so separate notifications get separate
        // PendingIntents and do not replace each other. Two messages in the same millisecond, or
        // ones exactly a multiple of 2^28 ms apart (about 74.6 hours), share an id, and the later
        // one replaces the earlier.
        val id = (System.currentTimeMillis() and 0xfffffffL).toInt()

        val channelId = getString(R.string.default_notification_channel_id)
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and FLAG_IMMUTABLE
        // meets the Android 12 rule that every PendingIntent must state its mutability.
        val pendingIntent = PendingIntent.getActivity(this,
            id/* Request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val intentTutup = Intent(this, MainActivity::class.java);
        intentTutup.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        intentTutup.action = "TUTUP"


        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses and updates one pending
        // intent for this action instead of creating a new one.
        val pendingJuz = PendingIntent.getActivity(this,
            0 /* Request code */, intentTutup,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val intentBuka = Intent(this, MainActivity::class.java);
        intentBuka.action = "BUKA"
        intentBuka.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingBerhenti = PendingIntent.getActivity(this,
            0 /* Request code */, intentBuka,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The same fields are written to the default SharedPreferences, so the last message can be
        // read later without the launch intent; apply writes asynchronously, and each message
        // overwrites the previous values.
        pref.edit().putBoolean("sentTokenToServer", true)
            .putString("title", title)
            .putString("event", event)
            .putString("imam", imam)
            .putString("no", no)
            .putString("content", content)
            .putString("message", message)
            .putString("messages", message)
            .putString("image", image)
            .putString("audio", dataMsg.get("audio")).putString("playlist", dataMsg.get("playlist")).apply();


        intentBuka.putExtra("imam", imam);
        intentBuka.putExtra("no", no);
        // Shows the full message when the notification is expanded; the picture branch may replace
        // this style.
        var bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(message)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // since android Oreo (API 26) notification channel are needed
        val channelName = "Ensiklopedi Hadits"




        // TextUtils.isEmpty is true for both null and an empty string, so a missing image key
        // gives a text-only notification.
        if (TextUtils.isEmpty(image)) {
                // 0xFFFFFFFF as an Int is -1, with every bit set, which turns on all default
                // sound, vibration and light behaviour.
                var notificationBuilderNoImage =
                    NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true) //Automatic dismiss notification
                        .setContentIntent(pendingIntent)
                        .setDefaults(0xFFFFFFFF.toInt())
                        .setStyle(bigTextStyle)
                        .setSmallIcon(R.drawable.icon_notification_eh_v2)
                        .setTicker(message)
                        .setContentTitle(title)
                        .setChannelId(channelId)
                        .addAction(R.drawable.ic_read_24, "Buka Hadits", pendingIntent)

                    // checking if android version is at least oreo (API 26)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Channels are required from Android 8; creating one whose id already
                        // exists keeps the user's settings for it, so this can run on every
                        // message.
                        notificationManager.createNotificationChannel(
                            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                        )
                        notificationBuilderNoImage.setColor(getColor(R.color.white))
                    }


                notificationManager.notify(id, notificationBuilderNoImage.build())

        } else {
            var notificationBuilder =
                NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true) //Automatic dismiss notification
                    .setContentIntent(pendingIntent)
                    .setDefaults(0xFFFFFFFF.toInt())
                    .setStyle(bigTextStyle)
                    .setSmallIcon(R.drawable.icon_notification_eh_v2)
                    .setTicker(message)

                    .setContentTitle(title)
                    .setChannelId(channelId)
                    .addAction(R.drawable.ic_read_24, "Buka Hadits", pendingIntent)

            // Downloads the image on the calling thread, which for FirebaseMessagingService is a
            // background thread, before posting. On a malformed URL or an I/O error the
            // notification keeps the big text style.
            try {
                val url = URL(image)

                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                val myBitmap = BitmapFactory.decodeStream(input)

                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                    .bigPicture(myBitmap)

                bigPictureStyle.setSummaryText(message);

                notificationBuilder.setStyle(bigPictureStyle)

            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // checking if android version is at least oreo (API 26)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                )
                notificationBuilder.setColor(getColor(R.color.white))
            }

            notificationManager.notify(id/* ID of notification */, notificationBuilder.build())

        }


        // Sent after every processed message, not only after registration, and only receivers
        // inside this app process get it.
        val pushNotification = Intent("registrationComplete")

        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)

    }

}
