/*
 * Shows the refund detail for one sku of a sub-order and handles its actions. onCreate reads the
 * sub-order number and sku id from the intent, wires the list adapter with this activity as its
 * click listener, and then loadDetail fetches the detail, which applyDetail stores and passes to
 * the adapter. Writing or editing return logistics opens RefundExpressActivity for a result with
 * this instance's request code, and an OK result reloads the detail, as a successful cancel also
 * does. Reapplying starts RefundApplyActivity from the RefundSkuInfo carried in the clicked view's
 * tag.
 */
package com.zenletra.fish.order.refund

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient2
import com.zenletra.fish.R
import com.zenletra.fish.RefundSkuAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.RefundSkuInfo
import com.zenletra.fish.http.entity.resp.ReturnDetailResp
import com.zenletra.fish.push.WGRouter
import com.zenletra.fish.util.ClipboardUtil
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class RefundActivity : BaseActivity(), View.OnClickListener {

    companion object {

        fun start(activity: Activity, suborderNo: String, skuId: Long) {
            val intent = Intent(activity, RefundActivity::class.java)
            intent.putExtra(WGRouter.KEY_ORDER_ID, suborderNo)
            intent.putExtra(WGRouter.KEY_SKU_ID, skuId)
            activity.startActivity(intent)
        }
    }

    private var subOrderNo: String = ""
    private var skuId: Long = 0
    private var refundSkuInfo: RefundSkuInfo? = null
    private var adapter: RefundSkuAdapter? = null
    /**
     * Held per instance and compared in onActivityResult, so only a matching OK result from the
     * express screen triggers a reload.
     */
    private val requestCode = BaseActivity.obtainRequestCode()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund)
        subOrderNo = intent.getStringExtra(WGRouter.KEY_ORDER_ID)
        // Falls back to 0 when the extra is absent, and that 0 is then sent in the detail and
        // cancel requests.
        skuId = intent.getLongExtra(WGRouter.KEY_SKU_ID, 0)
        initViews()
        loadDetail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            loadDetail()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            v?.id == R.id.refund_action_write || v?.id == R.id.refund_action_modify -> {
                // A detail that has not loaded counts as status 0. The express screen opens only
                // while the loaded status is below RefundStatus.SUCCESS.status, so a status equal
                // to it or above it opens nothing.
                if((refundSkuInfo?.returnStatus ?: 0) < RefundStatus.SUCCESS.status) {
                    RefundExpressActivity.start(this, subOrderNo, skuId, requestCode)
                }
            }
            v?.id == R.id.refund_tv_copy -> {
                copyOrderNo()
            }
            // The tag check limits this branch to views the adapter tagged with a RefundSkuInfo.
            // The cancel request is sent only when the dialog's right-hand item is picked.
            v?.id == R.id.refund_action_cancel && v.tag is RefundSkuInfo -> {
                val dialog = WGDialog(this)
                dialog.setMessage("您将撤销本次退款申请，撤销后可再次发起，确认继续吗？")
                dialog.setNegativeText("取消")
                dialog.setPositiveText("确定")
                dialog.setItemListener(WGDialog.Item.RIGHT, listener = object : DialogListener.ActionSheetListener {
                    override fun onItemClick(which: Int, workaround: Boolean) {
                        requestCancel()
                    }
                })
                dialog.show()
            }
            // Reapplying uses the tagged item's own sub-order, sku and return type rather than
            // this screen's extras.
            v?.id == R.id.refund_action_apply && v.tag is RefundSkuInfo -> {
                val refundSkuInfo = (v.tag as RefundSkuInfo)
                RefundApplyActivity.start(this, refundSkuInfo.subOrderNo, refundSkuInfo.skuId, refundSkuInfo.returnType, true)
            }
        }
    }

    private fun initViews() {
        setupNavigation(
            findViewById(R.id.navigation),
            findViewById(R.id.navigation_rl)
        )
        findViewById<TextView>(R.id.navigation_title).apply {
            text = "退款详情"
        }
        findViewById<ImageView>(R.id.navigation_iv_left).apply {
            setOnClickListener(this@RefundActivity)
        }
        adapter = RefundSkuAdapter()
        // Row action buttons inside the adapter report to onClick through this listener, which is
        // why those branches read v.tag.
        adapter?.setListener(this)
        findViewById<RecyclerView>(R.id.refund_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@RefundActivity)
        }
        findViewById<RecyclerView>(R.id.refund_recycler_view).adapter = adapter
    }

    private fun loadDetail() {
        // Detail and cancel requests send the same two keys, built from the intent extras.
        val body = mutableMapOf<String, Any>()
        body.put("subOrderNo", subOrderNo)
        body.put("skuId", skuId)
        ApiClient2.api().refundDetail(body).enqueue(object : ApiCallback<ReturnDetailResp>(this) {
            override fun onSuccess(
                call: Call<ReturnDetailResp>?,
                response: Response<ReturnDetailResp>?
            ) {
                // A null body is ignored, so the previously shown detail stays on screen.
                response?.body()?.let {
                    applyDetail(it)
                }
            }
        })
    }

    private fun requestCancel() {
        val body = mutableMapOf<String, Any>()
        body.put("subOrderNo", subOrderNo)
        body.put("skuId", skuId)
        ApiClient2.api().cancelRefund(body).enqueue(object : ApiCallback<Empty>(this) {
            override fun onSuccess(
                call: Call<Empty>?,
                response: Response<Empty>?
            ) {
                // Success requires a non-null body. The detail is then reloaded so the list
                // reflects the cancelled request.
                response?.body()?.let {
                    ToastHelper.Toaster.show(this@RefundActivity, "撤销申请成功")
                    loadDetail()
                }
            }
        })
    }

    private fun applyDetail(resp: ReturnDetailResp) {
        // Stored so that the status gate in onClick and copyOrderNo can read it later.
        this.refundSkuInfo = resp.refundSkuInfo
        adapter?.setData(resp.refundSkuInfo)
    }

    private fun copyOrderNo() {
        // Does nothing until a detail has loaded.
        refundSkuInfo?.let {
            ClipboardUtil.copy(this, it.orderNo)
            ToastHelper.Toaster.show(this, "复制成功")
        }
    }
}
