/*
 * Reply model whose "data" object is parsed into tenders, which may hold a request list or a
 * single request.
 */
package com.welrelin.tenderalerts.models.tenders

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TenderRequestResponse : BaseModel() {
    @SerializedName("data")
    @Expose
    var tenderRequest: tenders? = null

}
