/*
 * Fixed set of message types, each with a server type string, a title and an icon; the declaration
 * order sets the row order in the message center.
 */
package com.zenletra.fish.message

import androidx.annotation.DrawableRes

import com.zenletra.fish.R

enum class MsgType(val type: String, val title: String, @DrawableRes val imgRes: Int) {
    SYSTEM("system", "系统消息", R.drawable.ic_msg_system),
    ORDER("order", "交易物流", R.drawable.ic_msg_order),
    MEMBER("member", "会员消息", R.drawable.ic_msg_member);

    companion object {
        fun fromType(type: String) : MsgType {
            // An unknown type string falls back to SYSTEM instead of failing.
            return values().firstOrNull { it.type == type } ?: SYSTEM
        }
    }
}
