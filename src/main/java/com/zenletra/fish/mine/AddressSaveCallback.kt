/*
 * Handles a successful address save: for a newly added address it copies the server-assigned id
 * into the local object and marks it type 2. It then reloads the account's address list, and only
 * after that reload succeeds does it return RESULT_OK with the address id and finish the editing
 * screen. If the reload fails, it shows a toast and the screen stays open.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.UriRouter
import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.http.entity.resp.AddressResp
import retrofit2.Call
import retrofit2.Response

class AddressSaveCallback(private val info: AddressInfo, context: Context?, private val activity: AddressActivity) : CommonCallback<AddressResp?>(context) {
    override fun onSuccess(call: Call<AddressResp?>?, response: Response<AddressResp?>?) {
        val info = response?.body()?.memberAddress
        // Only an address of type 1, the add type, takes its id from the response; an edited
        // address keeps the id it already had.
        if (this.info.type == 1 && info != null) {
            this.info.addressId = info.addressId
        }
        this.info.type = 2
        AccountManager.loadAddresses(object : AccountManager.AddressListener {
            override fun onLoaded() {
                val intent = Intent()
                intent.putExtra(UriRouter.addressIdKey, this@AddressSaveCallback.info.addressId)
                activity.setResult(Activity.RESULT_OK, intent)
                ToastUtils.showText(activity, "保存成功")
                activity.finish()
            }


            override fun onFailure(error: String, msg: String) {
                ToastUtils.showText(activity, "保存失败")
            }
        })

    }
}
