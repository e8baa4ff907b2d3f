/*
 * Holds a nullable promotion picture string and a nullable, mutable list of ProductionInfo.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ProductionInfo

class RecruitResp(
    val item399PromotionPic: String?,
    val list: MutableList<ProductionInfo>?
)
