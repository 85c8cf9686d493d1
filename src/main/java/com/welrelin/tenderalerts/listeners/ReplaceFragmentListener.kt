/*
 * Navigation callback keyed by FragmentNavKeys: replace passes data to the next fragment, and
 * toActivity takes nullable data and a finishPrevious flag.
 */
package com.welrelin.tenderalerts.listeners

interface ReplaceFragmentListener {

    fun <T> replace(currentFragment: FragmentNavKeys, nextFragment: FragmentNavKeys, data: T)

    fun <T> toActivity(currentFragment: FragmentNavKeys, data: T?, finishPrevious: Boolean)

}
