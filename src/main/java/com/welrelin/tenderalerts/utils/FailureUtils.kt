/*
 * Logs the failed call's URL and converts its throwable into an AppException.
 */
package com.welrelin.tenderalerts.utils

import java.io.IOException
import retrofit2.Call

class FailureUtils {
    /**
     * Turns a call that never got a reply into an AppException; a network failure gets a plain message.
     */
    fun <T> parseError(call: Call<T>?, throwable: Throwable?): AppException {
        Logs.d("CallFailed", call?.request()?.url().toString(), throwable.toString())
        // Timeouts and unknown hosts are IOExceptions too, so they get the connection message.
        return if (throwable is IOException) {
            AppException("Could not reach the server, check your connection and try again")
        } else {
            // With no message, toString is used; a null throwable yields "null".
            AppException(throwable?.message ?: throwable.toString())
        }
    }
}
