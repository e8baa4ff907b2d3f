package com.zenletra.fish

import android.app.Activity
import com.zenletra.fish.push.IntentKeys

/**
 * Extra keys under their constant names. Each returns the value UriRouter or IntentKeys uses for
 * the same extra; routing itself is UriRouter's.
 */
object WGRouter {
    val KEY_URL get() = UriRouter.getUrlKey()
    val KEY_TITLE get() = UriRouter.getTitleKey()
    val KEY_TAB_NAME get() = UriRouter.getTabNameKey()
    val KEY_ORDER_ID get() = UriRouter.getOrderNoKey()
    val KEY_SUB_ORDER_ID get() = UriRouter.getSubOrderNoKey()
    val KEY_SKU_ID get() = UriRouter.getSkuIdKey()
    val KEY_LIVE_ID get() = IntentKeys.KEY_LIVE_ID
    val KEY_INFO_CARD_FROM = "infoCardFrom"
    val KEY_INFO_CARD_REFRESH = "infoCardRefresh"
    val KEY_INFO_CARD_REQ = "infoCardReq"
    val KEY_INFO_CARD_RESULT get() = IntentKeys.infoCardKey()
    val KEY_INFO_CARD_TEMPLATE_ID get() = IntentKeys.RouterKeys.templateIdKey()

    fun openUri(activity: Activity, url: String) {
        UriRouter.openUri(activity, url)
    }
}
