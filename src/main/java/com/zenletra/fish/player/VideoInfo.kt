package com.zenletra.fish.player

/**
 * The video a player plays. Its tag is what the download button carries.
 */
class VideoInfo(val url: String) {
    fun tag(): Any = url
}
