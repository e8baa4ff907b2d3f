/*
 * Shows the signed-in account and changes its avatar. onClick routes the rows; the avatar row
 * passes a permission check before showChoose opens the picker with pickRequestCode.
 * onActivityResult sends the picked file to a square UCrop, and its result to uploadAvatar.
 * UploadCallback hands the returned path to saveAvatar, whose reply replaces the stored account
 * and redraws the page. A single loading dialog spans both the upload and the save.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.yalantis.ucrop.UCrop
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.AppInitApi
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CompatUtils
import com.zenletra.fish.ImageStorage
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.fish.util.GlideImageLoader
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.MultipartUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import permissions.dispatcher.PermissionRequest
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * 账户信息: the avatar (camera or album, cropped square, uploaded, saved to the member) and the rows
 * leading to the nickname, WeChat id, phone, inviter and pay password screens.
 */
class AccountActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AccountActivity::class.java))
        }
    }

    /**
     * Saved and restored across re-creation, so the code the picker was started with is the one
     * onActivityResult compares.
     */
    private var pickRequestCode = generateRequestCode()
    /**
     * Holds the picked file between the picker result and the crop result, and is the source for
     * the crop's output name.
     */
    private var picturePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            pickRequestCode = savedInstanceState.getInt("pickRequestCode", pickRequestCode)
        }
        setContentView(R.layout.activity_account)
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "账户信息"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        // All six rows share the activity as their click listener and are told apart in onClick.
        for (id in arrayOf(R.id.account_ly_avatar, R.id.account_ly_name, R.id.account_ly_wx, R.id.account_ly_phone,
                R.id.account_ly_inviter, R.id.account_ly_password)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pickRequestCode", pickRequestCode)
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every return, so a change made on a row's screen shows here.
        showAccount()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.account_ly_avatar -> showChooseWithPermissionCheck()
            // One screen serves both rows; the second argument, 1 for the nickname and 2 for the
            // WeChat id, tells them apart.
            R.id.account_ly_name -> NameActivity.start(this, 1)
            R.id.account_ly_wx -> NameActivity.start(this, 2)
            R.id.account_ly_phone -> PhoneActivity.start(this)
            R.id.account_ly_inviter -> startActivity(Intent(this, InviterActivity::class.java))
            R.id.account_ly_password -> startActivity(Intent(this, PasswordCodeActivity::class.java))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the code and the results on to the two-argument form.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or crop ends here for both request codes.
        if (resultCode != RESULT_OK) return
        if (requestCode == pickRequestCode) {
            // maxSelectable(1) in showChoose makes the first path the only one; no path means
            // nothing further happens.
            val path = Matisse.obtainPathResult(data)?.firstOrNull() ?: return
            picturePath = path
            val options = UCrop.Options().apply {
                setToolbarColor(CompatUtils.getColorCompat(this@AccountActivity, R.color.wg_color_bg_black))
                setStatusBarColor(CompatUtils.getColorCompat(this@AccountActivity, R.color.wg_color_bg_black))
                setActiveWidgetColor(CompatUtils.getColorCompat(this@AccountActivity, R.color.wg_color_red))
            }
            // The output file comes from the picked path, so the same getPicturesFileFromPath call
            // can find it again when the crop result arrives.
            UCrop.of(Uri.fromFile(File(path)), Uri.fromFile(ImageStorage.getPicturesFileFromPath(this, path)))
                    .withOptions(options)
                    .withAspectRatio(1f, 1f)
                    .start(this)
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The cropped file, or the picked one when the crop wrote nothing.
            val cropped = ImageStorage.getPicturesFileFromPath(this, picturePath ?: "")
            // The cropped file is used if it exists; otherwise the picked file is used, and with
            // no picked path nothing is uploaded.
            uploadAvatar(if (cropped.exists()) cropped.absolutePath else picturePath ?: return)
        }
    }

    /** Offers the album, with the camera, for a new avatar. */
    fun showChoose() {
        // capture(true) adds a camera entry that saves through the named file provider. The result
        // arrives with pickRequestCode.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .maxSelectable(1)
                .imageEngine(GlideImageLoader())
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish)
                .forResult(pickRequestCode)
    }

    /**
     * Explains the need before asking. Cancel drops the request, and confirm goes on to the system
     * prompt.
     */
    fun showRationale(request: PermissionRequest) {
        val dialog = WGDialog(this)
        dialog.setMessage("更换头像需要使用相机和存储权限")
        dialog.setLeftText("取消")
        dialog.setRightText("确定")
        dialog.setButtonListener(WGDialog.Item.LEFT, SwitchCallbacks.OnToggleListener { _, _ -> request.cancel() })
        dialog.setButtonListener(WGDialog.Item.RIGHT, SwitchCallbacks.OnToggleListener { _, _ -> request.proceed() })
        dialog.show()
    }

    /**
     * Only this message points to system settings, since the system prompt will no longer appear.
     */
    fun showNeverAskAgain() {
        ToastUtils.showText(this, "无法获取拍照以及相册权限, 请去系统设置中修改")
    }

    fun showPermissionDenied() {
        ToastUtils.showText(this, "无法获取拍照以及相册权限")
    }

    private fun showAccount() {
        val account = AccountManager.getAccount()
        // Asks for the 200-suffixed image URL and draws it cropped to a circle.
        ImageLoader.loadUrlWithOptions(this, ImageUrls.appendSuffix(account.avatar, ImageUrls.suffix200),
                findViewById(R.id.account_iv_avatar), RequestOptions().circleCrop())
        findViewById<TextView>(R.id.account_tv_name).text = account.nickName
        findViewById<TextView>(R.id.account_tv_id).text = account.inviteCode
        findViewById<TextView>(R.id.account_tv_wx).text = account.weiXin
        findViewById<TextView>(R.id.account_tv_phone).text = account.mobile
        // An account with no inviter shows "暂无".
        findViewById<TextView>(R.id.account_tv_inviter).text = account.inviter?.nickName ?: "暂无"
    }

    private fun uploadAvatar(path: String) {
        // The dialog stays up until UploadCallback or the save hides it.
        showLoading("正在上传头像")
        AppInitApi.getApi().uploadPic(MultipartUtil.createImagePart(path)).enqueue(UploadCallback(this))
    }

    private fun saveAvatar(url: String) {
        val args = mutableMapOf<String, Any>()
        // The member to update is named by its userId under the key "udid".
        args["udid"] = AccountManager.getAccount().userId
        args["avatar"] = url
        MemberApi.getApi().updateMember(args).enqueue(object : CommonCallback<LoginResp>(this) {
            override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                val member = response?.body()?.member ?: return
                // The reply may carry no token; the session's one is kept.
                if (member.token.isNullOrEmpty()) {
                    member.token = AccountManager.getAccount().token
                }
                // The stored account is replaced before showAccount reads it, so the page shows
                // the saved data.
                AccountManager.replaceAccount(member)
                ToastUtils.showText(this@AccountActivity, "修改成功")
                showAccount()
            }

            override fun onFinished() {
                hideLoading()
            }
        })
    }

    private inner class UploadCallback(context: Context) : CommonCallback<UploadPicInfo>(context) {
        /**
         * Set once onSuccess passes the path to saveAvatar. onFinished then leaves the dialog for
         * the save to hide. A failed upload or a reply without a path leaves the flag false, and
         * the dialog is hidden here.
         */
        private var saving = false

        override fun onSuccess(call: Call<UploadPicInfo>?, response: Response<UploadPicInfo>?) {
            val path = response?.body()?.path ?: return
            saving = true
            saveAvatar(path)
        }

        override fun onFinished() {
            if (!saving) hideLoading()
        }
    }
}
