/*
 * Holds the envelope fields shared by the API reply models: status code, success flag, messages,
 * errors, and pagination numbers and links. Gson maps each JSON key named in @SerializedName onto
 * a nullable property, so any key missing from a reply leaves its property null. Subclasses add
 * their own "data" property.
 */
package com.welrelin.tenderalerts.models.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so every field type here and in subclasses must also be serializable.
 */
open class BaseModel : Serializable {
    @SerializedName("status_message")
    @Expose
    var statusMessage: String? = null

    @SerializedName("current_page")
    @Expose
    var currentPage: Int? = null

    @SerializedName("first_page_url")
    @Expose
    var firstPageUrl: String? = null
    @SerializedName("from")
    @Expose
    var from: Int? = null
    @SerializedName("last_page")
    @Expose
    var lastPage: Int? = null
    @SerializedName("last_page_url")
    @Expose
    var lastPageUrl: String? = null

    @SerializedName("next_page_url")
    @Expose
    var nextPageUrl: String? = null
    @SerializedName("path")
    @Expose
    var path: String? = null
    @SerializedName("per_page")
    @Expose
    var perPage: Int? = null
    /**
     * Typed as Any? rather than String?, so Gson keeps whatever JSON value arrives.
     */
    @SerializedName("prev_page_url")
    @Expose
    var prevPageUrl: Any? = null
    @SerializedName("to")
    @Expose
    var to: Int? = null
    @SerializedName("total")
    @Expose
    var total: Int? = null
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
    @SerializedName("success")
    @Expose
    var success: Boolean? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    /**
     * Element type Any lets Gson fill the list with any JSON shape.
     */
    @SerializedName("errors")
    @Expose
    var errors: List<Any>? = null
}
