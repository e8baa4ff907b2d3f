/*
 * Pairs a nullable member id with a nullable, mutable list of banners.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.BannerInfo

class HomeBannerResp  (
    val member: Long?,
    val list: MutableList<BannerInfo>?
)
