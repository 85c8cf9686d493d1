// Stand-in for Firebase instance id (FirebaseInstanceId): no Google Play services issue tokens here.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

/**
 * Hands out one token per process, made from a random UUID the first time it is asked for.
 * Callers pass no context, so the token lives in memory only.
 */
class FirebaseInstanceId private constructor() {
    private val token: String by lazy { UUID.randomUUID().toString() }

    /** A task already completed with the token; its listeners run on the main thread. */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
