/*
 * Login request: uid and access token are required at construction, userId starts null, and ticket
 * and refresh token start empty.
 */
package com.zenletra.fish.http.entity.req

class LoginReq(val uid: String, val accessToken: String) {
    var userId: String? = null
    var ticket = ""
    var refreshToken = ""
}
