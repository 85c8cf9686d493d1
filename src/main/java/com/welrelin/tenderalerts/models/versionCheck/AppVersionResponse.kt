/*
 * Gson model of an app-version reply with nullable flags, status code and message; each field
 * stays null when its key is missing.
 */
package com.welrelin.tenderalerts.models.versionCheck

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppVersionResponse {
    @SerializedName("error")
    @Expose
    var error: Boolean? = null

    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * The JSON key is "data", so the annotation maps it onto version.
     */
    @SerializedName("data")
    @Expose
    var version: AppVersion? = null

}
