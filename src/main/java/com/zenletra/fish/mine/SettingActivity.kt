package com.zenletra.fish.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.fish.AppPrefs
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.AboutActivity
import com.zenletra.fish.home.LoginActivity
import kotlinx.android.synthetic.main.activity_setting.*
import java.text.DecimalFormat

class SettingActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    /**
     * The stored notification setting and the switch both come from this field.
     */
    private var cacheSize = 0L
    private var switchChecked = true
    /**
     * Always two decimals, so 0 formats as "0.00", the same text set after clearing.
     */
    private val sizeFormat = DecimalFormat("0.00")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initViews()
        loadSettings()
    }


    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.setting_switch) {
            // The field is flipped and pushed to the switch, so the field, not the widget's own
            // state, is what gets saved.
            switchChecked = !switchChecked
            setting_switch.setChecked(switchChecked)
            AppPrefs.putBoolean(AppPrefs.notifyKey, switchChecked)
        } else if (v?.id == R.id.setting_tv_account) {
            AccountActivity.start(this)
        } else if (v?.id == R.id.setting_tv_address) {
            AddressListActivity.launcher.start(
                this,
                0,
                AddressListActivity.launcher.readViewMode()
            )
        } else if (v?.id == R.id.setting_tv_auth) {
            AuthListActivity.LAUNCHER.start(
                this,
                AuthListActivity.LAUNCHER.readPickMode()
            )
        } else if (v?.id == R.id.setting_ly_cache) {
            // Skipped when the size read on load was 0, or after a clear in this screen set it to
            // 0, so repeated taps start no new thread.
            if (cacheSize > 0) {
                // Clearing the disk cache has to run off the main thread
                object : Thread() {
                    override fun run() {
                        Glide.get(AppGlobals.accessor.appContext).clearDiskCache()
                        // Views and cacheSize are only touched on the main thread, so the result
                        // is posted back.
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                cacheSize = 0
                                setting_tv_cache.text = "0.00 MB"
                            }
                        })
                    }
                }.start()
            }
        } else if (v?.id == R.id.setting_tv_about) {
            AboutActivity.start(this)
        } else if (v?.id == R.id.setting_tv_logout) {
            WGActionSheet(this)
                .setButtons(
                    arrayOf("退出登录"),
                    object : SwitchCallbacks.OnToggleListener {
                        override fun onToggle(index: Int, checked: Boolean) {
                            // index and checked are ignored; the sheet's single button always logs
                            // out.
                            requestLogout()
                        }
                    },
                    "确认退出登录",
                    WGActionSheet.Type.Warning
                )
                .show()
        }
    }

    private fun initViews() {
        adjustTitle(
            navigation,
            navigation_rl
        )
        navigation_title.text = "设置"
        navigation_iv_left.setOnClickListener(this)
        setting_switch.setOnClickListener(this)
        setting_tv_account.setOnClickListener(this)
        setting_tv_address.setOnClickListener(this)
        setting_tv_auth.setOnClickListener(this)
        setting_ly_cache.setOnClickListener(this)
        setting_tv_about.setOnClickListener(this)
        setting_tv_logout.setOnClickListener(this)
    }

    private fun loadSettings() {
        // Defaults to on when nothing has been stored yet.
        switchChecked = AppPrefs.getBoolean(AppPrefs.notifyKey, true)
        setting_switch.setChecked(switchChecked)

        cacheSize = ImageLoader.getDiskCacheSize(this)
        // Treats cacheSize as bytes: 5242880 / 1024 / 1024 gives "5.00 MB".
        setting_tv_cache.text = "${sizeFormat.format(cacheSize.toDouble() / 1024 / 1024)} MB"
    }

    private fun requestLogout() {
        // Success and failure both redirect, so the user leaves this screen whatever the server
        // answers.
        AccountManager.logout(object : AccountManager.LoginListener {
            override fun onSuccess(msg: String) {
                redirectToLogin()
            }

            override fun onFailure(error: String, msg: String) {
                redirectToLogin()
            }

            override fun onComplete() {

            }
        })
    }

    private fun redirectToLogin() {
        // Runs before LoginActivity.start, so the login screen opened next is not caught by
        // finishAll.
        WGBaseActivity.finishAll()
        LoginActivity.start(this)
    }
}
