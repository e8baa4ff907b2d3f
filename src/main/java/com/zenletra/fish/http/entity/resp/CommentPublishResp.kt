/*
 * Carries only a message string, which may be null.
 */
package com.zenletra.fish.http.entity.resp

class CommentPublishResp(
    val message: String?
)
