/*
 * Reply model whose "data" key holds a single TenderApplication, exposed as tenderApplication.
 */
package com.welrelin.tenderalerts.models.tenders

import com.welrelin.tenderalerts.models.common.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TenderApplicationResponse : BaseModel() {
    @SerializedName("data")
    @Expose
    var tenderApplication: TenderApplication? = null

}
