/*
 * Wraps one nullable ConfigInfo under baseInfo.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ConfigInfo

class ConfigResp(
    val baseInfo: ConfigInfo?
)
