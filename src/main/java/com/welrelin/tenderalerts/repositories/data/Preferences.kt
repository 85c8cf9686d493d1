/*
 * Lets callers batch SharedPreferences edits in one block, applied asynchronously at the end.
 */
package com.welrelin.tenderalerts.repositories.data

import android.content.SharedPreferences

fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.block()
    editor.apply()
}
