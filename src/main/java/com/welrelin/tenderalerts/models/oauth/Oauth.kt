/*
 * Reply model carrying a Profile under the JSON key "data", exposed as profile.
 */
package com.welrelin.tenderalerts.models.oauth

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Oauth : BaseModel {
    @SerializedName("data")
    @Expose
    var profile: Profile? = null

    constructor(profile: Profile?) {
        this.profile = profile
    }

    /**
     * No-arg constructor lets Gson build an instance before filling fields.
     */
    constructor() {}
}
