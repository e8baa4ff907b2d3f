package com.zenletra.fish.util

/**
 * Image URLs point at an OSS-style CDN that resizes on request: appending a suffix asks for the
 * picture scaled to that width. A null or empty URL is returned as it is.
 */
object ImageUrls {
    const val suffix200 = "?x-oss-process=image/resize,w_200"
    const val suffix400 = "?x-oss-process=image/resize,w_400"
    const val suffix600 = "?x-oss-process=image/resize,w_600"
    const val suffix800 = "?x-oss-process=image/resize,w_800"
    const val suffix1080 = "?x-oss-process=image/resize,w_1080"

    // The other names callers use for the same suffixes; `suffix` is the full-screen width.
    const val Suffix200 = suffix200
    const val imgSuffix200 = suffix200
    const val imgSuffix1080 = suffix1080
    const val suffix = suffix1080
    fun getSuffix200() = suffix200
    fun getSuffix1080() = suffix1080

    fun appendSuffix(url: String?, suffix: String): String? {
        return if (url.isNullOrEmpty()) url else url + suffix
    }
}
