/*
 * Holds a file upload reply as three fields: an error flag, a message and a file string.
 */
package com.welrelin.tenderalerts.models

class FileUploadResponse(
    val error: Boolean,
    val message: String,
    val file: String
)
