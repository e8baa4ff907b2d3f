/*
 * Bundles nullable picture URL and video URL lists with optional text content.
 */
package com.zenletra.fish.http.entity.bean

class DownloadInfo(
    val picUrls:ArrayList<String>?,
    val videoUrl:ArrayList<String>?,
    val content :String?
)
