/*
 * Describes a bidder's application to a tender request, used both as parsed JSON and as an
 * outgoing body. Three constructors fill different subsets of fields: full submission details, an
 * id/action/phone triple, or only an id; the companion functions wrap the first two. Fields a
 * constructor does not set stay null, and since Gson by default skips null fields when
 * serializing, a body built here carries only the keys that were given.
 */
package com.welrelin.tenderalerts.models.tenders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TenderApplication : Serializable {
    @SerializedName("tender_request_id")
    @Expose
    var tenderId: Int? = null

    @SerializedName("bidders_name")
    @Expose
    var biddersName: String? = null

    @SerializedName("bidders_email")
    @Expose
    var biddersEmail: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("action")
    @Expose
    var action: Int? = null

    @SerializedName("bidders_phone")
    @Expose
    var biddersPhone: String? = null

    @SerializedName("bsn_document")
    @Expose
    var bsnDoc: String? = null

    @SerializedName("certy_document")
    @Expose
    var certyDoc: String? = null

    @SerializedName("bnk_document")
    @Expose
    var bnkDoc: String? = null

    @SerializedName("prof_document")
    @Expose
    var profDoc: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null


    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    /**
     * Leaves id, action, timestamps and statusCode null; the four document strings are stored as
     * given.
     */
    constructor(tenderId: Int?, bName: String?, bEmail: String?, bPhone: String?, bsnFile: String?, certyFile: String?, bnkFile: String?, profFile: String?) {
        this.tenderId = tenderId
        this.biddersName = bName
        this.biddersEmail = bEmail
        this.biddersPhone = bPhone
        this.bsnDoc = bsnFile
        this.certyDoc = certyFile
        this.bnkDoc = bnkFile
        this.profDoc = profFile
    }

    /**
     * Stores mobile in biddersPhone, so it is sent under the "bidders_phone" key.
     */
    constructor(id: Int?, action: Int?, mobile: String?) {
        this.id = id
        this.action = action
        this.biddersPhone = mobile
    }

    /**
     * Only id is set; every other key stays null.
     */
    constructor(id: Int?) {
        this.id = id
    }

    companion object {
        fun create(tenderId: Int?, bName: String?, bEmail: String?, bPhone: String?, bsnFile: String?, certyFile: String?, bnkFile: String?, profFile: String?): TenderApplication {
            return TenderApplication(tenderId, bName, bEmail, bPhone, bsnFile, certyFile, bnkFile, profFile)
        }

        /**
         * Takes non-null action and mobile, unlike the constructor it calls, so callers here must
         * supply both.
         */
        fun action(id: Int?, action: Int, mobile: String): TenderApplication {
            return TenderApplication(id, action, mobile)
        }
    }

}
