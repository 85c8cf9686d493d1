/*
 * Carries the server's published version string under the JSON key "versionCode"; it is null when
 * the reply omits it.
 */
package com.welrelin.tenderalerts.models.versionCheck

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The version name the server publishes; HomeViewFragment compares it with the installed versionName.
 */
class AppVersion {
    @SerializedName("versionCode")
    @Expose
    var versionCode: String? = null
}
