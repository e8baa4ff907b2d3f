/*
 * Handles the reply to a code login. A body carrying a member goes through applyAccount and then
 * onSuccess. A command error returns the sent code along with the server message. onFinished
 * clears loginPending so that later logins are accepted.
 */
package com.zenletra.fish.mine

import com.zenletra.fish.CommonCallback
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.network.exception.CommandException
import retrofit2.Call
import retrofit2.Response

class CodeLoginCallback(private val listener: AccountManager.LoginListener?, private val code: String) : CommonCallback<LoginResp>(AppGlobals.app()) {
    override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
        // A successful reply without a member calls neither onSuccess nor onFailure.
        response?.body()?.member?.also {
            AccountManager.applyAccount(it)
            listener?.onSuccess()
        }
    }

    override fun onCommandError(e: CommandException) {
        // The literal is the fallback text when the exception carries no message.
        listener?.onFailure(code, e.errorMsg ?: "网络错误")
    }

    override fun onFinished() {
        super.onFinished()
        AccountManager.loginPending = false
    }
}
