/*
 * Declares an empty generic interface that has no members.
 */
package com.welrelin.tenderalerts.utils

interface SearchDialogListener<T>
