/*
 * Callback for a click or long click on a list row, by position.
 */
package com.welrelin.tenderalerts.utils

interface OnRecyclerViewItemClick {
    fun onClickListener(position: Int)
    fun onLongClickListener(position: Int)
}
