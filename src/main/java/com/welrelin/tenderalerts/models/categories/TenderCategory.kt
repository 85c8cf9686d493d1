/*
 * Holds one tender category as Gson reads it: a numeric id and its name under "category", both
 * nullable.
 */
package com.welrelin.tenderalerts.models.categories

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TenderCategory : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("category")
    @Expose
    var category: String? = null
}
