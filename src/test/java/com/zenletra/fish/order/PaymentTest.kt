/*
 * Checks WeChat and Alipay payment started from the order list. payByWechat taps pay on the first
 * listed order and waits until PayHelper holds that order's pay info. It then builds
 * WXPayEntryActivity from the answer intent made by wechatAnswer, and returns the order with the
 * intent the entry activity starts next. PayHelper's pay info is state shared across the app, so
 * it is cleared before each run and must be empty again after the entry activity handles the
 * answer. The tests read the success extra of the returned intent and the order's status on the
 * backend.
 */
package com.zenletra.fish.order

import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zenletra.fish.AppTest
import com.zenletra.fish.PayHelper
import com.zenletra.fish.R
import com.zenletra.fish.wxapi.WXPayEntryActivity
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.tencent.mm.opensdk.channel.a.a as WxChannel

class PaymentTest : AppTest() {

    /** The intent WeChat sends back to the app's WXPayEntryActivity after a pay request. */
    private fun wechatAnswer(errCode: Int): Intent {
        // The response carries the error code under test, and toBundle writes its fields into the
        // extras the entry activity reads.
        val resp = PayResp().apply { this.errCode = errCode; prepayId = "wx1"; extData = "" }
        val extras = Bundle().also { resp.toBundle(it) }
        val content = "weixin://sendresp"
        // The content string, SDK version and package name are put in the intent and also passed
        // to WxChannel.a, so the two must stay the same if either changes.
        return Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WxChannel.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
    }

    /** Paying from the order list sends a WeChat request; WeChat's answer opens the result screen, paid or not. */
    private fun payByWechat(errCode: Int): Pair<OrderRoutes.Order, Intent> {
        // Without this clear, the wait below could pass on pay info left over from an earlier run
        // instead of this order's request.
        PayHelper.setPayInfo(null)
        val m = signIn()
        val order = orders.place(m, homeAddress(m).id, sku("每日坚果礼盒").id to 1)
        grantPayPermissions()
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        waitUntil { list.page(0).views(R.id.item_tv_pay).isNotEmpty() }
        list.page(0).views(R.id.item_tv_pay)[0].performClick()
        // Pay info appearing here shows the pay click has built the WeChat request.
        waitUntil { PayHelper.getPayInfo() != null }
        assertEquals(order.orderNo, PayHelper.getPayInfo()!!.mainOrder!!.orderNo)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, wechatAnswer(errCode)).setup().get()
        // The entry activity must have consumed the stored pay info once it handled the answer.
        assertNull(PayHelper.getPayInfo())
        return order to shadowOf(entry).nextStartedActivity
    }

    /** WeChat reports success, yet the order is paid only once the backend hears so. */
    @Test
    fun payment() {
        val (order, result) = payByWechat(BaseResp.ErrCode.ERR_OK)
        assertEquals(PayResultActivity::class.java.name, result.component?.className)
        assertTrue(result.getBooleanExtra("success", false))
        // The result screen is opened from the intent the entry activity produced. Once the detail
        // request shows up in the backend log, settle runs the remaining work, so the status is
        // read after the reply is applied.
        val screen = open(result)
        waitUntil { backend.log.any { it.startsWith("doc/api/common/auth/order/detail.json") } }
        settle()
        assertEquals("付款失败", screen.texts(R.id.pay_tv_status)[0])
        assertEquals(OrderRoutes.PAY, order.status)
    }

    /** Alipay from the order list runs off the main thread and can't complete here: the result screen says unpaid. */
    @Test
    fun alipayFromOrderListShowsUnpaid() {
        val m = signIn()
        // Placing the order with Alipay as its pay type sends the list's pay button down the
        // Alipay path instead of the WeChat one.
        val order = orders.place(m, homeAddress(m).id, sku("每日坚果礼盒").id to 1, payType = OrderRoutes.ALIPAY)
        grantPayPermissions()
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        waitUntil { list.page(0).views(R.id.item_tv_pay).isNotEmpty() }
        list.page(0).views(R.id.item_tv_pay)[0].performClick()
        val result = nextIntent(list)
        assertEquals(PayResultActivity::class.java.name, result.component?.className)
        assertFalse(result.getBooleanExtra("success", true))
        assertEquals(OrderRoutes.PAY, order.status)
    }

    /**
     * A user cancel from WeChat must reach the result screen with success set to false.
     */
    @Test
    fun cancelledWechatPayShowsUnpaid() {
        val (_, result) = payByWechat(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertFalse(result.getBooleanExtra("success", true))
    }
}
