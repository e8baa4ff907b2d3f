/*
 * One entry of a live room list, with anchor, room and stream fields supplied at construction.
 */
package com.zenletra.fish.http.entity.bean

/**
 * Text fields are nullable; the counters and ids are required and non-null.
 */
class LiveListInfo(
        var anchorAvatar:String?,
        var anchorId:Long,
        var anchorName:String?,
        var liveNameWithKeyWordHighLight:String?,
         var chatGroupId:String?,
         var itemCount:Int,
         var itemThumbnailList:MutableList<SimpleLiveProd>?,
         var liveAvatarImgUrl:String?,
         var liveId:Long,
         var liveName:String?,
         var liveStatus:Int,
         var maxWatchCount:Long,
         var roomId:String?,
         var startTime:Long,
         var playbackUrl: String?,
         var viewCount:Long
    
)
