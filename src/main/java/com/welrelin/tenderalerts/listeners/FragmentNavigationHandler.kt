/*
 * One-method contract for moving to the next step, answering with a Boolean.
 */
package com.welrelin.tenderalerts.listeners

interface FragmentNavigationHandler {

    fun onNavigateNext(): Boolean
}
