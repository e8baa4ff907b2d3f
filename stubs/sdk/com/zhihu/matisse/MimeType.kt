// Stand-in for Matisse's com.zhihu.matisse.MimeType (com.zhihu.android:matisse, not served): the
// kinds of media a picker may offer, by MIME type.
package com.zhihu.matisse

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    AVI("video/avi");

    companion object {
        fun ofImage(): Set<MimeType> = setOf(JPEG, PNG, GIF, BMP, WEBP)

        fun ofVideo(): Set<MimeType> = setOf(MPEG, MP4, QUICKTIME, THREEGPP, AVI)

        fun of(type: MimeType, vararg rest: MimeType): Set<MimeType> = setOf(type, *rest)
    }
}
