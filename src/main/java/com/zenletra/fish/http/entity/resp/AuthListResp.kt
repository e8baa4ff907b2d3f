/*
 * Holds a nullable, mutable list of AuthInfo entries in list.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.AuthInfo

class AuthListResp(
    val list: MutableList<AuthInfo>?
)
