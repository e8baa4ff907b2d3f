/*
 * Holds one AccountInfo in member, a var that may be reassigned or null.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.AccountInfo

class LoginResp(
    var member: AccountInfo?
)
