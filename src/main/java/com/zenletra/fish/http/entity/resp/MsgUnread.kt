/*
 * Carries a single Int unread count, which cannot be null.
 */
package com.zenletra.fish.http.entity.resp

class MsgUnread(
    val unReadCount: Int
)
