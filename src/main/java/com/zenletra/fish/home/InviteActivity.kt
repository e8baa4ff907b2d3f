/*
 * Lets the user enter an inviter's invite code, previews the matching member while typing, and
 * submits the code to bind it to the account. onCreate reads whether an inviter already exists,
 * and that flag decides whether the back arrow is shown and whether leaving by the back key logs
 * the user out. Each non-empty edit calls getMemberById and fills the avatar, name and ID views
 * from the reply. Submitting calls updateFrdInviteId; when a member comes back, it replaces the
 * stored account and the screen finishes with RESULT_OK for the caller that started it for a
 * result.
 */
package com.zenletra.fish.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.widget.SimpleTextWatcher
import com.zenletra.network.exception.CommandException
import retrofit2.Call
import retrofit2.Response

class InviteActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in onCreate from AccountManager.hasInviter(); true means the account already had an
     * inviter on arrival, so the back arrow works and backing out keeps the session.
     */
    private var invited = false
    private val messageId = BaseActivity.nextMessageId()
    private var requesting: Boolean = false

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The handler reacts only to messages whose what equals this screen's messageId; any
            // other message is ignored.
            if (msg.what == messageId) {
                requesting = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_invite)

        invited = AccountManager.hasInviter()

        initViews()
    }

    /**
     * Without an inviter, the back key logs the user out before leaving, so an account that
     * skipped this step does not stay logged in.
     */
    override fun onBackPressed() {
        if (invited) {
            super.onBackPressed()
        } else {
            AccountManager.logout()
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left) {
            finish()
        } else if (view?.id == R.id.login_tv_invite) {
            submitInviteCode()
        }
    }

    private fun initViews() {
        val statusView = findViewById<ImageView>(R.id.navigation_iv_line)
        statusView.alpha = 0f

        // Only an account that already has an inviter gets the adjusted navigation bar and a
        // clickable back arrow; otherwise the arrow is hidden, leaving submit or the system back
        // key as the ways out.
        if (invited) {
            adjustTitle(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))

            findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        } else {
            findViewById<ImageView>(R.id.navigation_iv_left).visibility = View.GONE
        }

        (findViewById<TextView>(R.id.login_tv_invite)).setOnClickListener(this)

        (findViewById<EditText>(R.id.login_ed_invite)).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val submitView = findViewById<TextView>(R.id.login_tv_invite)
                // Submit stays disabled while the field is empty; every non-empty change starts a
                // new lookup, so typing "123" one character at a time sends three requests.
                submitView.isEnabled = editable.isNotEmpty()
                if (editable.isNotEmpty()) {
                    loadInviteeInfo()
                }
            }
        })
        // The watcher is registered first, so prefilling the current inviter's code here also
        // triggers a preview lookup.
        AccountManager.getAccount().inviter?.let { inviter ->
            (findViewById<EditText>(R.id.login_ed_invite)).setText(inviter.inviteCode)
        }
    }

    /**
     * 提交邀请码
     */
    private fun submitInviteCode() {
        // Sends the field text as frdInviteId; a null member in the reply means no such inviter,
        // and the stored account is left untouched.
        val call = MemberApi.holder.get().updateFrdInviteId(Pair("frdInviteId", findViewById<EditText>(R.id.login_ed_invite).text.toString()))
        call.enqueue(object : CommonCallback<LoginResp>(this) {
            override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                val value = response?.body()?.member
                if (value == null) {
                    ToastUtils.showText(this@InviteActivity, "邀请人不存在")
                } else {
                    // When the returned member has no token, the current session token is copied
                    // over so replaceAccount does not store an account without one.
                    if (value.token.isNullOrEmpty()) {
                        value.token = AccountManager.getAccount().token
                    }
                    AccountManager.replaceAccount(value)
                    // LoginActivity checks for RESULT_OK in onActivityResult before it re-runs its
                    // account checks.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    private fun loadInviteeInfo() {
        // The typed text is sent as memberId, while the preview shows the returned inviteCode,
        // which may differ from the typed text.
        val call = MemberApi.holder.get().getMemberById(Pair("memberId", findViewById<EditText>(R.id.login_ed_invite).text.toString()))
        call.enqueue(object : CommonCallback<LoginResp>(this) {
            override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                val value = response?.body()?.member
                if (value == null) {
                    // With no matching member, the preview falls back to the default avatar, an
                    // empty name and a bare ID label.
                    findViewById<ImageView>(R.id.invite_iv_avatar).setImageResource(R.drawable.ic_avatar_default)
                    findViewById<TextView>(R.id.invite_tv_name).text = ""
                    findViewById<TextView>(R.id.invite_tv_id).text = "ID："
                } else {
                    // The avatar URL gets ImageUrls.suffix200 appended and is drawn with a circle
                    // crop.
                    ImageLoader.loadUrlWithOptions(this@InviteActivity, ImageUrls.appendSuffix(value.avatar, ImageUrls.suffix200), findViewById<ImageView>(R.id.invite_iv_avatar), RequestOptions().circleCrop())
                    findViewById<TextView>(R.id.invite_tv_name).text = value.nickName
                    findViewById<TextView>(R.id.invite_tv_id).text = "ID：" + value.inviteCode
                }
            }

            // Lookup errors are ignored while the code is being typed
            override fun onCommandError(t: CommandException) {
            }
        })
    }

    companion object {
        /**
         * startActivityForResult lets the caller receive RESULT_OK after a successful submit.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, InviteActivity::class.java), requestCode)
        }

        /** start under another name; the screen has no skip, so skippable changes nothing. */
        fun startForResult(activity: Activity, requestCode: Int, skippable: Boolean) = start(activity, requestCode)
    }

}
