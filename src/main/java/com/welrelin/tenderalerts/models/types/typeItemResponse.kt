/*
 * Gson model of a tender-type reply: the JSON "data" array becomes an ArrayList of TenderType,
 * null when absent.
 */
package com.welrelin.tenderalerts.models.types

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class typeItemResponse : BaseModel() {
    @SerializedName("data")
    @Expose
    var data: ArrayList<TenderType>? =
        null
}
