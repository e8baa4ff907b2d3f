/*
 * Collects an application made of a phone number and a free-text remark, and submits it through
 * MemberCenterApi.addPromotionRecord. initViews wires the apply button and keeps it enabled only
 * while the phone field holds text. Tapping the button calls submitApply, which reads both fields
 * at that moment. On a successful response the result screen opens and this screen finishes.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.widget.SimpleTextWatcher
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class VipApplyActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_apply)
        initViews()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left) {
            finish()
        } else if (view?.id == R.id.vip_tv_apply) {
            submitApply()
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "总监申请"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.vip_tv_apply).setOnClickListener(this)
        // The enabled state updates on every edit, so deleting the last digit of the phone
        // disables the button; this code sets no state before the first edit.
        findViewById<EditText>(R.id.vip_ed_phone).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.vip_tv_apply).isEnabled = s.isNotEmpty()
            }
        })
    }

    private fun submitApply() {
        val params = mutableMapOf<String, String>()
        // The remark is sent as typed, even when it is an empty string; only the phone field gates
        // the button.
        params["applyRemark"] = findViewById<EditText>(R.id.vip_ed_apply).text.toString()
        params["mobile"] = findViewById<EditText>(R.id.vip_ed_phone).text.toString()
        // Only onSuccess is overridden, so this class adds no handling of its own for a failed
        // call, and the form stays open.
        MemberCenterApi.api().addPromotionRecord(params).enqueue(object : CommonCallback<Empty>(this@VipApplyActivity) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                VipApplyResultActivity.start(this@VipApplyActivity)
                // Finishing after starting the result screen means Back from the result screen
                // does not return to the filled-in form.
                finish()
            }
        })
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VipApplyActivity::class.java))
        }
    }

}
