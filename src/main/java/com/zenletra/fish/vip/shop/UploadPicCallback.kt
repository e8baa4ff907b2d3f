/*
 * Handles the picture upload started after cropping: a response with a body stores the returned
 * path in the activity's picUrl and shows it as a picture through showMedia.
 */
package com.zenletra.fish.vip.shop

import android.content.Context
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.http.entity.bean.ShopStuff
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import retrofit2.Call
import retrofit2.Response

class UploadPicCallback(context: Context?, private val activity : ShopStuffActivity) : ApiCallback<UploadPicInfo>(context) {
    override fun onResponse(call: Call<UploadPicInfo>, response: Response<UploadPicInfo>?) {
        response?.body()?.let {
            activity.picUrl = it.path
            activity.showMedia(activity.picUrl, ShopStuff.getURL_PIC())
        }
    }

}
