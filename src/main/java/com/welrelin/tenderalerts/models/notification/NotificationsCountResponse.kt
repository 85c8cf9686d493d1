/*
 * Reads a notification count from the reply's "data" key; an absent key leaves it 0.
 */
package com.welrelin.tenderalerts.models.notification

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationsCountResponse : BaseModel() {
    @SerializedName("data")
    @Expose
    var data: Int = 0
}
