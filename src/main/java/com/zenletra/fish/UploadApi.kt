package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.UploadPicInfo
import okhttp3.MultipartBody
import retrofit2.Call

/**
 * Picture and video upload (`doc/api/common/upload.json`) under the names the screens use; each
 * goes to [AppInitApi.uploadPic]. The accessors all return this object.
 */
object UploadApi {
    @get:JvmName("instanceValue")
    val instance: UploadApi
        get() = this

    fun instance() = this
    fun getInstance() = this
    fun api() = this
    fun service() = this

    fun uploadPic(file: MultipartBody.Part): Call<UploadPicInfo> = AppInitApi.INSTANCE.create().uploadPic(file)

    // The other names callers use for uploadPic.
    fun upload(file: MultipartBody.Part) = uploadPic(file)
    fun uploadImage(file: MultipartBody.Part) = uploadPic(file)
    fun uploadFile(file: MultipartBody.Part) = uploadPic(file)
}
