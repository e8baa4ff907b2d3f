/*
 * Edits one text value of the stored account, either the nickname or the WeiXin value. The choice
 * comes from the mode integer that start puts under UriRouter.getTypeKey(). setupViews applies the
 * title, save rule and prefilled text for that mode, and onClick sends the edited text to the
 * matching update method. Both update methods post the user id plus one field to updateMember. On
 * success they keep the old token if none came back, replace the stored account and close the
 * screen.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View

import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.fish.widget.SimpleTextWatcher

import kotlinx.android.synthetic.main.activity_nickname.*

import retrofit2.Call
import retrofit2.Response

class NameActivity : BaseActivity(), View.OnClickListener {

    companion object {

        fun start(activity: Activity, mode: Int) {
            val intent = Intent(activity, NameActivity::class.java)
            intent.putExtra(UriRouter.getTypeKey(), mode)
            activity.startActivity(intent)
        }

    }

    /**
     * Read from the intent with 1 as the default. Any other value than 1 or 2 gets the nickname
     * title and prefill, but save then does nothing.
     */
    private var mode = 1 // 1nick, 2wx

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nickname)
        mode = intent.getIntExtra(UriRouter.getTypeKey(), 1)
        setupViews()
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.navigation_iv_left -> finish()
            view?.id == R.id.item_tv_save -> {
                val name = item_ed_nickname.editableText.toString()
                when (mode) {
                    1 -> updateNickname(name)
                    2 -> updateWeiXin(name)
                }
            }
        }
    }

    private fun setupViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = if (mode == 2) "\u5fae\u4fe1\u53f7" else "\u4fee\u6539\u6635\u79f0"
        navigation_iv_left.setOnClickListener(this)
        item_tv_save.setOnClickListener(this)
        // This watcher is registered before the setText calls below, so the prefilled text passes
        // through it and sets save's initial enabled state.
        item_ed_nickname.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                when (mode) {
                    // Nicknames must have 2 to 16 characters. "ab" enables save, while "a" or a
                    // 17-character name disables it.
                    1 -> item_tv_save.isEnabled = s.length in 2..16
                    2 -> item_tv_save.isEnabled = s.isNotEmpty()
                }
            }
        })
        if (mode == 2) {
            val wx = AccountManager.getAccount().weiXin
            item_ed_nickname.setText(wx)
            item_tv_tips.visibility = View.INVISIBLE
            item_ed_nickname.hint = "\u65b9\u4fbf\u63a8\u8350\u4eba\u6216\u8005\u7c89\u4e1d\u4e0e\u60a8\u8054\u7cfb"
        } else {
            item_ed_nickname.setText(AccountManager.getAccount().nickName)
            item_tv_tips.visibility = View.VISIBLE
        }
    }

    private fun updateNickname(name: String) {
        val args = mutableMapOf<String, Any>()
        args["udid"] = AccountManager.getAccount().userId
        args["nickName"] = name
        MemberApi.holder.service().updateMember(args)
                .enqueue(object : CommonCallback<LoginResp>(this) {
                    override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                        val member = response?.body()?.member ?: return
                        ToastUtils.showText(this@NameActivity, "\u4fee\u6539\u6210\u529f")
                        // Keeps the current token when the returned member lacks one, so the
                        // member handed to replaceAccount still carries the token already held.
                        if (member.token.isNullOrEmpty()) {
                            member.token = AccountManager.getAccount().token
                        }
                        AccountManager.replaceAccount(member)
                        // The screen closes only after a member arrives. A missing body returns
                        // early and leaves the screen open.
                        finish()
                    }
                })
    }

    /**
     * Same flow as updateNickname but with the weiXin key. The only rule on the text is the
     * non-empty check in the watcher.
     */
    private fun updateWeiXin(name: String) {
        val args = mutableMapOf<String, Any>()
        args["udid"] = AccountManager.getAccount().userId
        args["weiXin"] = name
        MemberApi.holder.service().updateMember(args)
                .enqueue(object : CommonCallback<LoginResp>(this) {
                    override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                        val member = response?.body()?.member ?: return
                        ToastUtils.showText(this@NameActivity, "\u4fee\u6539\u6210\u529f")
                        if (member.token.isNullOrEmpty()) {
                            member.token = AccountManager.getAccount().token
                        }
                        AccountManager.replaceAccount(member)
                        finish()
                    }
                })
    }

}
