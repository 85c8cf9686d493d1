/*
 * Describes a tender request, read from API replies and built for outgoing calls. Replies may nest
 * the full type, category, procurer profile and list of applications, while outgoing bodies carry
 * only the categoryId and typeId numbers. The companion create turns TenderCategory and TenderType
 * objects into those ids before calling the long constructor, and view builds an instance holding
 * just an id.
 */
package com.welrelin.tenderalerts.models.tenders

import com.welrelin.tenderalerts.models.categories.TenderCategory
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.models.types.TenderType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TenderRequest : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("tender_title")
    @Expose
    var tenderTitle: String? = null

    @SerializedName("reference_number")
    @Expose
    var referenceNumber: String? = null

    @SerializedName("category_id")
    @Expose
    var categoryId: Int? = null

    @SerializedName("type_id")
    @Expose
    var typeId: Int? = null

    @SerializedName("cust_id")
    @Expose
    var custId: Int? = null

    /**
     * Unlike the other fields this starts at 0, but the long constructor overwrites it with
     * appPrice, so a null price becomes null.
     */
    @SerializedName("application_fee")
    @Expose
    var applicationFee: Int? = 0

    @SerializedName("procurer_name")
    @Expose
    var procurerName: String? = null

    @SerializedName("procurer_mobile")
    @Expose
    var procurerMobile: String? = null

    @SerializedName("procurer_email")
    @Expose
    var procurerEmail: String? = null

    @SerializedName("closing_date")
    @Expose
    var closingDate: String? = null

    @SerializedName("opening_venue")
    @Expose
    var openingVenue: String? = null

    @SerializedName("details")
    @Expose
    var details: String? = null

    @SerializedName("file")
    @Expose
    var file: String? = null

    @SerializedName("file_name")
    @Expose
    var fileName: String? = null

    /**
     * Nested objects are filled only from replies; no constructor here sets type, category,
     * procurerProfile or applications.
     */
    @SerializedName("type")
    @Expose
    var type: TenderType? = null

    @SerializedName("category")
    @Expose
    var category: TenderCategory? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("status_name")
    @Expose
    var statusName: String? = null

    @SerializedName("procurer_profile")
    @Expose
    var procurerProfile: Profile? = null

    @SerializedName("applications")
    @Expose
    var applications: List<TenderApplication>? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    /**
     * Sets the twelve submitted fields, with appPrice stored in applicationFee; id, custId,
     * fileName, statusCode, statusName, timestamps and nested objects stay null.
     */
    constructor(tTitle: String?, refNumber: String?, categoryId: Int?, typeId: Int?, appPrice: Int?, procurerName: String?, procurerMobile: String?, procurerEmail: String?, closingDate: String?, openingVenue: String?, details: String?, file: String?) {
        this.tenderTitle = tTitle
        this.referenceNumber = refNumber
        this.categoryId = categoryId
        this.typeId = typeId
        this.applicationFee = appPrice
        this.procurerName = procurerName
        this.procurerMobile = procurerMobile
        this.procurerEmail = procurerEmail
        this.closingDate = closingDate
        this.openingVenue = openingVenue
        this.details = details
        this.file = file
    }

    /**
     * Leaves every field but id at its default, so applicationFee stays 0 here rather than null.
     */
    constructor(id: Int?) {
        this.id = id
    }

    companion object {
        /**
         * Requires non-null category and type and reads only their id values; e.g. a category with
         * id 3 and a type with id 5 give categoryId 3 and typeId 5.
         */
        fun create(tTitle: String?, refNumber: String?, category: TenderCategory, type: TenderType, appPrice: Int?, procurerName: String?, procurerMobile: String?, procurerEmail: String?, closingDate: String?, openingVenue: String?, details: String?, file: String?): TenderRequest {
            return TenderRequest(
                    tTitle,
                    refNumber,
                    category.id,
                    type.id,
                    appPrice,
                    procurerName,
                    procurerMobile,
                    procurerEmail,
                    closingDate,
                    openingVenue,
                    details,
                    file
            )
        }

        /**
         * Takes a non-null id and returns a bare TenderRequest carrying only it.
         */
        fun view(id: Int): TenderRequest {
            return TenderRequest(id)
        }
    }
}
