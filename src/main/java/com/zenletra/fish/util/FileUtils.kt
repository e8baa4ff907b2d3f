package com.zenletra.fish.util

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Upload parts for the "file" form field. Pictures go through [MultipartUtil.createImagePart];
 * videos are sent as video/mp4.
 */
object FileUtils {
    val pathUtil: PathUtilCompanion
        get() = PathUtilCompanion

    fun createPart(path: String): MultipartBody.Part = MultipartUtil.createImagePart(path)

    fun videoPart(path: String): MultipartBody.Part {
        val videoFile = File(path)
        val body = RequestBody.create(MediaType.parse("video/mp4"), videoFile)
        return MultipartBody.Part.createFormData("file", videoFile.name, body)
    }

    // The other names callers use for createPart.
    fun picPart(path: String) = createPart(path)
    fun filePart(path: String) = createPart(path)

    object PathUtilCompanion {
        fun buildFilePart(path: String) = createPart(path)
        fun toPart(path: String) = createPart(path)
        fun toImagePart(path: String) = createPart(path)
        fun createFilePart(path: String) = createPart(path)
    }
}
