/*
 * Collects a real name and an ID-card number, checks them on the device, and posts them with
 * submitIdentity. The flow runs onClick, then submit, then the ApiCallback: loading is shown
 * before the request and hidden in onFinish. On success the screen shows a toast, sets RESULT_OK
 * and closes, so a caller that used launch gets a result and one that used start does not.
 */
package com.zenletra.fish.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import retrofit2.Call
import retrofit2.Response

/**
 * 实名认证: real name and ID-card number, sent to the server, which then reports the member as
 * verified (SellerResp.VerifyInfo.hasIdentityInfo). Closes once accepted.
 */
class WGIdCardOcrActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Opens the screen without waiting for a result.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, WGIdCardOcrActivity::class.java))
        }

        /**
         * The caller gets RESULT_OK under BaseActivity.verifyRequestCode() once the server accepts
         * the name and number.
         */
        fun launch(activity: Activity) =
                activity.startActivityForResult(Intent(activity, WGIdCardOcrActivity::class.java), BaseActivity.verifyRequestCode())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_card_ocr)
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "实名认证"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.ocr_tv_submit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.ocr_tv_submit -> submit()
        }
    }

    private fun submit() {
        val name = findViewById<EditText>(R.id.ocr_ed_name).text.toString().trim()
        val idCard = findViewById<EditText>(R.id.ocr_ed_id_card).text.toString().trim()
        if (name.isEmpty()) {
            ToastHelper.show(this, "请输入真实姓名")
            return
        }
        // Only the length is checked, so any 18 characters pass, such as 17 digits followed by X.
        if (idCard.length != 18) {
            ToastHelper.show(this, "请输入18位身份证号")
            return
        }
        hideKeyboard(findViewById(R.id.ocr_ed_id_card))
        showLoading()
        // These map keys are the field names the request sends, so renaming them changes what the
        // server receives.
        ApiClient4.api().submitIdentity(mapOf("realName" to name, "idCardNo" to idCard))
                .enqueue(object : ApiCallback<SellerResp.Verify>(this) {
                    override fun onSuccess(call: Call<SellerResp.Verify>?, response: Response<SellerResp.Verify>?) {
                        ToastHelper.show(this@WGIdCardOcrActivity, "认证成功")
                        // The result has to be set before finish for the caller's onActivityResult
                        // to receive it.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // super.onFinish keeps the base callback's own handling, and hideLoading
                    // closes the loading opened by showLoading above.
                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })
    }
}
