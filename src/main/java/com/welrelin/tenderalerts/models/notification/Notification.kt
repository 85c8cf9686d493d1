/*
 * Carries one notification as Gson maps it from snake_case JSON keys such as "created_at" and
 * "tender_id". Every field is nullable, so a key the server leaves out stays null.
 */
package com.welrelin.tenderalerts.models.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * status is "un-read" or "read"; intent "OnTenderAlerts" points at the tender tenderId.
 */
class Notification : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Kept as the server's raw string; nothing here parses it into a date.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("intent")
    @Expose
    var intent: String? = null

    @SerializedName("tender_id")
    @Expose
    var tenderId: Int? = null
}
