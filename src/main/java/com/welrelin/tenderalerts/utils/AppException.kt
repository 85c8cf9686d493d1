/*
 * Bundles a status text, a message and optional detail lines into one exception whose message is
 * errorMessage.
 */
package com.welrelin.tenderalerts.utils

/**
 * An error as the views show it: errorMessage as the headline and errors as the detail lines.
 */
class AppException(
    var statusMessage: String?,
    var errorMessage: String?,
    var errors: List<String>?
) : Exception(errorMessage) {

    /**
     * Status and details stay null.
     */
    constructor(errorMessage: String?) : this(null, errorMessage, null)

    constructor(statusMessage: String?, errorMessage: String?) : this(statusMessage, errorMessage, null)
}
