/*
 * Handles the upload response for the product detail screen. A returned path is added to the
 * activity's photo gallery and the next button's state is refreshed. The loading indicator is
 * hidden once the call finishes.
 */
package com.zenletra.fish.seller.publish

import android.content.Context
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.seller.widget.ShopPhotoGalleryView
import retrofit2.Call
import retrofit2.Response

class ImageUploadCallback(context: Context, val activity: PublishProdDetailActivity) : ApiCallback<UploadPicInfo>(context) {
    override fun onSuccess(call: Call<UploadPicInfo>, response: Response<UploadPicInfo>?) {
        response?.body()?.path?.let {
            activity.findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).addImg(it)
            activity.updateNextButton()
        }
    }

    override fun onFinish() {
        super.onFinish()
        activity.hideLoading()
    }
}
