/*
 * Gson model of a towns reply; the JSON "data" array fills data, which stays null when absent.
 */
package com.welrelin.tenderalerts.models.town

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TownsResponse :BaseModel() {
    @SerializedName("data")
    @Expose
    var data: List<Town>? =
        null
}
