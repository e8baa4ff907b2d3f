package com.zenletra.fish

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.home.H5Activity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.order.OrderListActivity
import com.zenletra.fish.order.SubOrderActivity
import com.zenletra.fish.order.TransportActivity
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.prod.ProductionListActivity
import com.zenletra.fish.vip.RecruitActivity

object UriRouter {
    private val TAG = "WGRouter"

    private val KEY_PAGE = "page"
    private val KEY_URL = "url"
    private val KEY_TITLE = "title"
    private val KEY_TAB_NAME = "tabName"
    private val KEY_WECHAT = "wechat"
    private val KEY_ADDRESS_ID = "addressId"
    private val KEY_AUTH_ID = "authId"
    private val KEY_CATEGORY_ID = "categoryId"
    private val KEY_PROD_ID = "prodId"
    private val KEY_SKU_ID = "skuId"
    private val KEY_ORDER_NO = "orderNo"
    private val KEY_SUB_ORDER_NO = "subOrderNo"
    private val KEY_OPERATION = "operation"
    private val KEY_TYPE = "type"
    private val KEY_REFUND_TYPE = "refundType"
    private val KEY_QUERY_FLAG = "queryFlag"

    private val PAGE_HOME = "home"
    private val PAGE_CART = "cart"
    private val PAGE_PROD_LIST = "prodList"
    private val PAGE_PROD_DETAIL = "prodDetail"
    private val PAGE_ORDER_LIST = "orderList"
    private val PAGE_SUB_ORDER_DETAIL = "subOrderDetail"
    private val PAGE_TRANSPORT = "transport"
    private val PAGE_RECRUIT = "recruit"
    private val PAGE_COUPON_LIST = "couponList"

    /**
     * Each getter returns its constant unchanged, so callers share the exact parameter names the
     * router parses.
     */
    fun getUrlKey(): String {
        return KEY_URL
    }

    fun getTitleKey(): String {
        return KEY_TITLE
    }

    fun getTabNameKey(): String {
        return KEY_TAB_NAME
    }

    fun getWechatKey(): String {
        return KEY_WECHAT
    }

    fun getAddressIdKey(): String {
        return KEY_ADDRESS_ID
    }

    fun getAuthIdKey(): String {
        return KEY_AUTH_ID
    }

    fun getCategoryIdKey(): String {
        return KEY_CATEGORY_ID
    }

    fun getProdIdKey(): String {
        return KEY_PROD_ID
    }

    fun getSkuIdKey(): String {
        return KEY_SKU_ID
    }

    fun getOrderNoKey(): String {
        return KEY_ORDER_NO
    }

    fun getSubOrderNoKey(): String {
        return KEY_SUB_ORDER_NO
    }

    fun getOperationKey(): String {
        return KEY_OPERATION
    }

    fun getTypeKey(): String {
        return KEY_TYPE
    }

    fun getRefundTypeKey(): String {
        return KEY_REFUND_TYPE
    }

    fun getQueryFlagKey(): String {
        return KEY_QUERY_FLAG
    }

    fun getHomePage(): String {
        return PAGE_HOME
    }

    fun getCartPage(): String {
        return PAGE_CART
    }

    // Property forms of the getters above, for callers that read them as properties.
    val homePage @JvmName("homePage") get() = getHomePage()
    val wechatKey @JvmName("wechatKey") get() = getWechatKey()
    val operationKey @JvmName("operationKey") get() = getOperationKey()
    val addressIdKey @JvmName("addressIdKey") get() = getAddressIdKey()
    val authIdKey @JvmName("authIdKey") get() = getAuthIdKey()
    val orderNoKey @JvmName("orderNoKey") get() = getOrderNoKey()
    val prodIdKey @JvmName("prodIdKey") get() = getProdIdKey()
    val typeKey @JvmName("typeKey") get() = getTypeKey()
    val queryFlagKey @JvmName("queryFlagKey") get() = getQueryFlagKey()

    fun openUri(activity: Activity, url: String) {
        DebugLog.logInfo(TAG, "openUri url:$url")
        // An empty URL is logged and then ignored; nothing is opened.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val uri = Uri.parse(url)
        openUri(activity, uri)
    }

    // Web links open in the H5 page; other links are routed by their page parameter.
    fun openUri(activity: Activity, uri: Uri) {
        DebugLog.logInfo(TAG, "openUri uri:$uri")
        if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {
            H5Activity.open(activity, uri.toString())
        } else {
            val pageName = uri.getStringSafely(KEY_PAGE)
            // A URI with no `page` parameter, or one that is not hierarchical, yields "" and opens
            // the home tab.
            if (pageName.isEmpty()) {
                HomeActivity.startWithTab(activity)
                return
            }
            // Matching uses `contains`, so the first constant found anywhere in the value wins.
            // For example, "xprodListx" opens the product list, and an unknown page falls back to
            // home.
            if (pageName.contains(PAGE_PROD_DETAIL)) {
                ProductionActivity.launch(activity, uri.getLongSafely(KEY_PROD_ID))
            } else if (pageName.contains(PAGE_PROD_LIST)) {
                ProductionListActivity.start(activity, uri.getLongSafely(KEY_CATEGORY_ID))
            } else if (pageName.contains(PAGE_SUB_ORDER_DETAIL)) {
                SubOrderActivity.start(activity, uri.getStringSafely(KEY_SUB_ORDER_NO))
            } else if (pageName.contains(PAGE_ORDER_LIST)) {
                OrderListActivity.start(activity)
            } else if (pageName.contains(PAGE_TRANSPORT)) {
                TransportActivity.launch(activity, uri.getStringSafely(KEY_SUB_ORDER_NO))
            } else if (pageName.contains(PAGE_RECRUIT)) {
                RecruitActivity.start(activity)
            } else if (pageName.contains(PAGE_COUPON_LIST)) {
                // The coupon page only shows a tip toast.
                ToastUtils.showResId(activity, R.string.wg_app_tip)
            } else {
                HomeActivity.startWithTab(activity)
            }
        }
    }

    /**
     * Opaque URIs such as "mailto:a" make `getQueryParameter` throw
     * `UnsupportedOperationException`, which becomes "", as does a missing key.
     */
    fun Uri.getStringSafely(key: String): String {
        return try {
            getQueryParameter(key) ?: ""
        } catch (exception: IllegalStateException) {
            return ""
        } catch (exception: NullPointerException) {
            return ""
        } catch (exception: UnsupportedOperationException) {
            return ""
        }
    }

    fun Uri.getLongSafely(key: String): Long {
        return try {
            // A missing key throws `NullPointerException` via `!!` and "abc" throws
            // `NumberFormatException`; both give 0L, while "12" gives 12L.
            getQueryParameter(key)!!.toLong()
        } catch (exception: IllegalStateException) {
            return 0L
        } catch (exception: NullPointerException) {
            return 0L
        } catch (exception: UnsupportedOperationException) {
            return 0L
        } catch (exception: NumberFormatException) {
            return 0L
        }
    }
}
