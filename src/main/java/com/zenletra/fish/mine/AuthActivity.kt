/*
 * Runs a form for adding an identity verification: a name, an ID number and photos of the front
 * and back of the ID card. Tapping a card area records which side is being filled, then goes
 * through AuthAlbumWithPermissions. A picked image is cropped with UCrop, shown in that side's
 * image view and uploaded, and the server path that comes back is stored as frontUrl or backUrl.
 * Saving checks the input, posts all four values, reloads the account's verification list, and
 * then finishes with the new verification id as the result.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.AppInitApi
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CompatUtils
import com.zenletra.fish.ImageStorage
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.resp.AuthResp
import com.zenletra.fish.mine.AccountManager.AuthListener
import com.zenletra.fish.util.GlideImageLoader
import com.zenletra.fish.util.MultipartUtil
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.util.LinkedHashMap

/**
 * 新增实名认证
 */
class AuthActivity : BaseActivity(), View.OnClickListener {

    /**
     * Server paths returned by the upload call for each side of the card; validateInput rejects
     * saving until both are non-empty.
     */
    private var frontUrl: String? = null
    private var backUrl: String? = null
    /**
     * Marks which side the current pick is for; a tap sets one and clears the other, and a
     * successful upload or a permission denial clears them again.
     */
    private var isFront = false
    private var isBack = false
    /**
     * Path of the image picked in the gallery; it names the crop output file and is the fallback
     * when cropping fails or its output is missing.
     */
    private var picturePath: String? = null
    /**
     * Kept in the saved state so a picker result that arrives after the activity is recreated
     * still matches the code the picker was started with.
     */
    private var pickRequestCode = generateRequestCode()

    companion object Launcher {
        fun start(activity: Activity, requestCode: Int = 0) {
            val intent = Intent(activity, AuthActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            pickRequestCode = savedInstanceState.getInt("pickRequestCode", pickRequestCode)
        }
        setContentView(R.layout.activity_auth)
        initNavigation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pickRequestCode", pickRequestCode)
    }


    /**
     * Picker results go on to cropping, and crop results go on to display and upload; any other
     * code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                pickRequestCode -> handlePickedImage(data)
                UCrop.REQUEST_CROP -> handleCropResult(data)
            }
        }
        // If cropping fails, the uncropped original is shown and uploaded instead.
        if (resultCode == UCrop.RESULT_ERROR) {
            loadImage(picturePath)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        AuthAlbumWithPermissions.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.navigation_iv_left -> finish()
            view?.id == R.id.navigation_tv_right -> {
                if (validateInput()) {
                    submitAuth()
                }
            }
            // The flag chosen here decides, later in loadImage and UploadCallback, which image
            // view and which URL field the picked image fills.
            view?.id == R.id.auth_ly_front -> {
                isFront = true
                isBack = false
                AuthAlbumWithPermissions.toAlbumWithPermissionCheck(this)
            }
            view?.id == R.id.auth_ly_back -> {
                isBack = true
                isFront = false
                AuthAlbumWithPermissions.toAlbumWithPermissionCheck(this)
            }
        }
    }

    private fun initNavigation() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        val title: TextView = findViewById(R.id.navigation_title)
        title.text = "新增实名认证"

        val navigationIvLeft: ImageView = findViewById(R.id.navigation_iv_left)
        val navigationIvRight: TextView = findViewById(R.id.navigation_tv_right)
        navigationIvLeft.setOnClickListener(this)
        navigationIvRight.text = "保存"
        navigationIvRight.setOnClickListener(this)

        findViewById<ConstraintLayout>(R.id.auth_ly_front).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.auth_ly_back).setOnClickListener(this)
    }

    /**
     * Empty strings stand in for missing URLs, but validateInput has already required both of them
     * before this runs.
     */
    private fun submitAuth() {
        val authParam = LinkedHashMap<String, String>()
        authParam["name"] = findViewById<EditText>(R.id.auth_ed_name).text.toString()
        authParam["identityCard"] = findViewById<EditText>(R.id.auth_ed_id).text.toString()
        authParam["positiveUrl"] = frontUrl ?: ""
        authParam["negativeUrl"] = backUrl ?: ""

        MemberApi.holder.service
            .addMemberVerified(authParam)
            .enqueue(SaveCallback(this))
    }

    fun handlePickedImage(data: Intent?) {
        // The picker allows one selection, so only the first path is used; a null result does
        // nothing.
        val selectPath = Matisse.obtainPathResult(data)?.let { it[0] }
        selectPath?.also {
            picturePath = it

            // The crop output path comes from the picked path, and handleCropResult looks the file
            // up again the same way.
            val destinationUri = Uri.fromFile(ImageStorage.getPicturesFileFromPath(this, it))
            val uCropOptions = UCrop.Options().apply {
                this.setToolbarColor(CompatUtils.getColorCompat(this@AuthActivity, R.color.wg_color_bg_black))
                this.setStatusBarColor(CompatUtils.getColorCompat(this@AuthActivity, R.color.wg_color_bg_black))
                this.setDimmedLayerColor(
                    CompatUtils.getColorCompat(
                        this@AuthActivity,
                        R.color.wg_color_bg_black
                    )
                )
                this.setActiveWidgetColor(CompatUtils.getColorCompat(this@AuthActivity, R.color.wg_color_red))
            }
            UCrop.of(Uri.fromFile(File(it)), destinationUri)
                .withOptions(uCropOptions)
                .withAspectRatio(1.6f, 1f)
                .start(this)
        }
    }

    fun handleCropResult(result: Intent?) {
        result?.also {
            // If the cropped file is missing, the original picked image is used instead.
            val picFile = ImageStorage.getPicturesFileFromPath(this, picturePath ?: "")

            if (picFile.exists()) {
                loadImage(picFile.absolutePath)
            } else {
                loadImage(picturePath)
            }
        }
    }

    /**
     * Shows the image locally at once and then uploads it. When isFront is false the back view is
     * chosen, even if neither flag is set.
     */
    private fun loadImage(path: String?) {
        val imageView: ImageView = if (isFront) {
            findViewById(R.id.auth_iv_front)
        } else {
            findViewById(R.id.auth_iv_back)
        }
        ImageLoader.loadUrlWithRequestOptions(this, path, imageView)
        path?.also {
            AppInitApi.holder.service.uploadPic(MultipartUtil.createImagePart(it))
                .enqueue(UploadCallback(this))
        }
    }

    private fun validateInput(): Boolean {
        val ed_name: EditText = findViewById(R.id.auth_ed_name)
        val ed_id: EditText = findViewById(R.id.auth_ed_id)
        // Checks run in order (name, ID number, then both photos), and only the first failure is
        // shown as a toast.
        if (ed_name.text.isEmpty()) {
            ToastUtils.showText(this, "请正确填写")
            return false
        } else if (ed_id.text.isEmpty()) {
            ToastUtils.showText(this, "请正确填写身份证号")
            return false
        } else if (frontUrl.isNullOrEmpty() || backUrl.isNullOrEmpty()) {
            ToastUtils.showText(this, "请上传身份证")
            return false

        } else {
            return true
        }
    }

    /**
     * Single-image picker with camera capture through the app's file provider; the result comes
     * back to onActivityResult under pickRequestCode.
     */
    fun openPicker() {
        Matisse.from(this@AuthActivity)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(1)
            .imageEngine(GlideImageLoader())
            .showSingleMediaType(true)
            .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
            .theme(R.style.Matisse_wgFish)
            .forResult(pickRequestCode)
    }

    /**
     * Clears both side flags, so no pick is left half started after a denial.
     */
    fun showPermissionDenied() {
        ToastUtils.showText(this, "无法获取拍照以及相册权限, 请去系统设置中修改")
        isFront = false
        isBack = false
    }

    fun showPermissionDeniedNotice() {
        ToastUtils.showText(this, "无法获取拍照以及相册权限, 请去系统设置中修改")
        isFront = false
        isBack = false
    }

    private inner class SaveCallback(context: Context) : CommonCallback<AuthResp>(context) {

        override fun onSuccess(call: Call<AuthResp>?, response: Response<AuthResp>?) {
            response?.body()?.also {
                // The list is reloaded before finishing, so AuthListActivity, which refreshes from
                // AccountManager.authList on RESULT_OK, shows the new entry.
                it.memberVerifiedId?.also { authId ->
                    AccountManager.loadAuthList(SaveListener(authId.toLong()))
                }
            }
        }

        private inner class SaveListener(private val memberVerifiedId: Long) :
            AuthListener {
            override fun onLoaded() {
                // The caller gets the new verification id under UriRouter.authIdKey.
                val resultIntent = Intent().also { it.putExtra(UriRouter.authIdKey, memberVerifiedId) }
                setResult(RESULT_OK, resultIntent)
                ToastUtils.showText(this@AuthActivity, "保存成功")
                this@AuthActivity.finish()
            }

            /**
             * If the reload fails, the activity stays open with the form as it was.
             */
            override fun onFailure(errorCode: String, msg: String) {
                ToastUtils.showText(this@AuthActivity, "保存失败")
            }

        }
    }

    private inner class UploadCallback(context: Context) : CommonCallback<UploadPicInfo>(context) {

        override fun onSuccess(call: Call<UploadPicInfo>?, response: Response<UploadPicInfo>?) {
            response?.body()?.also {
                it.path?.also { path ->
                    if (isFront) {
                        val imageView: ImageView = findViewById(R.id.auth_iv_front)
                        ImageLoader.loadUrl(this@AuthActivity, path, imageView)
                        frontUrl = path
                        isFront = false
                    } else if (isBack) {
                        val imageView: ImageView = findViewById(R.id.auth_iv_back)
                        ImageLoader.loadUrl(this@AuthActivity, path, imageView)
                        backUrl = path
                        isBack = false
                    }
                }
            }
        }
    }


}
