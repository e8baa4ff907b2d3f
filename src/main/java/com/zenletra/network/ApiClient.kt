/*
 * Builds one Retrofit instance over an OkHttp client and hands out service implementations from
 * it. init must run once before create, and AppConfig.baseUrl and isDebug must already be set,
 * because the constructor reads them. Each request passes HeaderInterceptor first and then the
 * logging interceptor. Retrofit turns each Call return type into a CallWrapper through
 * CallAdapterFactory.
 */
package com.zenletra.network

import com.zenletra.fish.ConverterFactory
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

class ApiClient private constructor() {

    private val retrofit: Retrofit

    init {

        val clientBuilder = OkHttpClient().newBuilder()
            .addInterceptor(HeaderInterceptor())

        val loggingInterceptor = HttpLoggingInterceptor()
        // Bodies are logged only in debug builds; at level NONE the interceptor passes requests
        // through untouched.
        loggingInterceptor.level = if (AppConfig.isDebug) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        clientBuilder.addInterceptor(loggingInterceptor)

        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

        // Outside debug builds, requests skip any system proxy and connect directly.
        if (!AppConfig.isDebug) {
            clientBuilder.proxy(Proxy.NO_PROXY)
        }

        // validateEagerly makes create check every method of a service interface at once, so an
        // unsupported method fails there rather than on its first call.
        retrofit = Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .addCallAdapterFactory(CallAdapterFactory())
            .addConverterFactory(ConverterFactory())
            .validateEagerly(true)
            .client(clientBuilder.build())
            .build()
    }

    private fun <T> createApi(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

    companion object {

        private lateinit var wgHttp: ApiClient

        private lateinit var config: AppConfig

        fun init(params: AppConfig) {
            config = params
            // Calling init again replaces the client; calling create before any init throws,
            // because wgHttp is lateinit.
            wgHttp = ApiClient()
        }

        fun <T> create(clazz: Class<T>): T {
            return wgHttp.createApi(clazz)
        }
    }

}
