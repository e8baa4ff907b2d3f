/*
 * Holds one recommendation block for a category, with a title, a picture and item ids kept as a
 * single string.
 */
package com.zenletra.fish.http.entity.bean

class CategoryRecommendInfo (
        val cateId: Long,
        val createTime: Long,
        val editTime: Long,
        val id: Long,
        val itemIds: String,
        val picUrl: String,
        val title: String)
