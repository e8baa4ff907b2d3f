package com.zenletra.fish

import android.app.Activity
import com.zenletra.fish.http.entity.resp.Audience

/**
 * The members muted in a live room, each of whom can be unmuted.
 */
class LiveForbiddenListDialog(activity: Activity, private val liveId: Long) :
        LiveAudienceDialog(activity, "禁言列表", "解除禁言") {

    override fun load() = LiveApi.create().bannedList(Pair("liveId", liveId))

    override fun act(member: Audience) = LiveApi.create().unbanUser(mapOf("userId" to member.userId, "liveId" to liveId))
}
