/*
 * Wraps a nullable list of BannerInfo entries.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.BannerInfo

class LiveBannerResp(val bannerList:List<BannerInfo>?)
