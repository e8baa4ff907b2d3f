/*
 * Lists promotion type keys as const strings, with DEFAULT and INVALID beside four activity kinds.
 */
package com.zenletra.fish.http.entity.bean

class PromoType {
    companion object {
        const val FLASH = "pflash"//限时抢购
        const val DEFAULT = "default"  //默认
        const val GIFT = "pfullgift" //满赠活动
        const val GROUP = "pgroupbuy"//拼团活动
        const val INVALID = "invalid"//失效的
        const val REDUCTION = "pfullreduction"//满减
    }
}
