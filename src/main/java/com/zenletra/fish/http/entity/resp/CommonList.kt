/*
 * Holds a generic page of T items with its page size, page number and total.
 */
package com.zenletra.fish.http.entity.resp

class CommonList<T>(
    val itemsPerPage: Int,
    val page: Int,
    val total: Int,
    val list: List<T>?
)
