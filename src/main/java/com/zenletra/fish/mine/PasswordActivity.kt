/*
 * Collects a six-digit payment password twice on a custom keyboard and submits it together with
 * the SMS code that PasswordCodeActivity hands in through start. The keyboard's change listener
 * stores the first full entry as password and clears the field after a short delay. It stores the
 * second full entry as confirmPassword and enables the button. onClick then runs validatePasswords
 * before submitPassword sends the mobile number, the code and both entries to the server.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_password.*
import retrofit2.Call
import retrofit2.Response

class PasswordActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Extra key under which start stores the verification code and onCreate reads it back.
         */
        private val KEY_CODE = "code"

        fun start(activity: Activity, code: String) {
            val intent = Intent(activity, PasswordActivity::class.java)
            intent.putExtra(KEY_CODE, code)
            activity.startActivity(intent)
        }
    }

    /**
     * Switches the keyboard listener from capturing the password to capturing the confirmation;
     * the code shown only ever sets it to true.
     */
    private var firstInputDone = false
    private var password = ""
    private var confirmPassword = ""
    private var code = ""
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        code = intent.getStringExtra(KEY_CODE)
        initViews()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            v?.id == R.id.password_tv_btn -> {
                if (validatePasswords()) {
                    submitPassword()
                }
            }
        }
    }

    private fun initViews() {

        setupNavigation(navigation, navigation_rl)

        navigation_title.text = "设置支付密码"
        navigation_iv_left.setOnClickListener(this)
        password_tv_btn.setOnClickListener(this)

        // first full input is the password, the second one its confirmation
        password_keyboard.setOnChangeListener {
            password_ed.setInput(it)
            // Any entry shorter than six characters disables the button, so a shortened
            // confirmation must be completed again before it can be submitted.
            if (it.length >= 6) {
                if (!firstInputDone) {
                    firstInputDone = true
                    password = it
                    // The 200 ms delay leaves the sixth digit visible before the keyboard and
                    // field are cleared and the prompt switches to the wg_password_again text.
                    handler.postDelayed({
                        password_keyboard.clearInput()
                        password_ed.setInput("")
                        password_tv_desc.setText(R.string.wg_password_again)
                    }, 200)
                } else {
                    confirmPassword = it
                    password_tv_btn.isEnabled = true
                }
            } else {
                password_tv_btn.isEnabled = false
            }
        }
    }

    private fun validatePasswords(): Boolean {
        // Both entries must be exactly six characters long and equal; each failed check shows its
        // own toast and stops the submit.
        if (password.isEmpty() || password.length != 6) {
            ToastHelper.show(this, "请正确输入密码")
            return false
        }

        if (confirmPassword.isEmpty() || confirmPassword.length != 6) {
            ToastHelper.show(this, "请正确输入密码")
            return false
        }

        if (password != confirmPassword) {
            ToastHelper.show(this, "两次输入的密码不一致")
            return false
        }
        return true
    }

    private fun submitPassword() {
        val params = mutableMapOf<String, String>()
        // A missing mobile number is sent as an empty string.
        params["mobile"] = UserSession.getAccount().mobile ?: ""
        params["code"] = code
        params["password"] = password
        params["confirm"] = confirmPassword
        ApiClient.api().setPayPassword(params).enqueue(object : ApiCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                // Success requires a non-null body; otherwise the screen stays open.
                if (response?.body() != null) {
                    ToastHelper.show(this@PasswordActivity, "设置支付密码成功")
                    finish()
                }
            }
        })
    }
}
