/*
 * Adds identifying headers from AppConfig to every outgoing request before it proceeds down the
 * OkHttp chain.
 */
package com.zenletra.network

import android.os.Build
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class HeaderInterceptor : Interceptor {

    private val charset: String = "UTF-8"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val params = AppConfig.params
        val builder = chain.request().newBuilder()
        // header replaces any header of the same name; for example, channel store, SDK 33 and
        // version 1.2 give store_android_33_1.2.
        builder.header("Metadata", AppConfig.channel + "_android_" + Build.VERSION.SDK_INT + "_" + AppConfig.version)
        builder.header("DeviceId", AppConfig.deviceId)
        builder.header("AppVersion", AppConfig.version)
        // qtraceid is always sent, empty when null, while Token is added only when present.
        builder.header("qtraceid", params.getTraceId() ?: "")
        params.getToken2()?.let { builder.header("Token", it) }
        return chain.proceed(builder.build())
    }
}
