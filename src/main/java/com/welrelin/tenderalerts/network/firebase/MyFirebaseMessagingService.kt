/*
 * Messaging service subclass adding only a tag string; it overrides no callbacks.
 */
package com.welrelin.tenderalerts.network.firebase

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService : FirebaseMessagingService() {
    val TAG = "FirebaseMessagingService"


}
