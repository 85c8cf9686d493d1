// Stand-in for Firebase's FirebaseInstanceIdService: no Google Play services run here.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Firebase's class also has an onTokenRefresh() callback; this stub has none.
 */
open class FirebaseInstanceIdService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
