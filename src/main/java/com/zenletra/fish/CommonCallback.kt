/*
 * Wraps a Retrofit Callback so that every request ends the same way. onResponse passes the
 * response to the subclass's onSuccess. onFailure maps the exception type to a toast, a redirect
 * to login, or onCommandError. Both paths then call onFinished. When the context is a destroyed
 * BaseActivity, the result is dropped and onFinished is not called.
 */
package com.zenletra.fish

import android.app.Activity
import android.content.Context
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.LoginActivity
import com.zenletra.fish.mine.AccountManager
import com.zenletra.network.exception.CommandException
import com.zenletra.network.exception.ModelConvertException
import com.zenletra.network.exception.WGUnknownException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * <pre>
 * desc：统一处理接口返回值
</pre> *
 */
abstract class CommonCallback<T>(private val context: Context?) : Callback<T> {

    final override fun onResponse(call: Call<T>?, response: Response<T>?) {
        // With a null context the whole block is skipped, so neither onSuccess nor onFinished
        // runs. onFailure, by contrast, still reaches onFinished.
        context?.also {
            if (it is BaseActivity && it.isActivityDestroyed()) {
                return
            }
            // Retrofit calls onResponse for every HTTP response, so onSuccess also receives error
            // status codes and has to check the response itself.
            onSuccess(call, response)
            onFinished()
        }
    }

    final override fun onFailure(call: Call<T>?, t: Throwable?) {
        if (context is BaseActivity && context.isActivityDestroyed()) {
            return
        }
        when (t) {
            is CommandException -> {
                // An error code equal to AccountManager.channelCode leads to the login redirect
                // and does not reach onCommandError.
                if (t.errorCode == AccountManager.channelCode) {
                    //未登录,身份验证失败
                    showToast("身份验证失败，请重新登录")
                    redirectToLogin()
                } else {
                    onCommandError(t)
                }
            }
            is ModelConvertException -> {
                showToast("数据解析异常")
            }
            is WGUnknownException -> {
                showToast("未知错误")
            }
            else -> {
                // 其他异常
                DebugLog.logError("CommonCallback", t.toString())
                context?.apply {
                    if (NetworkUtil.isNetworkConnected(this)) {
                        showToast("未知错误")
                    } else {
                        showToast("无网络连接，请检查网络")
                    }
                }
            }
        }
        // Runs for every exception type, including the login redirect, so subclasses can clear
        // loading state in onFinished.
        onFinished()
    }

    private fun showToast(message: String) {
        context?.let { ToastUtils.showText(it.applicationContext, message) }
    }

    /**
     * 服务端返回了明确的错误码
     * ->默认显示服务端返回的错误信息
     */
    open fun onCommandError(t: CommandException) {
        val serverMsg = t.errorMsg
        if (!serverMsg.isNullOrEmpty()) {
            showToast(serverMsg)
        } else {
            showToast("服务端错误")
        }
    }

    private fun redirectToLogin() {
        when (context) {
            is Activity -> {
                LoginActivity.launch(context)
            }
            else -> {
                // If the context is not an Activity, this uses WGBaseActivity.currentActivity()
                // instead. If that returns null, no login screen opens.
                val activity = WGBaseActivity.currentActivity()
                activity?.let {
                    LoginActivity.launch(it)
                }
            }
        }
    }

    /**
     * 请求成功
     */
    abstract fun onSuccess(call: Call<T>?, response: Response<T>?)

    /**
     * 请求完成[不管成功或失败]
     */
    open fun onFinished() {

    }
}
