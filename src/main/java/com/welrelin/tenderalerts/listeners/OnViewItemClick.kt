/*
 * Callback for three click outcomes, positive, negative and neutral, none carrying data.
 */
package com.welrelin.tenderalerts.listeners

interface OnViewItemClick {

    fun onPositiveClick()

    fun onNegativeClick()

    fun onNeutral()
}
