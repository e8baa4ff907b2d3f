/*
 * When a shop update succeeds, shows a success toast and sets RESULT_OK on ShopHomeActivity so its
 * caller knows the shop changed. Hides that activity's loading when the request finishes.
 */
package com.zenletra.fish.seller.shop

import android.app.Activity
import android.content.Context
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class UpdateShopCallback(
    context: Context,
    private val activity: ShopHomeActivity,
    private val cover: String
) : ApiCallback<Empty>(context) {

    override fun onSuccess(call: Call<Empty>, response: Response<Empty>?) {
        ToastHelper.Toaster.show(activity, "修改成功")
        activity.setResult(Activity.RESULT_OK)
    }

    override fun onFinish() {
        super.onFinish()
        activity.hideLoading()
    }
}
