package com.zenletra.fish.push

import android.app.Activity
import com.zenletra.fish.UriRouter
import com.zenletra.fish.home.H5Activity

/**
 * Intent extra keys and home tab names. A key that UriRouter also names returns UriRouter's
 * value, and keys spelled several ways return one value, so a put and its get always match.
 */
object IntentKeys {
    // The instance form reaches the same members.
    val instance: IntentKeys get() = this

    val KEY_LIVE_ID = "liveId"
    val TAB_LIVE = "live"
    val shopIdKey = "shopId"
    val ITEM_ID get() = RouterKeys.itemIdKey()

    fun keyType() = UriRouter.getTypeKey()
    fun idKey() = RouterKeys.idKey
    fun liveId() = KEY_LIVE_ID
    fun readOnly() = "readOnly"
    fun infoCardKey() = "infoCard"

    // Opens the page in the H5 screen, as UriRouter does for http(s) links.
    fun goWebView(activity: Activity, url: String) {
        H5Activity.open(activity, url)
    }

    object RouterKeys {
        val idKey = "id"
        val resultKey get() = KEY_TAB_NAME
        val KEY_FLAG = "flag"
        val KEY_TAB_NAME get() = UriRouter.getTabNameKey()
        val KEY_SUB_ORDER_ID get() = UriRouter.getSubOrderNoKey()
        val KEY_SKU_ID get() = UriRouter.getSkuIdKey()
        val KEY_REFUND_TYPE get() = UriRouter.getRefundTypeKey()
        val KEY_SHOW_RETURN_DETAIL = "showReturnDetail"
        val EXTRA_FROM_PUSH = "fromPush"

        // AddAreaTempActivity returns these; SetTransTempActivity reads them under the second names.
        val keyProvinceIdList = "provinceIds"
        val keyProvinceNameList = "provinceNames"
        val keyBaseFee = "baseFee"
        val provinceIdsKey get() = keyProvinceIdList
        val provinceNamesKey get() = keyProvinceNameList
        val moreFeeKey get() = keyBaseFee
        val keyUseTransTemp = "useTransTemp"
        val keyTemplateId = "templateId"

        fun idKey() = idKey
        fun keyId() = idKey
        fun getKey() = "key"
        fun flagKey() = KEY_FLAG
        fun itemIdKey() = "itemId"
        fun userIdKey() = "userId"
        fun templateIdKey() = keyTemplateId
        fun orderNoKey() = UriRouter.getOrderNoKey()
        fun addressIdKey() = UriRouter.getAddressIdKey()
        // The 1-based tab to open first, the same extra CouponListActivity reads.
        fun tabIndexKey() = UriRouter.getQueryFlagKey()
        fun pageIndexKey() = tabIndexKey()
        fun payStatusKey() = "payStatus"
        fun payResultKey() = "payResult"
        fun mineOnlyKey() = "mineOnly"
        fun historyKey() = "history"
        fun liveIdKey() = IntentKeys.KEY_LIVE_ID
        fun liveReplayKey() = liveIdKey()
        fun liveReportKey() = liveIdKey()
        fun groupIdKey() = "groupId"
        fun anchorIdKey() = "anchorId"
        fun anchorNameKey() = "anchorName"

        // Tab names passed to HomeActivity.
        fun homeRoute() = UriRouter.getHomePage()
        fun homeRouteKey() = homeRoute()
        fun membershipRoute() = "vip"
    }
}
