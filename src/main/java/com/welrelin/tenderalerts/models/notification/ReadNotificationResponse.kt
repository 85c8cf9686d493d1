/*
 * Same shape as NotificationsResponse: a list of Notification under "data", plus inherited
 * envelope fields.
 */
package com.welrelin.tenderalerts.models.notification

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReadNotificationResponse : BaseModel() {
    @SerializedName("data")
    @Expose
    var data: List<Notification>? = null
}
