/*
 * Completes a logout whatever the server answered. onFinished deletes the push alias for the
 * current user id, then resets and saves the account. It then calls Unicorn.logout, reports
 * onSuccess and finally clears logoutPending.
 */
package com.zenletra.fish.mine

import com.qiyukf.unicorn.api.Unicorn
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class LogoutCallback(private val listener: AccountManager.LoginListener?) : CommonCallback<Empty>(AppGlobals.app()) {
    override fun onFinished() {
        // This must run before the reset, because the alias is built from the current userId.
        PushAgent.getInstance(AppGlobals.app()).deleteAlias("${AccountManager.account.userId}", "wg_fish", NoopAliasCallback)

        AccountManager.account = AccountInfo()
        AccountManager.defaultAddress = null
        AccountManager.persistAccount()

        Unicorn.logout()

        listener?.onSuccess()
        AccountManager.logoutPending = false
    }

    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {

    }

    /**
     * Ignores the result of deleteAlias.
     */
    object NoopAliasCallback : UTrack.ICallBack {
        override fun onMessage(isSuccess: Boolean, message: String?) {}
    }
}
