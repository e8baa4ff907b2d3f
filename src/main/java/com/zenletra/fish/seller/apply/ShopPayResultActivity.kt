/*
 * Shows whether the shop deposit payment succeeded or failed, based on an int status passed
 * through start(). onCreate reads the status, and refreshUi then sets the progress step, icon,
 * texts and buttons. On success it shows step 4 and offers the home and product-publishing
 * screens. On failure it keeps step 3 and offers paying again. Each button starts its target
 * screen and finishes this one.
 */
package com.zenletra.fish.seller.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.seller.publish.PublishProdHomeActivity
import com.zenletra.fish.seller.widget.ShopApplyProgressView

class ShopPayResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * Overwritten in onCreate by the intent extra.
     */
    private var payStatus = SellerResp.PayResult.FAIL.status

    companion object {
        fun start(activity: Activity, payResult: Int) {
            val intent = Intent(activity, ShopPayResultActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.payResultKey(), payResult)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_pay_result)
        // Without the extra this reads 0. A value equal to neither the SUCCESS nor the FAIL status
        // leaves every view as the layout defines it.
        payStatus = intent.getIntExtra(IntentKeys.RouterKeys.payResultKey(), 0)
        initViews()
    }

    fun initViews() {
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))

        findViewById<TextView>(R.id.navigation_title).text = "入驻申请"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        findViewById<TextView>(R.id.shop_tv_pay_again).setOnClickListener(this)
        findViewById<TextView>(R.id.shop_pay_tv_vip).setOnClickListener(this)
        findViewById<TextView>(R.id.shop_pay_tv_post_prod).setOnClickListener(this)

        refreshUi()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> {
                finish()
            }

            R.id.shop_tv_pay_again -> {
                // Pay again opens a new deposit screen, which reloads the shop info and requests a
                // new pay string.
                ShopPayDepositActivity.start(this)
                finish()
            }

            R.id.shop_pay_tv_vip -> {
                // Returns home using the home route key from IntentKeys.RouterKeys.
                HomeActivity.start(this, IntentKeys.RouterKeys.homeRouteKey())
                finish()
            }

            R.id.shop_pay_tv_post_prod -> {
                PublishProdHomeActivity.Launcher.start(this)
                finish()
            }

            else -> {
            }
        }
    }

    private fun refreshUi() {
        showPayResult()
    }

    private fun showPayResult() {
        // Success moves the progress view to step 4. The deposit screen shows step 3, and failure
        // keeps it there.
        if (payStatus == SellerResp.PayResult.SUCCESS.status) {
            findViewById<ShopApplyProgressView>(R.id.shop_input_progress).setStep(4)
            findViewById<ImageView>(R.id.shop_pay_iv_status)
                    .setBackgroundResource(R.drawable.ic_apply_success)
            findViewById<TextView>(R.id.shop_pay_tv_status).text = "支付成功"
            findViewById<TextView>(R.id.shop_pay_tv_desc).text = "缴纳成功，赶紧去上传商品把"
            findViewById<TextView>(R.id.shop_tv_pay_again).visibility = View.GONE
            findViewById<TextView>(R.id.shop_pay_tv_vip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.shop_pay_tv_post_prod).visibility = View.VISIBLE
        } else if (payStatus == SellerResp.PayResult.FAIL.status) {
            findViewById<ShopApplyProgressView>(R.id.shop_input_progress).setStep(3)
            findViewById<ImageView>(R.id.shop_pay_iv_status)
                    .setBackgroundResource(R.drawable.ic_apply_fail)
            findViewById<TextView>(R.id.shop_pay_tv_status).text = "支付失败"
            findViewById<TextView>(R.id.shop_pay_tv_desc).text = "请重新支付"
            findViewById<TextView>(R.id.shop_tv_pay_again).visibility = View.VISIBLE
            findViewById<TextView>(R.id.shop_pay_tv_vip).visibility = View.GONE
            findViewById<TextView>(R.id.shop_pay_tv_post_prod).visibility = View.GONE
        }
    }
}
