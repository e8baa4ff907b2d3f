/*
 * Shows the seller's account screen. On creation it wires the navigation bar and click targets,
 * then requests the account from the server and fills the balance and deposit fields when a body
 * arrives. The loading view is shown before the request and hidden in the callback's onFinish.
 * Clicks are routed by view id either to closing the screen or to opening the withdrawal-record
 * list.
 */
package com.zenletra.fish.seller.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.push.IntentKeys
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * 我的账户
 */
class SellerAccountActivity : BaseActivity() , View.OnClickListener {

    companion object Launcher {
        /**
         * The type value goes into the intent under the key from IntentKeys.keyType(), and
         * defaults to 1 when the caller passes none.
         */
        fun start(activity: Activity, initType: Int = 1) {
            val intent = Intent(activity, SellerAccountActivity::class.java)
            intent.putExtra(IntentKeys.keyType(), initType)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_account)
        initViews()
        // The request is made after setContentView, so the findViewById lookups in the callback
        // can find the balance and deposit views.
        loadAccount()
    }

    private fun initViews() {
        initNavigationBar(
            findViewById(R.id.navigation),
            findViewById(R.id.navigation_rl)
        )
        findViewById<TextView>(R.id.navigation_title).text = "我的账户"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.account_tv_trade_list).setOnClickListener(this)
    }

    private fun loadAccount() {
        showLoading()
        ApiClient4.newInstance().account(Empty)
            .enqueue(object : ApiCallback<SellerResp.Account>(this) {
                override fun onResponse(
                    call: Call<SellerResp.Account?>,
                    response: Response<SellerResp.Account?>?
                ) {
                    // A null response leaves both fields as the layout set them.
                    if (response == null) {
                        return
                    }
                    // The nested safe calls skip the update when the body or its account is null.
                    // A null balance or deposit on its own shows as ¥0.00: for example, a balance
                    // of "12.50" with a null deposit shows ¥12.50 and ¥0.00.
                    response.body()?.run {
                        account?.run {
                            findViewById<TextView>(R.id.account_tv_balance).text = "¥${accountBalance ?: "0.00"}"
                            findViewById<TextView>(R.id.account_tv_deposit).text = "¥${securityDeposit ?: "0.00"}"
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch and does nothing.
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.account_tv_trade_list -> {
                SellerTradeListActivity.start(this)
            }
        }
    }
}
