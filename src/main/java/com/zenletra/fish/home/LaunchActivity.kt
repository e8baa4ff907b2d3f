/*
 * Splash screen that starts a token login and a config fetch, then after a delay decides where to
 * go next. loadConfig copies the server's baseInfo into AppGlobals.accessor, including the
 * maintenance flag and the announcement text that routeNext reads. routeNext either shows a
 * non-cancelable announcement dialog while the service is maintaining, logs out a logged-in
 * account that lacks a mobile number or an inviter before opening HomeActivity, or opens
 * HomeActivity directly; both HomeActivity paths forward the launch intent's data URI. The back
 * key does nothing here, and pending handler messages are dropped in onDestroy.
 */
package com.zenletra.fish.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.AppInitApi
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.ConfigResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.AccountManager.LoginListener
import retrofit2.Call
import retrofit2.Response

class LaunchActivity : BaseActivity() {

    private val splashMessageId = BaseActivity.nextMessageId()
    private val tagsMessageId = BaseActivity.nextMessageId()
    /**
     * onActivityResult runs routeNext again only when this request code comes back with RESULT_OK.
     */
    private val homeRequestCode = BaseActivity.nextRequestCode()

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        // The handler dispatches on these ids: the splash id runs routeNext, and the tags id casts
        // msg.obj to a List<String> for applyTags.
        override fun handleMessage(msg: Message) {
            if (msg.what == splashMessageId) {
                routeNext()
            } else if (msg.what == tagsMessageId) {
                @Suppress("UNCHECKED_CAST")
                applyTags(msg.obj as List<String>)
            }
        }
    }

    /**
     * Any toggle on the dialog's right button marks the announcement read; the index and checked
     * values are ignored.
     */
    private class AnnouncementDialogListener : SwitchCallbacks.OnToggleListener {
        override fun onToggle(index: Int, checked: Boolean) {
            AppGlobals.accessor.markAnnouncementRead()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_launch)

        // Login and config requests run in parallel with the timer. If config has not arrived
        // within three seconds, routeNext uses whatever isMaintaining already held.
        AccountManager.loginWithToken()
        loadConfig()
        // Leave the splash screen after three seconds
        handler.sendEmptyMessageDelayed(splashMessageId, 3000)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removing both messages keeps a pending delayed routeNext from running after the activity
        // is destroyed, for example when it is closed within the three seconds.
        handler.removeMessages(splashMessageId)
        handler.removeMessages(tagsMessageId)
    }

    override fun onActivityResult(responseCode: Int, code: Int, data: Intent?) {
        if (code == Activity.RESULT_OK && responseCode == homeRequestCode) {
            routeNext()
        }
    }

    private fun loadConfig() {
        val call = AppInitApi.holder.get().initConfig(Pair("appType", 20))
        call.enqueue(object : CommonCallback<ConfigResp>(this) {
            override fun onSuccess(call: Call<ConfigResp>?, response: Response<ConfigResp>?) {
                // A missing body or baseInfo skips every setter, so values already stored in
                // AppGlobals stay as they were.
                response?.body()?.baseInfo?.let { config ->
                    AppGlobals.accessor.setSessionTimeout(config.expireDate * 1000L)
                    AppGlobals.accessor.setSignKey(config.signKey)
                    AppGlobals.accessor.setImageBaseUrl(config.flagPrefix)
                    // cdnHost is split on commas, so "a,b" becomes two hosts; an empty string
                    // leaves the previously stored hosts in place.
                    if (config.cdnHost.isNotEmpty()) {
                        AppGlobals.accessor.setCdnHosts(config.cdnHost.split(","))
                    }
                    AppGlobals.accessor.setMaintaining(config.maintainStatus)
                    AppGlobals.accessor.setAnnouncement(config.announcement)
                    AppGlobals.accessor.setInviterUrl(config.inviterUrl)
                    AppGlobals.accessor.setShopUrl(config.shopUrl)
                }
            }
        })
    }

    private fun routeNext() {
        // Maintenance takes priority over every other route: no navigation happens, and the
        // activity stays under the dialog because back is swallowed.
        if (AppGlobals.accessor.isMaintaining) {
            // Show the announcement instead of continuing
            val dialog = WGDialog(this)

            dialog.setTitle("公告")
            dialog.setMessage(AppGlobals.accessor.announcement ?: "")
            dialog.setRightText("确定")
            dialog.setCancelable(false)
            dialog.setButtonListener(WGDialog.Item.RIGHT, AnnouncementDialogListener())

            dialog.show()
        } else if (AccountManager.isLoggedIn() && (!AccountManager.hasMobile() || !AccountManager.hasInviter())) {
            AccountManager.logout(object : LoginListener {
                override fun onComplete() {}
                override fun onFailure(code: String, message: String) {}
                override fun onSuccess(message: String) {
                    // intent.data is the URI given to start(), so a deep link passes through the
                    // splash screen to HomeActivity.
                    HomeActivity.startWithUri(this@LaunchActivity, intent.data)
                    finish()
                }
            })
        } else {
            HomeActivity.startWithUri(this, intent.data)
            finish()
        }
    }

    private fun applyTags(tags: List<String>) {
    }

    /**
     * Back is swallowed, so the splash can only be left through routeNext.
     */
    override fun onBackPressed() {
    }

    companion object {
        /**
         * The URI is attached as intent data, which routeNext later forwards to HomeActivity.
         */
        fun start(context: Context, uri: Uri) {
            context.startActivity(Intent(context, LaunchActivity::class.java).setData(uri))
        }
    }
}
