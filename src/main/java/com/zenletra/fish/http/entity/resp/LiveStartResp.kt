/*
 * Holds one LiveData whose four string fields default to empty and whose status defaults to the
 * code of LiveStatus.RESERVE.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.LiveStatus

class LiveStartResp(
    val live: LiveData
) {
    class LiveData {
        var chatGroupId: String = ""
        var pushUrl: String = ""
        var pullUrl: String = ""
        var playbackUrl: String = ""
        var liveStatus :Int = LiveStatus.RESERVE.status
    }

}
