/*
 * Wraps an API reply whose "data" key holds a list of tender categories, alongside the inherited
 * status fields.
 */
package com.welrelin.tenderalerts.models.categories

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

    class CategoryItemResponse : BaseModel() {
        @SerializedName("data")
        @Expose
        var data: ArrayList<TenderCategory>? = null
        }
