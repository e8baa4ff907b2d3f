package com.zenletra.fish.http.entity.bean

/**
 * 功能:供应商
 */
class SupplierInfo(
    val code : String,
    val contactTele : String,
    val contactUser : String,
    val createTime: Long,
    val description: String,
    val editTime: Long,
    val id: Long,
    val name: String
)
