/*
 * Holds one page of orders with its page size, page number, total and a nullable, mutable list.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.OrderInfo

class OrderListResp(
    val itemsPerPage: Int,
    val page: Int,
    val total: Int,
    val list: MutableList<OrderInfo>?
)
