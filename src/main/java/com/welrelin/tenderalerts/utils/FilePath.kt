/*
 * Answers null for a null context or Uri, for a stream that will not open and for any exception
 * while copying.
 */
package com.welrelin.tenderalerts.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Resolves a picked Uri to a file path: a file Uri gives its path, a content Uri is copied into the
 * app's cache under its display name.
 */
object FilePath {
    fun getFilePath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        // A missing scheme is treated as a plain path, so a bare "/a/b.png" Uri is returned
        // unchanged.
        if (uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == null) return uri.path
        return try {
            var name = uri.lastPathSegment ?: "file"
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
            }
            // File(name).name drops any directory part of the display name, so the copy lands
            // directly in cacheDir. A later pick with the same name overwrites it.
            val file = File(context.cacheDir, File(name).name)
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
