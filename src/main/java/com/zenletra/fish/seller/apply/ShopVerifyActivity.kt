/*
 * The caller passes a status int and a reason as extras. onCreate copies the status into a field
 * and draws the icon, texts and action button for it. onClick reads the same field to decide where
 * the action button leads, then closes this screen. Only FAIL and PAY get their own layout; every
 * other status value uses the waiting layout, where the button is hidden.
 */
package com.zenletra.fish.seller.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.seller.widget.ShopApplyProgressView

/**
 * 入驻申请 - 审核状态 (step 2). Waiting shows only the notice; a refused application shows the
 * reason and goes back to the form; a passed one goes on to the deposit.
 */
class ShopVerifyActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private const val KEY_STATUS = "verifyStatus"
        private const val KEY_REASON = "refuseReason"

        /** Right after the application is submitted: waiting for review. */
        fun start(activity: Activity) = start(activity, SellerResp.VerifyStatus.WATTING.status)

        /**
         * reason defaults to empty and is shown only for FAIL.
         */
        fun start(activity: Activity, status: Int, reason: String = "") {
            val intent = Intent(activity, ShopVerifyActivity::class.java)
            intent.putExtra(KEY_STATUS, status)
            intent.putExtra(KEY_REASON, reason)
            activity.startActivity(intent)
        }
    }

    /**
     * Set from the intent in onCreate; onClick reads it later to choose the next screen.
     */
    private var status = SellerResp.VerifyStatus.WATTING.status

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_verify)
        // Without the extra the screen falls back to waiting for review.
        status = intent.getIntExtra(KEY_STATUS, SellerResp.VerifyStatus.WATTING.status)
        // A null reason extra becomes an empty string, which leaves the description blank on FAIL.
        initViews(intent.getStringExtra(KEY_REASON).orEmpty())
    }

    private fun initViews(reason: String) {
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "入驻申请"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        // Marks step 2 of the application progress bar.
        findViewById<ShopApplyProgressView>(R.id.shop_apply_progress).setStep(2)

        val icon = findViewById<ImageView>(R.id.shop_verify_iv_status)
        val title = findViewById<TextView>(R.id.shop_verify_tv_status)
        val desc = findViewById<TextView>(R.id.shop_verify_tv_desc)
        val action = findViewById<TextView>(R.id.shop_verify_tv_action)
        action.setOnClickListener(this)
        // For example, status FAIL shows the passed reason with a resubmit button, while an
        // unknown status such as 99 takes the else branch.
        when (status) {
            SellerResp.VerifyStatus.FAIL.status -> {
                icon.setImageResource(R.drawable.ic_apply_fail)
                title.text = SellerResp.VerifyStatus.FAIL.title
                desc.text = reason
                action.text = "重新提交"
                action.visibility = View.VISIBLE
            }
            SellerResp.VerifyStatus.PAY.status -> {
                icon.setImageResource(R.drawable.ic_apply_success)
                title.text = "审核通过"
                desc.text = "缴纳保证金后即可开店"
                action.text = "去缴纳保证金"
                action.visibility = View.VISIBLE
            }
            else -> {
                icon.setImageResource(R.drawable.ic_refund_wait)
                title.text = SellerResp.VerifyStatus.WATTING.title
                desc.text = "您的入驻申请已提交，请耐心等待审核"
                // With the button hidden, onClick can only reach the action branch for FAIL or
                // PAY.
                action.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.shop_verify_tv_action -> {
                // PAY leads to the deposit payment; any other status reaching here (FAIL) reopens
                // the application form.
                if (status == SellerResp.VerifyStatus.PAY.status) {
                    ShopPayDepositActivity.start(this)
                } else {
                    ShopInputInfoActivity.start(this)
                }
                // Finishing keeps this status page out of the back stack after moving on.
                finish()
            }
        }
    }
}
