/*
 * Holds one town's name, read from the JSON key "name" and possibly null.
 */
package com.welrelin.tenderalerts.models.town

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Town {
    @SerializedName("name")
    @Expose
    var name: String? = null
}
