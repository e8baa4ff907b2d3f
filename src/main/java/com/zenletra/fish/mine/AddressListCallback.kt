/*
 * Replaces AccountManager.addresses with the response's memberAddress entries, picks the default
 * address again and notifies the listener; a transport failure leaves the list unchanged.
 */
package com.zenletra.fish.mine

import com.zenletra.fish.http.entity.resp.AddressListResp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressListCallback(private val listener: AccountManager.AddressListener?) : Callback<AddressListResp> {
    override fun onFailure(call: Call<AddressListResp>, t: Throwable) {
        listener?.onFailure()
    }

    override fun onResponse(call: Call<AddressListResp>, response: Response<AddressListResp>) {
        // Clearing first means a response with no body empties the list and nulls the default.
        AccountManager.addresses.clear()
        response.body()?.memberAddress?.also {
            AccountManager.addresses.addAll(it)
        }
        AccountManager.refreshAddresses()
        listener?.onLoaded()
    }
}
