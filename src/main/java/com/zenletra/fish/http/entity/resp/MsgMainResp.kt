/*
 * Pairs a message body with message counts, both kept as nullable vars.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.MsgBody
import com.zenletra.fish.http.entity.bean.MsgCount

class MsgMainResp(
    var messageDO: MsgBody?,
    var messageCountVO: MsgCount?
)
