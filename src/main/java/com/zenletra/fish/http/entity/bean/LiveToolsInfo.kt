/*
 * Describes one tool entry by icon resource id, title and action string.
 */
package com.zenletra.fish.http.entity.bean

class LiveToolsInfo(
    var iconResId: Int,
    var title: String,
    var action: String
) {
    /**
     * These are plain vals rather than const, so Java reaches them through Companion getters.
     */
    companion object {
        val ACTION_SWITCH_CAMERA = "switch_camera"
        val ACTION_MEMBER_LIST = "member_list"
        val ACTION_NOTICE = "notice"
        val ACTION_INFO_CARD = "info_card"
        val ACTION_FORBIDDEN_LIST = "forbidden_list"
    }
}
