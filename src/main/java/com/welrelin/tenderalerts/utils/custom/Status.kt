/*
 * Lists the three states a Resource can report for one request.
 */
package com.welrelin.tenderalerts.utils.custom

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
