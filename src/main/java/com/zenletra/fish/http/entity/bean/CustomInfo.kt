/*
 * Holds one custom entry: nullable icon, name and url, plus orderNum and type.
 */
package com.zenletra.fish.http.entity.bean

class CustomInfo(
    val icon: String?,
    val name: String?,
    val orderNum: Int,
    val type: Int,
    val url: String?
)
