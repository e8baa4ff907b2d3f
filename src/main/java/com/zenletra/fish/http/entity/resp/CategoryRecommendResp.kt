/*
 * Wraps one nullable CategoryRecommendInfo under recommend.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CategoryRecommendInfo

class CategoryRecommendResp(
    val recommend: CategoryRecommendInfo?
)
