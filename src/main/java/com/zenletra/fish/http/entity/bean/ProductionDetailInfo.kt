package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

class ProductionDetailInfo(
    @FieldAlias("comment")
    val recommend: Recommend?,
    val country: Country?,
    val brand: Brand?,
    val freightPrice: Long,
    val item: ProductionInfo,
    @FieldAlias("itemArticle")
    val detail: Detail?,
    val skuGroupDO: SkuGroup?,
    val skuList: List<SkuInfo>,
    var hasCollect: Boolean
) {

    /**
     * 品牌
     *
     * @property createTime Long
     * @property editTime Long
     * @property enabled Boolean
     * @property id Long
     * @property name String
     * @property orderNum Int
     * @property picUrl String
     * @constructor
     */
    class Brand(
        val createTime: Long,
        val editTime: Long,
        val enabled: Boolean,
        val id: Long,
        val name: String,
        val orderNum: Int,
        val picUrl: String
    )

    /**
     * SKU属性
     *
     * @property code String
     * @property createTime Long
     * @property description String
     * @property editTime Long
     * @property id Long
     * @property name String
     * @property skuContent String
     * @constructor
     */
    class SkuGroup(
        val code: String,
        val createTime: Long,
        val description: String,
        val editTime: Long,
        val id: Long,
        val name: String,
        val skuContent: String
    )


    /**
     * 国家
     *
     * @property code String
     * @property createTime Long
     * @property description String
     * @property dictionaryType String
     * @property editTime Long
     * @property countryId Long
     * @property orderNum Int
     * @constructor
     */
    class Country(
        val code: String,
        val createTime: Long,
        val description: String,
        val dictionaryType: String,
        val editTime: Long,
        @FieldAlias("id")
        val countryId: Long,
        val orderNum: Int
    )

    /**
     * 介绍
     *
     * @property contextPics List<String>?
     * @property createTime Long
     * @property editTime Long
     * @property detailId Long
     * @property productionId Long
     * @property title String
     * @constructor
     */
    class Detail(
        val contextPics: List<String>?,
        val createTime: Long,
        val editTime: Long,
        @FieldAlias("id")
        val detailId: Long,
        @FieldAlias("itemId")
        val productionId: Long,
        val title: String
    )

    /**
     * 推荐
     *
     * @property commentTime Long
     * @property content String
     * @property createTime Long
     * @property editTime Long
     * @property hasPic Boolean
     * @property hasReply Boolean
     * @property id Long
     * @property productionId Long
     * @property itemName String
     * @property itemPic String
     * @property userId Long
     * @property orderNo String
     * @property quantity Int
     * @property source Int
     * @property userName String
     * @property userAvatar String
     * @property replyUser String
     * @constructor
     */
    class Recommend(
        val commentTime: Long,
        val content: String,
        val createTime: Long,
        val editTime: Long,
        val hasPic: Boolean,
        val hasReply: Boolean,
        val id: Long,
        @FieldAlias("itemId")
        val productionId: Long,
        val itemName: String,
        val itemPic: String,
        val marketPrice: Long,
        @FieldAlias("mid")
        val userId: Long,
        val orderNo: String,
        val quantity: Int,
        val replyUser: String,
        val sellPrice: Long,
        val source: Int,
        val star: Int,
        val userAvatar : String,
        val userName : String,
        val visual: Int
    )
}
