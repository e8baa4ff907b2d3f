/*
 * Defines the request envelope and the helpers that fill, sign and encode it. fill copies user and
 * location data from AppConfig.params and the server-adjusted time, then signs the request. toForm
 * and toString encode only the business data and the token for sending.
 */
package com.zenletra.network.base

import com.zenletra.fish.Logger
import com.zenletra.network.AppConfig
import com.zenletra.network.JsonHelper
import okhttp3.FormBody

class BaseRequest<T> {

    // 用户ID
    var userId: Long? = null

    // 业务参数
    var data: T? = null

    // session id
    var token: String? = null

    // linux时间戳
    var timestamp: Long = 0

    // 纬度
    var latitude: String? = null

    // 经度
    var longitude: String? = null

    // 终端号 IOS/Android
    var source: String = "android"
    var deviceId: String? = null

    // 签名
    var sign: String? = null

    companion object {

        /**
         * Must run after AppConfig.params is set; the timestamp comes from serverTime, so it
         * follows the server's clock.
         */
        fun <T> fill(request: BaseRequest<T>): BaseRequest<T> {
            request.userId = AppConfig.params.getUserId2()
            request.latitude = AppConfig.params.getLatitude()
            request.longitude = AppConfig.params.getLongitude()
            request.timestamp = AppConfig.serverTime
            return sign(request)
        }

        private fun <T> sign(request: BaseRequest<T>): BaseRequest<T> {
            // A missing salt or token counts as empty text in the signed string.
            val salt = AppConfig.params.getSalt() ?: ""
            val token = AppConfig.params.getToken2() ?: ""
            val deviceId = AppConfig.deviceId
            val data = JsonHelper.toJson(request.data ?: "")
            val timestamp = request.timestamp
            // Example: salt s, token t, deviceId d, data {"a":1} and timestamp 1000 sign the text
            // std{"a":1}1000.
            request.sign = AppConfig.params.sign(salt + token + deviceId + data + timestamp)
            return request
        }

        fun <T> toForm(request: BaseRequest<T>): FormBody {

            val builder = FormBody.Builder()
            // The form carries only data and token; userId, timestamp and sign stay out of it.
            val data = JsonHelper.toJson(request.data)
            val token = AppConfig.params.getToken2()
            Logger.logInfo("BaseRequest", "OkHttp data=$data")
            builder.add("data", data)
            builder.add("token", token ?: "")
            return builder.build()
        }

        fun <T> toString(request: BaseRequest<T>): String {
            // String concatenation writes a null token as the text null.
            return "data=" + JsonHelper.toJson(request.data ?: "") + "&token=" + AppConfig.params.getToken2()
        }
    }
}
