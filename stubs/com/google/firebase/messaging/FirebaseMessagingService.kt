// Stand-in for Firebase's FirebaseMessagingService: no FCM server delivers tokens or messages here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** A service base whose subclasses handle new tokens and received messages; both do nothing here. */
open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}
