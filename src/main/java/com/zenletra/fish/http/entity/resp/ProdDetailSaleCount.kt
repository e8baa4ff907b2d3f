/*
 * Pairs a sales volume with a flag saying whether that volume should be shown.
 */
package com.zenletra.fish.http.entity.resp

class ProdDetailSaleCount(
        val salesVolume:Long,
        val isShow:Boolean
)
