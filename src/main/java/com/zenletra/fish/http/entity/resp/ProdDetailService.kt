/*
 * Value type for one service entry, with data-class equality over all six fields.
 */
package com.zenletra.fish.http.entity.resp

data class ProdDetailService(
        val description: String?,
        val editTime: Long,
        val enabled: Boolean,
        val id: Long,
        val title: String?,
        val type: Long
)
