/*
 * Receives Firebase Cloud Messaging callbacks and turns data messages into system notifications.
 * onNewToken saves each new token through PrefrenceManager. A non-empty data payload goes as a
 * string to handleNow, which reads title, message and code from its JSON "data" object and hands
 * them through sendNotification to showNotification. showNotification registers the channel,
 * builds a tap intent to HomeActivity and posts under one random id. Failures are caught and
 * logged or dropped, never thrown.
 */
package com.welrelin.tenderalerts.network.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.utils.Logs
import com.welrelin.tenderalerts.view.HomeActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

import org.json.JSONObject

class FirebaseService : FirebaseMessagingService() {
    private val TAG = "taggs"
    /**
     * Used as both the channel id and its visible name; every builder below posts to this channel.
     */
    val name = "appNotifications"

    /**
     * Called when a new FCM token is generated; the token is stored in preferences.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PrefrenceManager(applicationContext).setFirebaseFcm(token)
    }

    /**
     * Messages whose data map is empty do nothing here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            // handleNow receives the map's toString form rather than the entries themselves.
            handleNow(remoteMessage.data.toString())
        }
    }

    // Parses the payload's "data" object and shows its title and message
    private fun handleNow(string: String) {

        try {
            // Requires an object under "data"; a missing or mistyped key here or for title,
            // message or code throws into the catch below, so nothing is shown.
            val json = JSONObject(string).getJSONObject("data")
            Logs.d("firebasemessafedfdsf", json)
            val title = json.getString("title")
            val message = json.getString("message")
            val code = json.getInt("code")
            sendNotification(title,message, code)
        } catch (e: Exception) {
            Logs.d("firebasemessafedfdsf", e)
        }

    }


    /**
     * Any exception from showNotification is caught here and discarded.
     */
    private fun sendNotification(title: String,message: String, code: Int) {
        try {
            showNotification(title,message)
        } catch (e: Exception) {
        }
    }

    private fun showNotification(title: String,content:String) {
        try {
            // The channel must exist before posting, because on API 26+ a notification on an
            // unregistered channel id is not shown.
            createNotificationChannel()
            val intent = Intent(applicationContext, HomeActivity::class.java)
            intent.putExtra("type", "notification_cart")
            // With CLEAR_TOP, activities above an existing HomeActivity in the task are finished
            // when the notification is tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 0 plus FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent whose extras are replaced by the latest call.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            val mNotifManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Registering an already existing channel id keeps one channel; the system only
            // updates it, here with this description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel = NotificationChannel(
                    name, name, NotificationManager.IMPORTANCE_DEFAULT
                )
                mChannel.description = "sydney"
                mNotifManager.createNotificationChannel(mChannel)
            }
            // setSound on the builder takes effect only below API 26; from then on the channel
            // decides the sound.
            val alarmSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mBuilder =
                NotificationCompat.Builder(applicationContext, name)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(
                        content
                    )
                    .setSound(alarmSound)
                    .setAutoCancel(true)
            mBuilder.setContentIntent(pendingIntent)
            // A random id keeps earlier messages' notifications on screen; only an id collision
            // replaces one. Both builders post under this message's id, so it shows once.
            val id = Random().nextInt()
            mNotifManager.notify(id, mBuilder.build())

            // Also posted on channel name, registered above on API 26+, and replacing the one
            // above; BigTextStyle shows the full content when expanded.
            val mBuilder2 = NotificationCompat.Builder(this, name)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(
                    content
                )
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(content)
                )
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

            val notificationManager =
                NotificationManagerCompat.from(this)
            notificationManager.notify(id, mBuilder2.build())

        } catch (e: Exception) {
            // A failure anywhere in building or posting is logged under TAG and the message is
            // dropped.
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Creates the channel with default importance; calling it again with the same id leaves a
     * single channel.
     */
    private fun createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val descriptionText = "Display important notifications"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(name, name, importance)
            channel.description = descriptionText
            // Register the channel with the system
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

}
