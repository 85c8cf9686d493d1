// Stand-in for Firebase messaging's RemoteMessage: no FCM server delivers messages here.
package com.google.firebase.messaging

/** A received message's data payload as key/value pairs. */
class RemoteMessage(val data: Map<String, String>)
