/*
 * Wraps the file as a multipart form part typed multipart/form-data, sending the file's own name
 * as its filename.
 */
package com.dalvatia.net

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

fun File.getMultipartBody(partName: String = "file"): MultipartBody.Part {
    val requestFile = this.asRequestBody("multipart/form-data".toMediaTypeOrNull())

    return MultipartBody.Part.createFormData(
        partName,
        this.name,
        requestFile
    )
}
