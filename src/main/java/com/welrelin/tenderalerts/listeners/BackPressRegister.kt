/*
 * Lets a BackPressHandler be added to or removed from the implementer.
 */
package com.welrelin.tenderalerts.listeners

interface BackPressRegister {

    fun registerHandler(handler: BackPressHandler)

    fun unregisterHandler(handler: BackPressHandler)
}
