/*
 * When the SMS send succeeds, shows a code-sent toast and starts the resend countdown on the given
 * PasswordCodeActivity, which sendCode passes as both the context and the activity.
 */
package com.zenletra.fish.mine

import android.content.Context
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class ResendCodeCallback(context: Context, private val activity: PasswordCodeActivity) : ApiCallback<Empty>(context) {
    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
        ToastHelper.show(activity, "验证码已发送")
        PasswordCodeActivity.startCountdown(activity)
    }
}
