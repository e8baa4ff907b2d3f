/*
 * Lets the user report a live session: pick a report type from a server-provided list, type a
 * reason, attach up to three proof images and submit. The image path runs from the add button
 * through PermissionHelper to openImagePicker, which picks one image. onActivityResult then hands
 * it to handlePickedImages, which starts a square crop. handleCropResult, or the crop-error
 * branch, passes the result to addProofImage, which adds a thumbnail and uploads the file, storing
 * the returned URL on that thumbnail. submitReport collects those URLs, joins them with commas and
 * sends them with the type, reason and id. requestCode survives recreation through the saved
 * instance state, so picker results still match.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.bigkoo.pickerview.OptionsPickerView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.R
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.CacheFiles
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.UploadApi
import com.zenletra.fish.LiveApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.LiveReportTypeResp
import com.zenletra.fish.live.widget.LiveReportImageView
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zenletra.network.base.Empty
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import kotlinx.android.synthetic.main.activity_report_live.*

import java.io.File

import retrofit2.Call
import retrofit2.Response

class LiveReportActivity : BaseActivity(), View.OnClickListener {


    companion object {
        fun launch(activity: Activity, id: Long) {
            val intent = Intent(activity, LiveReportActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.liveReportKey(), id)
            activity.startActivity(intent)
        }
    }

    private var liveId: Long = 0
    /**
     * Passed to the picker and compared in onActivityResult; it is saved and restored so the two
     * always agree.
     */
    private var requestCode = BaseActivity.MessageIds.imagePickRequestCode()
    /**
     * -1 means no type has been chosen, and submitReport refuses to send in that state.
     */
    private var selectedReportType: Int = -1
    /**
     * Filled once by loadReportTypes; if the picker is opened before the reply arrives, it shows
     * an empty list.
     */
    private var reportTypes: MutableList<LiveReportTypeResp> = ArrayList()
    /**
     * Path of the last picked image. It is used to locate the crop output and as the fallback when
     * cropping fails or yields no file.
     */
    private var imagePath: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("requestCode", requestCode)
        }
        setContentView(R.layout.activity_report_live)
        liveId = intent.getLongExtra(IntentKeys.RouterKeys.liveReportKey(), 0)
        initNavigation()
        loadReportTypes()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("requestCode", requestCode)
    }


    private fun initNavigation() {
        setupNavigation(navigation, navigation_rl)

        navigation_title.text = "视频举报"
        navigation_tv_left.setOnClickListener(this)

        report_rv_add_img.setOnClickListener(this)
        report_cl_report_content.setOnClickListener(this)
        report_tv_submit.setOnClickListener(this)
        report_et_reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                p0?.apply {
                    // Only displays the count, for example 12 characters gives "12/50"; this
                    // listener does not limit the input.
                    report_tv_reason_text_count.text = this.length.toString() + "/50"
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.report_rv_add_img -> {
                // Goes through PermissionHelper instead of calling openImagePicker directly;
                // permission results are forwarded to it in onRequestPermissionsResult.
                PermissionHelper.openImagePickerWithPermissionCheck(this@LiveReportActivity)
            }
            v?.id == R.id.navigation_tv_left -> {
                finish()
            }
            v?.id == R.id.report_cl_report_content -> {
                val optionsPvView: OptionsPickerView<String> = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                    val resp = reportTypes.getOrNull(options1) ?: return@OnOptionsSelectListener
                    selectedReportType = resp.reportType

                    report_tv_content_title.text = resp.reportTypeName
                })
                        .setCancelColor(Color.parseColor("#000000"))
                        .setSubmitColor(Color.parseColor("#FF5656"))
                        .setTitleBgColor(Color.parseColor("#E8E8E8"))
                        .setTitleSize(20).setContentTextSize(16)
                        .build()
                optionsPvView.setPicker(reportTypes.map { it.reportTypeName })
                optionsPvView.show()
            }
            v?.id == R.id.report_tv_submit -> {
                submitReport()
            }
        }
    }


    private fun submitReport() {
        if (selectedReportType == -1) {
            ToastHelper.show(this, "请选择要举报的内容")
            return
        }
        val sb = StringBuilder()

        val childCount = report_ll_proof_img.childCount
        // A comma follows every child except the last. A thumbnail whose upload has not returned
        // adds an empty entry, so URLs a and none give "a,".
        for (i in 0 until childCount) {
            val childAt = report_ll_proof_img.getChildAt(i)
            if (childAt is LiveReportImageView) {
                val url = childAt.getImgUrl()
                sb.append(url ?: "")
                if (i != childCount - 1) {
                    sb.append(",")
                }
            }
        }
        val params = mutableMapOf<String, Any>()
        params["liveId"] = liveId
        params["reportType"] = selectedReportType
        // trim only strips surrounding whitespace, not empty entries or commas.
        params["reportProof"] = sb.toString().trim()
        params["reportReason"] = report_et_reason.text.toString().trim()

        // On success the user sees a confirmation and the screen closes.
        LiveApi.instance.api().reportLive(params)
                .enqueue(object : ApiCallback<Empty>(this@LiveReportActivity) {
                    override fun onSuccess(call: Call<Empty>, response: Response<Empty>?) {
                        ToastHelper.show(this@LiveReportActivity, "举报成功")
                        finish()
                    }
                })
    }


    private fun loadReportTypes() {
        LiveApi.instance.api().reportTypes()
                .enqueue(object : ApiCallback<CommonList<LiveReportTypeResp>>(this@LiveReportActivity) {
                    override fun onSuccess(call: Call<CommonList<LiveReportTypeResp>>, response: Response<CommonList<LiveReportTypeResp>>?) {
                        val data = response?.body() ?: return
                        // A null list leaves reportTypes unchanged.
                        data.list?.apply {
                            reportTypes.addAll(this)
                        }
                    }
                })

    }

    override fun onDestroy() {
        super.onDestroy()

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are dispatched, either the picker result matched by requestCode
        // or the UCrop result.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                this.requestCode -> {
                    handlePickedImages(data)
                }
                UCrop.REQUEST_CROP -> {
                    handleCropResult(data)
                }
            }
        }
        // On a crop error the original, uncropped image is attached instead; the request code is
        // not checked here.
        if (resultCode == UCrop.RESULT_ERROR) {
            addProofImage(imagePath)
        }
    }


    fun handlePickedImages(data: Intent?) {
        val result = Matisse.obtainPathResult(data)
        // Only the first path is used, matching maxSelectable(1) in openImagePicker.
        val path = result?.get(0)
        if (path != null) {
            imagePath = path
            val sourceUri = File(path)
            // The crop target is a cache file derived from the original path; handleCropResult
            // derives the same file from imagePath to find the output.
            val targetFile = CacheFiles.helper.getCacheFile(this, path)
            val destinationUri = Uri.fromFile(targetFile)
            val uCrop = UCrop.of(Uri.fromFile(sourceUri), destinationUri)
            val options = UCrop.Options()
            options.setToolbarColor(ColorResolver.getColor(this@LiveReportActivity, R.color.wg_color_bg_black))
            options.setStatusBarColor(ColorResolver.getColor(this@LiveReportActivity, R.color.wg_color_bg_black))
            options.setDimmedLayerColor(ColorResolver.getColor(this@LiveReportActivity, R.color.wg_color_bg_black))
            options.setActiveWidgetColor(ColorResolver.getColor(this@LiveReportActivity, R.color.wg_color_red))
            uCrop.withOptions(options)
            // Forces a square 1:1 crop.
            uCrop.withAspectRatio(1f, 1f)
            uCrop.start(this)
            return
        }
    }


    fun handleCropResult(data: Intent?) {
        data?.apply {
            // If the cropped file does not exist, the original picked path is attached instead.
            val file = CacheFiles.helper.getCacheFile(this@LiveReportActivity, imagePath ?: "")
            if (file?.exists() == true) {
                addProofImage(file.absolutePath)
            } else {
                addProofImage(imagePath)
            }
        }
    }


    private fun addProofImage(path: String?) {
        // The thumbnail is added right away; its URL is set later, when the upload reply arrives.
        val imageView = LiveReportImageView(this@LiveReportActivity)
        imageView.setListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Removing a thumbnail also brings back the add button, since the container is
                // below three again.
                if (v.id == R.id.report_iv_live_img_close) {
                    report_ll_proof_img.removeView(imageView)
                    if (report_rv_add_img.visibility != View.VISIBLE) {
                        report_rv_add_img.visibility = View.VISIBLE
                    }
                }
            }
        })
        report_ll_proof_img.addView(imageView)
        imageView.loadLocalImage(path)
        // The add button is hidden once the container holds three children, for example right
        // after the third image is added.
        if (report_ll_proof_img.childCount >= 3) {
            report_rv_add_img.visibility = View.GONE
        }

        // With a null path the thumbnail is still added, but nothing is uploaded, so its URL stays
        // unset.
        if (path != null) {
            val name = FileUtils.pathUtil.createFilePart(path)
            UploadApi.instance.api().uploadImage(name).enqueue(object : ApiCallback<UploadPicInfo>(this@LiveReportActivity) {
                override fun onSuccess(call: Call<UploadPicInfo>, response: Response<UploadPicInfo>?) {
                    val data = response?.body() ?: return
                    data.path?.apply {
                        imageView.setImgUrl(this)
                    }
                }
            })
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets PermissionHelper decide, from the grant results, what runs next.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * The requestCode passed here is the one matched in onActivityResult.
     */
    fun openImagePicker() {
        Matisse.from(this@LiveReportActivity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .imageEngine(ImageEngineImpl())
                .showSingleMediaType(true)
                .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish)
                .forResult(requestCode)
    }

    fun showPermissionToast() {
        // Short notice that the camera and storage permissions were not granted.
        ToastHelper.show(this, "无法获取相机和存储权限, 请去系统设置中打开权限")
    }

    fun showPermissionDialog() {
        val dialog = WGDialog(this)
        dialog.setMessage("无法获取相机和存储权限, 请去系统设置中打开权限")
        dialog.setLeftButton("取消")
        dialog.setRightButton("去设置")
        // Only the right button is wired; it opens this app's details page in system settings so
        // the user can grant the permissions.
        dialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
            override fun onAction(which: Int, isCancel: Boolean) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
        })
        dialog.show()
    }
}
