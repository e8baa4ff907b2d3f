/*
 * Declares the per-user values and signing that the app supplies; AppConfig.params holds the
 * implementation, which HeaderInterceptor and BaseRequest read on each request.
 */
package com.zenletra.network

interface RequestParams {
    fun getUserId2() : Long?
    fun getToken2() : String?
    fun getTraceId() : String?
    fun getSalt(): String?
    fun getLatitude(): String?
    fun getLongitude(): String?
    fun sign(content: String, algorithm: String = "SHA-1", charset: String = "UTF-8", length: Int = 40): String

    /**
     * Default Impl
     */
    object RequestParamsDefaults {
        /**
         * Both helpers ignore params and return "0".
         */
        fun defaultMarker(params: RequestParams): String? {
            return "0"
        }
        
        fun defaultCounter(params: RequestParams): String? {
            return "0"
        }
    }
}
