/*
 * Mutable holder for one live room's details: counters, stream URLs, chat group and item
 * thumbnails. Every field starts at zero, false, empty or null and is set after construction.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.ace

class LiveInfo {

    var anchorId:Long = 0
    var attentionCount:Long = 0
    var attentionIncrease: Long = 0
    @ace(a = "id")
    var liveId:Long = 0
    var isAttention:Boolean = false
    var liveStatus:Int = 0
    var liveTime:Long = 0
    var maxWatchCount:Long = 0
    var shareCount:Long = 0
    var likeCount: Long = 0
    var viewCount:Long = 0
    var adverImgUrl: String = ""
    var chatGroupId: String = ""

    var name: String = ""
    var playbackUrl: String = ""
    var pullUrl: String = ""
    var pushUrl: String = ""
    var roomId: String = ""

    var liveName = ""

    var isReservation = 0
    var itemCount = 0
    var startTime: Long = 0

    /**
     * Null until assigned, so readers must handle a missing thumbnail list.
     */
    var itemThumbnailList: MutableList<SimpleLiveProd>? = null

    //用户类型
    var userType = 0

    //状态
    var streamStatus: Long = 0

    var showStatus: Int = 0

    var reservationLive: Boolean = false

}
