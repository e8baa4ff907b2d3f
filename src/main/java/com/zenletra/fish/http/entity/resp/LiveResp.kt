/*
 * Wraps an optional room that pairs nullable live info with nullable account info.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.LiveInfo

class LiveResp(
    val detail: LiveRoom?
) {
    class LiveRoom(
        val live: LiveInfo?,
        val member: AccountInfo?
    )
}
