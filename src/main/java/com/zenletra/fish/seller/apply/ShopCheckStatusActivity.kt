/*
 * Has no layout of its own: it chains two server checks, forwards the seller to the matching
 * screen, then closes itself. First it asks whether identity info exists. If not, it offers a
 * dialog that leads to ID-card OCR; if so, it requests the shop's verification status and opens
 * the verify screen, the agreement screen or nothing. The flags vipStarted and dialogShown are
 * shared with the first request's onFinish, which uses them to tell whether the second request or
 * the dialog now controls the screen. That way it does not hide the second request's loading view
 * or close the activity under an open dialog.
 */
package com.zenletra.fish.seller.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.verify.WGIdCardOcrActivity
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * 查询用代商的状态并跳转
 */
class ShopCheckStatusActivity : BaseActivity() {

    /**
     * Set when the shop query starts; the first request's onFinish then leaves the loading view
     * and the activity to the second request's onFinish.
     */
    private var vipStarted = false
    /**
     * Set just before the dialog is shown, so the first request's onFinish keeps the activity open
     * for the user's choice; the dialog's buttons finish it afterwards.
     */
    private var dialogShown = false

    companion object Launcher {

        fun start(activity: Activity) {
            val intent = Intent(activity, ShopCheckStatusActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading shows at once because this screen has no content; loadVipInfo calls showLoading
        // again for the second request.
        showLoading()
        ApiClient4.newInstance().getVerifyInfo(Empty)
            .enqueue(object : ApiCallback<SellerResp.Verify>(this) {
                override fun onResponse(
                    call: Call<SellerResp.Verify?>,
                    response: Response<SellerResp.Verify?>?
                ) {
                    // With no response, no dialog or next screen is shown; onFinish hides the
                    // loading view and closes this screen.
                    if (response == null) {
                        return
                    }
                    response.body()?.run {
                        verify?.run {
                            // true goes straight on to the shop query; false asks the user first.
                            if (hasIdentityInfo) {
                                // Set before loadVipInfo so the flag is already in place when this
                                // callback's onFinish runs.
                                this@ShopCheckStatusActivity.vipStarted = true
                                loadVipInfo()
                            } else {
                                // The right button (去认证) opens ID-card OCR and closes this screen;
                                // the left button (取消) only closes it.
                                WGDialog(this@ShopCheckStatusActivity).run {
                                    setContent("您尚未进行实名认证")
                                    setLeftText("取消")
                                    setRightText("去认证")
                                    setOnItemClickListener(WGDialog.Item.RIGHT,
                                        object : DialogListener.OnItemClickListener {
                                            override fun onItemClick(index: Int, checked: Boolean) {
                                                WGIdCardOcrActivity.start(
                                                    this@ShopCheckStatusActivity)
                                                this@ShopCheckStatusActivity.finish()
                                            }
                                        })
                                    setOnItemClickListener(WGDialog.Item.LEFT,
                                        object : DialogListener.OnItemClickListener {
                                            override fun onItemClick(index: Int, checked: Boolean) {
                                                this@ShopCheckStatusActivity.finish()
                                            }
                                        })
                                    // Set before showDialog so that onFinish hides the loading
                                    // view but does not finish the activity behind the dialog.
                                    this@ShopCheckStatusActivity.dialogShown = true
                                    showDialog()
                                }
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Three outcomes: once the shop query has started, nothing happens here; with
                    // the dialog shown, only the loading view is hidden. Otherwise, including a
                    // null body or verify, the loading view is hidden and the screen closes.
                    if (!this@ShopCheckStatusActivity.vipStarted) {
                        hideLoading()
                        if (!this@ShopCheckStatusActivity.dialogShown) {
                            this@ShopCheckStatusActivity.finish()
                        }
                    }
                }
            })
    }

    /**
     * Shows the loading view for the shop query; the first request's onFinish leaves it shown
     * once this query has started.
     */
    fun loadVipInfo() {
        showLoading()
        ApiClient4.newInstance().vipInfo(Empty)
            .enqueue(object : ApiCallback<SellerResp.VipInfo>(this) {
                override fun onResponse(
                    call: Call<SellerResp.VipInfo?>,
                    response: Response<SellerResp.VipInfo?>?
                ) {
                    if (response == null) {
                        return
                    }
                    response.body()?.run {
                        // -1 and "" stay as they are when the list is null or empty, which falls
                        // to the final else and opens the agreement.
                        var status = -1
                        var reason = ""
                        if (!shopList.isNullOrEmpty()) {
                            // Only the first shop in the list is checked.
                            status = shopList!![0].verifyStatus
                            reason = shopList!![0].refuseReason ?: ""
                        }

                        if (status == SellerResp.VerifyStatus.WATTING.status) {
                            ShopVerifyActivity.start(this@ShopCheckStatusActivity,
                                status)
                        } else if (status == SellerResp.VerifyStatus.FAIL.status) {
                            // A failed status with an empty or null refuse reason opens nothing;
                            // onFinish still closes this screen.
                            if (reason.isNotEmpty()) {
                                ShopVerifyActivity.start(this@ShopCheckStatusActivity,
                                    status, reason)
                            }
                        } else if (status ==
                                SellerResp.VerifyStatus.PAY.status) {
                            ShopVerifyActivity.start(this@ShopCheckStatusActivity,
                                status)
                        } else if (status ==
                                SellerResp.VerifyStatus.SUCCESS.status) {
                        } else {
                            // A success status opens nothing. Any other status, including the -1
                            // default, starts the application at the agreement screen.
                            ShopAgreementActivity.start(this@ShopCheckStatusActivity)
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                    // Closes this screen after the shop query finishes, so it does not stay in the
                    // back stack behind the screen it opened.
                    this@ShopCheckStatusActivity.finish()
                }
            })
    }
}
