/*
 * Takes the server path of the uploaded cover image and hands it to
 * ShopHomeActivity.updateShopCover. A response without a body or path ends the flow there. Loading
 * is hidden when the request finishes.
 */
package com.zenletra.fish.seller.shop

import android.content.Context
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import retrofit2.Call
import retrofit2.Response

class UploadCoverCallback(
    context: Context,
    private val activity: ShopHomeActivity
) : ApiCallback<UploadPicInfo>(context) {

    override fun onSuccess(call: Call<UploadPicInfo>, response: Response<UploadPicInfo>?) {
        response?.body()?.path?.let {
            activity.updateShopCover(it)
        }
    }

    override fun onFinish() {
        super.onFinish()
        activity.hideLoading()
    }
}
