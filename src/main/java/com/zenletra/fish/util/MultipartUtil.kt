package com.zenletra.fish.util

import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody

class MultipartUtil {

    companion object {

        fun createImagePart(path: String): MultipartBody.Part {
            // Matching is case-sensitive and only covers .png and .gif. Any other path is sent
            // with the generic type "image/*".
            val mimeType = when {
                path.endsWith(".png") -> {
                    "image/png"
                }
                path.endsWith(".gif") -> {
                    "image/gif"
                }
                else -> {
                    "image/*"
                }
            }
            val imageFile = File(path)
            val mediaType = MediaType.parse(mimeType)
            val body = MultipartBody.create(mediaType, imageFile)
            // The form field is named "file", and the upload name is the last segment of the path.
            return MultipartBody.Part.createFormData("file", imageFile.name, body)
        }

    }

}
