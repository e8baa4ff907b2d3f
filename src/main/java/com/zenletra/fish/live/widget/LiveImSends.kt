package com.zenletra.fish.live.widget

import com.zenletra.fish.LikeCountFormatter
import com.zenletra.fish.LiveIMManager
import com.zenletra.fish.http.entity.bean.LiveIMType

/**
 * The room sends the overlay makes under the formatter's name: a like with its count, or another
 * viewer action. The server counts them and tells the room.
 */
fun LikeCountFormatter.sendLike(type: LiveIMType, liveId: Long, count: Int) =
        LiveIMManager.instance().sendEvent(type, liveId, count)

fun LikeCountFormatter.sendImEvent(type: LiveIMType, liveId: Long) =
        LiveIMManager.instance().sendEvent(type, liveId, 1)
