/*
 * Lets one LiveData value carry a request's status together with its data, message and
 * AppException; only error fills the last two.
 */
package com.welrelin.tenderalerts.utils.custom

import com.welrelin.tenderalerts.utils.AppException

/**
 * The state of one request as the repositories post it: loading, then success with data or error.
 */
class Resource<out T>(val status: Status, val data: T?, val message: String?, val exception: AppException?) {

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null, null)

        fun <T> error(message: String?, data: T?, exception: AppException?): Resource<T> =
            Resource(Status.ERROR, data, message, exception)

        /**
         * Accepts data too, so a caller may post loading while already holding data.
         */
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null, null)
    }
}
