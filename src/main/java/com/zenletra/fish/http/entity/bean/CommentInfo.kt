package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

/**
 * commentId is read from the "id" field; display is only a flag here, and nothing in this class
 * hides a comment.
 */
class CommentInfo (
        @FieldAlias(target = "id") val commentId: Long, //评论id
        val buyerId: Long, //评论人id
        val itemId: Long, //	评论的商品ID
        val createTime: Long, //	创建时间
        val commentTime: Long, //	评论时间
        val editTime: Long, //	修改时间
        val content: String, //	评论内容
        val display: Boolean, //	是否展示
        val itemName: String, //	商品名称
        val nickName: String, //	昵称
        val skuId : Long, //商品的skuId
        val skuGroupCode : String,
        val skuValue: String, //	规格值
        val type: Int, //	类型
        val userAvatar: String, //	头像
)
