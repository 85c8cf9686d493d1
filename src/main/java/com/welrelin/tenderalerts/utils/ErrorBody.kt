/*
 * Status, messages and errors of a failed request, filled by ErrorUtils.
 */
package com.welrelin.tenderalerts.utils

class ErrorBody(
    var status_code: Int?,
    var status_message: String?,
    var success: Boolean?,
    var message: String?,
    var errors: Any?
) {
    var status_name: String? = "Error"

    var result_code: Int ?= 0
}
