/*
 * Wraps one nullable PayInfo under preview.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.PayInfo

class OrderPayResp(
    val preview: PayInfo?
)
