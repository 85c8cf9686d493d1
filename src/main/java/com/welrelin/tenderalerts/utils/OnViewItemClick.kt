/*
 * Callback with one method each for a positive, negative and neutral click.
 */
package com.welrelin.tenderalerts.utils

interface OnViewItemClick {
    fun onPositiveClick()
    fun onNegativeClick()
    fun onNeutral()
}
