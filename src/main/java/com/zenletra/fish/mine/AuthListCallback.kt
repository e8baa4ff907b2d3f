/*
 * Replaces AccountManager.authList with the response list and notifies the listener; on a
 * transport failure the old list stays and onFailure gets default arguments.
 */
package com.zenletra.fish.mine

import com.zenletra.fish.http.entity.resp.AuthListResp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthListCallback(private val listener: AccountManager.AuthListener?) : Callback<AuthListResp> {
    override fun onFailure(call: Call<AuthListResp>, t: Throwable) {
        listener?.onFailure()
    }

    override fun onResponse(call: Call<AuthListResp>, response: Response<AuthListResp>) {
        AccountManager.authList.clear()
        response.body()?.list?.also { AccountManager.authList.addAll(it) }
        // Reruns the default-address choice, which reads only addresses.
        AccountManager.refreshAddresses()
        listener?.onLoaded()
    }
}
