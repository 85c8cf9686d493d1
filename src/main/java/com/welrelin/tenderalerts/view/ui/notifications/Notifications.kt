/*
 * Sets the notifications layout and fills its container once, on a fresh start only.
 */
package com.welrelin.tenderalerts.view.ui.notifications

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.view.ui.notifications.ui.notification.NotificationsFragment

/**
 * Hosts NotificationsFragment in R.id.container; a notification's page replaces it there.
 */
class Notifications : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        // A saved state means the fragment manager already restored the container, so replacing it
        // would discard that fragment. commitNow applies the first one synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, NotificationsFragment.newInstance()).commitNow()
        }
    }
}
