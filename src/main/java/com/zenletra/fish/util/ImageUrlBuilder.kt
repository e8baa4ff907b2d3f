package com.zenletra.fish.util

/**
 * The names some screens use for [ImageUrls]: build and its aliases append a size suffix, and each
 * spec function picks one of the ImageUrls widths.
 */
object ImageUrlBuilder {
    fun build(url: String?, spec: String): String? = ImageUrls.appendSuffix(url, spec)

    fun buildUrl(url: String?, spec: String) = build(url, spec)
    fun resize(url: String?, spec: String) = build(url, spec)
    fun applyStyle(url: String?, spec: String) = build(url, spec)
    fun appendImageRealWidth(url: String?, spec: String) = build(url, spec)

    // Small pictures: avatars, thumbnails, icons.
    fun defaultSuffix() = ImageUrls.suffix200
    fun avatarSuffix() = ImageUrls.suffix200
    fun avatarSpec() = ImageUrls.suffix200
    fun smallSize() = ImageUrls.suffix200
    fun defaultWidth() = ImageUrls.suffix200
    fun prodSize() = ImageUrls.suffix200
    fun thumbStyle() = ImageUrls.suffix200
    fun sizeSecond() = ImageUrls.suffix200

    // Product covers, as in the SKU dialog.
    fun defaultSize() = ImageUrls.suffix400

    // Full-width pictures: backgrounds, adverts, share images.
    fun bgSize() = ImageUrls.suffix1080
    fun bgSpec() = ImageUrls.suffix1080
    fun advertSuffix() = ImageUrls.suffix1080
    fun largeStyle() = ImageUrls.suffix1080
    fun sizeFirst() = ImageUrls.suffix1080
}
