package com.zenletra.fish.http.entity.resp

/**
 * A member of a live room's audience, as the manager and muted lists give them.
 */
class Audience(
    var userId: Long,
    var nickName: String?,
    var avatar: String?
)
