/*
 * Shows the refund progress of one order item. onCreate reads the order number and item id that
 * launch puts into the intent, then loadRefund queries the refund progress and bindRefund fills
 * the views from the response. bindRefund also keeps the refund in orderRefund, and copyOrderNo
 * reads it from there, so copying does nothing until a response has been bound.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.OrderRefund
import com.zenletra.fish.http.entity.resp.OrderReturnResp
import com.zenletra.fish.order.holder.RefundCodes
import com.zenletra.fish.util.ClipboardHelper
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import kotlinx.android.synthetic.main.activity_refund_progress.*
import retrofit2.Call
import retrofit2.Response

class RefundActivity : BaseActivity(), View.OnClickListener {

    private var orderNo: String? = null
    private var itemId: Long = 0
    private var orderRefund: OrderRefund? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_progress)
        orderNo = intent.getStringExtra(UriRouter.orderNoKey)
        // Defaults to 0 when the extra is absent, and bindRefund uses this id to pick which
        // returned item it shows.
        itemId = intent.getLongExtra(UriRouter.prodIdKey, 0L)
        initViews()
        loadRefund()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.refund_tv_copy -> copyOrderNo()
        }
    }

    private fun copyOrderNo() {
        // Inside run the receiver is the loaded OrderRefund, so orderNo here resolves to the
        // refund's order number rather than the one from the intent.
        orderRefund?.run {
            ClipboardHelper.copyToClipboard(this@RefundActivity, orderNo)
            ToastUtils.showText(this@RefundActivity, "复制成功")
        }
    }

    private fun initViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "退款进度"
        navigation_iv_left.setOnClickListener(this)
        refund_tv_copy.setOnClickListener(this)
        refund_cl_product.setOnClickListener(this)
    }

    private fun loadRefund() {
        val params = mutableMapOf<String, String>()
        // A missing order number is sent as an empty string rather than leaving the key out.
        params["orderNo"] = orderNo ?: ""
        OrderApi.service().queryRefundProgress(params)
            .enqueue(object : CommonCallback<OrderReturnResp>(this@RefundActivity) {
                override fun onSuccess(call: Call<OrderReturnResp>?, response: Response<OrderReturnResp>?) {
                    // A null body or a null orderReturn leaves every view at its layout default.
                    response?.body()?.orderReturn?.run {
                        bindRefund(this)
                    }
                }
            })
    }

    private fun bindRefund(refund: OrderRefund) {
        // Kept so copyOrderNo has a value once the data has loaded.
        orderRefund = refund
        // Any status not listed falls back to the rejected icon
        val imageRes = when (refund.returnStatus) {
            RefundCodes.statusPending -> R.drawable.ic_refund_wait
            RefundCodes.statusApproved -> R.drawable.ic_refund_pass
            RefundCodes.statusRefunding -> R.drawable.ic_refund_pay
            RefundCodes.statusRefunded -> R.drawable.ic_refund_success
            else -> R.drawable.ic_refund_reject
        }
        refund_iv_status.setImageResource(imageRes)
        // Takes the first detail whose itemId matches. If there is no match or the list is null,
        // the cover, title and count views are left unchanged.
        refund.orderReturnDetailList?.firstOrNull {
            it.itemId == itemId
        }?.run {
            ImageLoader.loadUrl(
                this@RefundActivity,
                ImageUrls.appendSuffix(picUrl, ImageUrls.Suffix200),
                refund_iv_cover
            )
            refund_tv_title.text = itemName
            refund_tv_count.text = "x$quantity"
        }
        // The price is divided by 100 before formatting, so 1990 becomes 19.9f before
        // PriceFormatter formats it.
        refund_tv_price.text = "￥${PriceFormatter.current.format(refund.itemPrice / 100f)}"
        refund_tv_reason.text = refund.reason
        refund_tv_order.text = refund.orderNo
        refund_tv_date_apply.text = DateUtil.formatMonthDay(refund.createTime)
        refund_tv_date.text = DateUtil.formatMonthDay(refund.operateTime)
    }

    companion object {
        /**
         * Writes the same two extra keys that onCreate reads.
         */
        fun launch(activity: Activity, orderNo: String, itemId: Long) {
            activity.run {
                startActivity(Intent(this, RefundActivity::class.java).apply {
                    putExtra(UriRouter.orderNoKey, orderNo)
                    putExtra(UriRouter.prodIdKey, itemId)
                })
            }
        }
    }
}
