/*
 * Shows the user's withdrawable balance and runs a withdrawal as a chain of asynchronous service
 * calls. The cached balance response gates the info and apply clicks. Apply first checks signing,
 * then fetches tax info and shows a confirmation dialog, and only the confirmation submits the
 * withdrawal. After success the balance reloads and a result screen opens. A failure carrying the
 * sign error code offers a shortcut to the info screen. The balance also reloads in onRestart, so
 * returning from any screen opened here refreshes it.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.H5Activity
import com.zenletra.fish.http.entity.bean.TaxInfo
import com.zenletra.fish.http.entity.resp.SignResp
import com.zenletra.fish.http.entity.resp.TaxResp
import com.zenletra.fish.http.entity.resp.WithdrawResp
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.base.Empty
import com.zenletra.network.exception.CommandException

import retrofit2.Call
import retrofit2.Response

class TransferActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until the first balance response arrives, so taps on the info row and the apply button
     * do nothing before then.
     */
    private var withdrawResp: WithdrawResp? = null

    companion object {
        /**
         * Compared with CommandException.errorCode in submitWithdraw to decide whether the failure
         * dialog gets an edit button.
         */
        val signErrorCode = "CE-013"

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TransferActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
        initViews()
        loadWithdrawInfo()
    }

    /**
     * Reloads when coming back from the info, record, sign or result screens, since onCreate runs
     * only once.
     */
    override fun onRestart() {
        super.onRestart()
        loadWithdrawInfo()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            v?.id == R.id.transfer_tv_record -> {
                TransferRecordActivity.start(this)
            }
            v?.id == R.id.transfer_ly_info -> {
                withdrawResp?.let {
                    // The flag is false only when info already exists and canEdit() is false.
                    // Missing info or an editable record both pass true.
                    TransferInfoActivity.start(this, !it.hasInfo() || it.canEdit())
                }
            }
            v?.id == R.id.transfer_tv_apply -> {
                // Sends the cached raw amount, the same value that is shown divided by 100, so it
                // may be stale if the balance changed since the last load.
                withdrawResp?.let { checkSign(it.withdrawableAmount) }
            }
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "提现"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.transfer_tv_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.transfer_ly_info).setOnClickListener(this)
        findViewById<TextView>(R.id.transfer_tv_apply).setOnClickListener(this)
    }

    private fun loadWithdrawInfo() {
        // Only onSuccess is overridden here. A null body leaves the screen and the cached response
        // unchanged.
        MemberCenterApi.service().queryWithdrawableAmount(Empty).enqueue(object : CommonCallback<WithdrawResp>(this) {
            override fun onSuccess(call: Call<WithdrawResp>?, response: Response<WithdrawResp>?) {
                response?.body()?.run {
                    showWithdrawInfo(this)
                }
            }
        })
    }

    private fun checkSign(amount: Long) {
        MemberCenterApi.service().checkSign(Empty).enqueue(object : CommonCallback<SignResp>(this) {
            override fun onSuccess(call: Call<SignResp>?, response: Response<SignResp>?) {
                response?.body()?.run {
                    if (isSign) {
                        fetchTax(amount)
                    } else {
                        // A missing sign URL becomes an empty string, which is passed on to
                        // H5Activity when the user confirms.
                        showSignDialog(signUrl ?: "")
                    }
                }
            }
        })
    }

    private fun fetchTax(amount: Long) {
        // The request is a single pair keyed "withDrawalNum" carrying the unscaled amount.
        MemberCenterApi.service().getTaxInfo(Pair("withDrawalNum", amount)).enqueue(object : CommonCallback<TaxResp>(this) {
            override fun onSuccess(call: Call<TaxResp>?, response: Response<TaxResp>?) {
                response?.body()?.run {
                    // A null taxInfo shows nothing at all. A present taxInfo without data shows
                    // its errorMsg or a fallback text.
                    taxInfo?.run {
                        if (info != null) {
                            showTaxDialog(info, amount)
                        } else {
                            ToastUtils.showText(this@TransferActivity, this.errorMsg ?: "获取税费信息错误")
                        }
                    }
                }
            }
        })
    }

    private fun submitWithdraw(amount: Long) {
        MemberCenterApi.service().applyWithdrawal(Pair("withDrawalNum", amount)).enqueue(object : CommonCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                // Reloading first lets the balance and the apply button's state update behind the
                // result screen.
                loadWithdrawInfo()
                TransferResultActivity.start(this@TransferActivity)
            }

            override fun onCommandError(exception: CommandException) {
                // A null or empty server message falls back to a generic server-error text.
                var message = exception.errorMsg
                if (message.isNullOrEmpty()) {
                    message = "服务端错误"
                }
                val dialog = WGDialog(this@TransferActivity)
                dialog.setMessage(message)
                // For this error code, offer to edit the withdrawal info
                if (signErrorCode == exception.errorCode) {
                    dialog.setLeftText("确定")
                    dialog.setRightText("去修改")
                    dialog.setButtonListener(WGDialog.Item.RIGHT, object : SwitchCallbacks.OnToggleListener {
                        override fun onToggle(id: Int, isLeft: Boolean) {
                            // Simulates a tap on the info row, reusing the onClick path, so it
                            // does nothing if withdrawResp is null.
                            findViewById<LinearLayout>(R.id.transfer_ly_info).performClick()
                        }
                    })
                } else {
                    dialog.setRightText("确定")
                }
                dialog.show()
            }
        })
    }

    private fun showWithdrawInfo(resp: WithdrawResp) {
        withdrawResp = resp

        // Divides by 100 before formatting, e.g. 12345 is formatted from 123.45.
        findViewById<TextView>(R.id.transfer_tv_amount).text = "" + PriceFormatter.getDefaultFormatter().format(resp.withdrawableAmount / 100f)
        findViewById<TextView>(R.id.transfer_tv_info).text = if (resp.hasInfo()) "" else "请补全信息"

        // Apply is enabled only when info is complete and the amount is positive; zero keeps it
        // disabled.
        findViewById<TextView>(R.id.transfer_tv_apply).isEnabled = resp.hasInfo() && resp.withdrawableAmount > 0
    }

    private fun showSignDialog(signUrl: String) {
        val dialog = WGDialog(this)
        dialog.setMessage("首次提现需要进行签约")
        dialog.setRightText("签约")
        dialog.setLeftText("取消")
        dialog.setButtonListener(WGDialog.Item.RIGHT, object : SwitchCallbacks.OnToggleListener {
            override fun onToggle(id: Int, isLeft: Boolean) {
                // After signing, returning here triggers onRestart and a balance reload, but the
                // user must tap apply again.
                H5Activity.open(this@TransferActivity, signUrl)
            }
        })
        dialog.show()
    }

    private fun showTaxDialog(info: TaxInfo.TaxData, amount: Long) {
        // The management fee is added only when manageFeeBearType is 1. For example, tax 3.5 with
        // fee 1.2 gives 4.7 for type 1, and 3.5 for any other type.
        val cost = info.currentTax + if (info.manageFeeBearType == 1) info.currentManageFee else 0.0
        val dialog = WGDialog(this)
        dialog.setMessage("本次提现需要扣除税费：${cost}元，实际提现金额为：${info.currentRealWage}元")
        dialog.setRightText("确定")
        dialog.setLeftText("取消")
        dialog.setButtonListener(WGDialog.Item.RIGHT, object : SwitchCallbacks.OnToggleListener {
            override fun onToggle(id: Int, isLeft: Boolean) {
                // Only the right button has a listener, so cancelling submits nothing.
                submitWithdraw(amount)
            }
        })
        dialog.show()
    }

}
