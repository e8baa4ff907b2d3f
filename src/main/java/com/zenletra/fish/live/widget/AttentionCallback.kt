/*
 * Network callback for the follow request: on success it tells the given LivePlayHeadView to
 * toggle its followed state and button.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import com.zenletra.fish.ApiCallback
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class AttentionCallback(context: Context, private val headView: LivePlayHeadView) : ApiCallback<Empty>(context) {

    override fun onSuccess(call: Call<Empty>, response: Response<Empty>) {
        headView.changeAttentionState()
    }
}
