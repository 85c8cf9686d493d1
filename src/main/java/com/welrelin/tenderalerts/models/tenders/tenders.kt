/*
 * Wraps tender request payloads: "requests" maps to a list and "request" to a single item, and
 * either stays null when its key is absent.
 */
package com.welrelin.tenderalerts.models.tenders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class tenders : Serializable {
    @SerializedName("requests")
    @Expose
    var requests: ArrayList<TenderRequest>? = null

    @SerializedName("request")
    @Expose
    var request: TenderRequest? = null
}
