/*
 * Pairs one non-null RankingItem with one non-null RankingSales in a single object.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.RankingItem
import com.zenletra.fish.http.entity.bean.RankingSales

class RankingItemResp(
    val itemRankDTO: RankingItem,
    val memberSalesDTO: RankingSales
)
