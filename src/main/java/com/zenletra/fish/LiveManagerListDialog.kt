package com.zenletra.fish

import android.app.Activity
import com.zenletra.fish.http.entity.resp.Audience
import com.zenletra.network.base.Empty

/**
 * The anchor's managers, each of whom can be removed.
 */
class LiveManagerListDialog(activity: Activity) : LiveAudienceDialog(activity, "管理员", "移除") {

    override fun load() = LiveApi.create().managerList(Empty)

    override fun act(member: Audience) = LiveApi.create().removeManager(Pair("memberId", member.userId))
}
