/*
 * Holds two nullable filter values, copied from the constructor arguments into mutable properties
 * during init.
 */
package com.welrelin.tenderalerts.models.tenders

import java.io.Serializable

class tendersFilter(tenderId: Int?, myTenders: Int?) : Serializable {
    var tenderId: Int? = null
    var myTenders: Int? = null

    init {
        this.tenderId = tenderId
        this.myTenders = myTenders
    }
}
