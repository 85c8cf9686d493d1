/*
 * Holds one tender type as Gson reads it: a nullable numeric id and its label under "type".
 */
package com.welrelin.tenderalerts.models.types

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TenderType : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null
}
