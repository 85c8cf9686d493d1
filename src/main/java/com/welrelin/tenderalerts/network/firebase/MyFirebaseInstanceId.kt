/*
 * Subclass of FirebaseInstanceIdService that adds only a tag constant and a lateinit name.
 */
package com.welrelin.tenderalerts.network.firebase

import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceId : FirebaseInstanceIdService() {
    lateinit var name: String
    val TAG = "PushNotifService"


}
