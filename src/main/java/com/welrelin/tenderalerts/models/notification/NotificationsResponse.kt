/*
 * Reply model whose "data" key holds a list of Notification items, plus BaseModel's status fields.
 */
package com.welrelin.tenderalerts.models.notification

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationsResponse : BaseModel() {
    @SerializedName("data")
    @Expose
    var data: List<Notification>? = null
}
