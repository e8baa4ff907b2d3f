/*
 * Declares the Retrofit endpoints used at app start-up: the update check, picture upload and
 * config fetch. Callers get a service from the companion's getApi(), INSTANCE.create() or holder,
 * and every route ends in AppInitApiProvider.create(), which hands this interface to
 * ApiClient.create. Each method only builds a Call, and the caller enqueues or executes it.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.UpdateInfo
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.resp.ConfigResp
import com.zenletra.network.ApiClient
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * <pre>
 * desc：APP初始化相关api
</pre> *
 */
@JvmSuppressWildcards
internal interface AppInitApi {

    /**
     * APP版本更新
     */
    @POST("doc/initapi/updateAndroid.json")
    fun checkUpdate(@Body req: Map<String, Any>): Call<UpdateInfo>

    /**
     * 图片上传
     */
    @Multipart
    @POST("doc/api/common/upload.json")
    fun uploadPic(@Part file: MultipartBody.Part): Call<UploadPicInfo>

    /**
     * 初始化App配置信息
     */
    @POST("doc/initapi/init.json")
    fun initConfig(@Body req: Pair<String, Int>): Call<ConfigResp>

    companion object {
        @JvmField
        val INSTANCE: AppInitApiProvider = AppInitApiProvider

        // The other names callers use for INSTANCE.create().
        fun getApi() = INSTANCE.create()
    }

    object holder {
        /**
         * This is a computed property, so each read calls create() again instead of keeping one
         * service.
         */
        val service: AppInitApi get() = INSTANCE.create()
        fun get() = INSTANCE.create()
    }

    object AppInitApiProvider {
        fun create(): AppInitApi {
            return ApiClient.create(AppInitApi::class.java)
        }
    }
}
