/*
 * Completes a token login. A reply carrying a member is applied through applyAccount. A transport
 * failure, including a call canceled by a code or phone login, replaces the account with a fresh
 * AccountInfo and saves it. A reply without a member does the same. Every path then clears
 * pendingCall and tokenLoginPending.
 */
package com.zenletra.fish.mine

import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.resp.LoginResp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginTokenCallback(private val listener: AccountManager.LoginListener?) : Callback<LoginResp> {
    override fun onFailure(call: Call<LoginResp>, t: Throwable) {
        AccountManager.account = AccountInfo()
        AccountManager.defaultAddress = null
        AccountManager.persistAccount()

        // The listener runs before the flags are cleared, so a loginWithToken made from inside
        // onFailure is still rejected.
        listener?.onFailure()
        AccountManager.pendingCall = null
        AccountManager.tokenLoginPending = false
    }

    override fun onResponse(call: Call<LoginResp>, response: Response<LoginResp>) {
        val member = response.body()?.member
        if (null != member) {
            AccountManager.applyAccount(member)
            listener?.onSuccess()
        } else {
            AccountManager.account = AccountInfo()
            AccountManager.defaultAddress = null
            AccountManager.persistAccount()

            listener?.onFailure()
        }
        AccountManager.pendingCall = null
        AccountManager.tokenLoginPending = false
    }
}
