/*
 * Data holders for the seller side of the app. The seller-center tab payload splits into banner
 * groups and icon groups, and each group holds weighted Banner or Icon entries. Row types such as
 * the header, title, order entry and bottom spacer each carry a mutable spanLookup that starts at
 * 1. Shop, account, face, payment and signature responses only hold values. The enums pair integer
 * codes with display titles.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.ace

class SellerResp {

    //卖家中心tab数据
    data class SellerTabData(
        var banner: List<BannerData>?,
        var iconlist: List<IconData>?
    )

    /**
     * BannerData and IconData have identical fields and differ only in the element type of
     * iconList. Each group has a sumWeight next to the weight of each of its entries.
     */
    class BannerData(
        var iconImage: String,
        var iconList: List<Banner>?,
        var iconName: String,
        var sumWeight: Int,
        var typeCode: String
    )

    class IconData(
        var iconImage: String,
        var iconList: List<Icon>?,
        var iconName: String,
        var sumWeight: Int,
        var typeCode: String
    )

    /**
     * Header row of the seller list: hasShop starts false, and shopName and todayStatistics start
     * null until assigned.
     */
    class SellerHeader {
        var hasShop = false
        var shopName: String? = null
        var todayStatistics: TodayStatistics? = null
        var spanLookup = 1
    }

    //我的服务 标题
    class IconTitle(
        var iconName: String,
        var iconImage: String
    ) {
        var spanLookup = 1
    }

    //订单入口
    class OrderEnters {
        var spanLookup = 1
    }

    //底部间隔
    class SellerBottom {
        var spanLookup = 1
    }

    /**
     * Banner and Icon take the same constructor fields. Their later mutable fields are not set by
     * the constructor and start at defaults: span 1, no margins, position 0 and not a bottom
     * corner.
     */
    class Banner(
        var iconImage: String,
        var iconName: String,
        var redirectUrl: String?,
        var typeCode: String,
        var weight: Int
    ) {
        var spanLookup = 1
        var hasLeftMargin = false
        var hasRightMargin = false
    }

    class Icon(
        var iconImage: String,
        var iconName: String,
        var redirectUrl: String?,
        var typeCode: String,
        var weight: Int
    ) {
        var spanLookup = 1
        var position = 0
        var isBottomLeft = false
        var isBottomRight = false
    }

    /**
     * shopType uses the same codes as ShopType.status, 1 or 2. provinceId, cityId and areaId are
     * non-null, unlike areaString.
     */
    class ShopInfo(
        var shopTags: List<Int>?,  //标签
        var consumerHotline: String?,  //消费者热线
        var mainCategory: String?,  //主营类目（店铺类目）
        var mainCategoryId: Long,  //类目id
        var securityDeposit: String?,  //保证金
        var shopArea: String?,  //店铺区域
        var areaString: String?,  //地址id拼接，格式1,2,3
        var provinceId: String,  //省id
        var cityId: String,  //市id
        var areaId: String,  //区id
        var shopAvatar: String?,  //店铺头像
        var shopCover: String?,  //店铺封面
        var shopId: Long,  //店铺id
        var shopLicensePics: String?,  //营业执照
        var shopName: String?,  //店铺名
        var shopSummary: String?,  //店铺简介
        var shopType: Int,  //店铺类型 1:个人店 2个人工商户店
        var verifyStatus: Int, //验证状态（根据状态显示不同状态）
        var refuseReason: String?,
        var shopOwnerId: Long,
        var liveStatus: Int,
        var liveingId: Long,
        var shopOwnerAvatar: String,
    )


    enum class ShopType(var status: Int, var title: String) {
        PERSONAL(1, "个人店"),
        BUSINESS(2, "个体工商户店")
    }

    /**
     * Each field's ace value differs from its name; for example, accountAmount carries
     * "withdrawableAmount". orderNumber is a non-null Long, while the amounts are nullable
     * strings.
     */
    class TodayStatistics(
        @ace(a = "withdrawableAmount")
        var accountAmount: String?,
        @ace(a = "inComeToday")
        var incomeAmount: String?,
        @ace(a = "orderCountToday")
        var orderNumber: Long,
        @ace(a = "pendSettleAmount")
        var pendingSettlementAmount: String?,
        @ace(a = "salesAmountToday")
        var salesAmount: String?,
    )


    /** 人脸数据 */
    class FaceData(
        var startFace: StartFace?,
    )

    class StartFace(
        var bizSeqNo: String?,
        var orderNo: String?,
        var faceId: String?,
    )

    class Verify(var verify: VerifyInfo)

    class VerifyInfo(var hasIdentityInfo: Boolean, var verifyStatus: Int)


    /**
     * A code other than -1 or 1 matches no entry.
     */
    enum class PayResult(var status: Int, var title: String) {
        FAIL(-1, "支付失败"),
        SUCCESS(1, "支付成功"),
    }

    /**
     * Status codes are not contiguous, so a lookup must compare status and not ordinal: PAY has
     * ordinal 2 but status 15.
     */
    enum class VerifyStatus(var status: Int, var title: String) {
        WATTING(0, "待审核"),
        FAIL(5, "审核失败"),
        PAY(15, "待交保证金"),
        SUCCESS(20, "开店成功")
    }

    class Account(var account: AccountInfo?)

    class AccountInfo(
        var accountBalance: String?,
        var withdrawableAmount: String?,
        var userId: Long,
        var securityDeposit: String?
    )


    class VipInfo(var shopList: List<ShopInfo>?,
                  var todayStatistics: TodayStatistics?)


    class Shop(val shop: ShopInfo)

    class DepositPay(var payString: String?)


    class VipPayResult(var payString: String?)

    class OrcSign(var sign: String?)


}
