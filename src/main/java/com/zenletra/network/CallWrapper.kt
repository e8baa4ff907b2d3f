/*
 * Decorates a Retrofit Call so that async results arrive on the Android main thread and sync
 * results are checked for business errors. Most methods forward to the delegate. enqueue posts its
 * callbacks through a shared main-looper Handler, and execute throws when a BaseResponse reports
 * failure.
 */
package com.zenletra.network

import android.accounts.NetworkErrorException
import android.os.Handler
import android.os.Looper
import com.zenletra.network.base.BaseResponse
import com.zenletra.network.exception.CommandException
import java.io.IOException
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CallWrapper<T>(private val delegate: Call<T>) : Call<T> {

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun enqueue(callback: Callback<T>?) {

        delegate.enqueue(object : Callback<T> {

            override fun onResponse(call: Call<T>?, response: Response<T>?) {
                // An HTTP status outside 200-299 goes down the failure path as
                // NetworkErrorException; a null response skips this check and is delivered as is.
                if (response != null && !response.isSuccessful) {
                    onFailure(call, NetworkErrorException())
                    return
                }
                // After onResponse, a callback that also implements AfterResponse gets
                // afterResponse in the same main-thread task.
                post {
                    callback?.onResponse(call, response)
                    (callback as? AfterResponse)?.afterResponse()
                }
            }

            override fun onFailure(call: Call<T>?, t: Throwable?) {
                post {
                    // The failure callback receives this wrapper rather than the delegate call.
                    callback?.onFailure(this@CallWrapper, t)
                }
            }
        })

    }

    override fun cancel() {
        // 关闭okHttp的请求
        delegate.cancel()
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    override fun request(): Request {
        return delegate.request()
    }

    /**
     * Wraps the clone so that the copy keeps the same behavior.
     */
    override fun clone(): Call<T> {
        return CallWrapper(delegate.clone())
    }

    @Throws(IOException::class)
    override fun execute(): Response<T> {
        val response = delegate.execute()
        // A call canceled while running is reported as an IOException, even if a response arrived.
        if (delegate.isCanceled) {
            throw IOException("Canceled")
        }

        val body = response.body()
        // Only BaseResponse bodies are checked; success false becomes a CommandException carrying
        // the server's errorCode and errorMsg, and other bodies pass unchecked.
        if (body is BaseResponse<*>) {
            if (!body.success()) {
                throw CommandException(body.errorCode, body.errorMsg)
            }

        }

        return response
    }

    /** A callback told when its onResponse has run, e.g. to finish when a screen overrides it. */
    interface AfterResponse {
        fun afterResponse()
    }

    companion object {
        /**
         * Created once for the class and bound to the main looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        fun post(r: Runnable) {
            mainHandler.post(r)
        }
    }
}
