/*
 * Holds one recent chat message; every field has an empty or zero default.
 */
package com.zenletra.fish.http.entity.bean

data class LastComment(

        //消息内容
        var chatContent: String = "",
        //发送方
        var operatorName: String = "",
        //运营头像
        var operatorAdverImg: String = "",
        //用户类型
        var userType: Int = 0
)
