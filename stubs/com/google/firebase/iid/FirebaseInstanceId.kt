// Stand-in for Firebase instance id (FirebaseInstanceId): no Google Play services issue tokens here.
package com.google.firebase.iid

import android.app.ActivityThread
import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

/**
 * Hands out a token made from a random UUID the first time it is asked for and kept in the app's own
 * preferences, so it stays the same on this device. Callers pass no context; the app's comes from the
 * process it runs in.
 */
class FirebaseInstanceId private constructor() {

    /** A task already completed with the token; its listeners run on the main thread. */
    val instanceId: Task<InstanceIdResult>
        get() {
            // Unlike Firebase, whose servers issue the token and whose task completes later, this
            // makes one locally.
            val prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(InstanceIdResult(token))
        }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
