/*
 * Callback with a single method for a reload click.
 */
package com.welrelin.tenderalerts.utils

interface OnReloadClick {
    fun onClickListener()
}
