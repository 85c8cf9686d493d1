/*
 * Back-press callback that answers with a Boolean; BackPressRegister adds and removes these.
 */
package com.welrelin.tenderalerts.listeners

interface BackPressHandler {

    fun onBackPressed(): Boolean

}
