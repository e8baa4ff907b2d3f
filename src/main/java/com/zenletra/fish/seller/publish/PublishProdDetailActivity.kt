/*
 * Lets a seller attach photos and a description to the product draft kept in DraftManager. On
 * creation the screen restores any saved images and text from the draft. Tapping the gallery's add
 * slot goes through ImagePermissionHelper, and the picker result comes back through
 * onActivityResult. The chosen file is then uploaded, and ImageUploadCallback adds the returned
 * path to the gallery. The next button stays disabled until the gallery holds at least one image,
 * and when tapped it writes the images and description back into the draft before closing.
 */
package com.zenletra.fish.seller.publish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.R
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.seller.widget.ShopPhotoGalleryView
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

class PublishProdDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Request code for the image picker. It is saved and restored with the instance state, so a
     * result that arrives after the activity is recreated still matches the code openImagePicker
     * launched the picker with.
     */
    private var imageRequestCode: Int = BaseActivity.MessageIds.newRequestCode()
    companion object DetailLauncher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PublishProdDetailActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            imageRequestCode = savedInstanceState.getInt("imageRequestCode", imageRequestCode)
        }
        setContentView(R.layout.activity_publish_prod_detail)
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("imageRequestCode", imageRequestCode)
    }

    /**
     * Wires the navigation bar, the character counter and the gallery listeners, then fills the
     * form from the draft. loadExistingData runs last so that the restored description passes
     * through the text watcher and updates the counter.
     */
    fun initViews() {
        initNavigationBar((findViewById<View>(R.id.navigation) as LinearLayout), (findViewById<View>(R.id.navigation_rl) as RelativeLayout));

        val title = findViewById<View>(R.id.navigation_title) as TextView
        title.text = "商品详情"

        val navigationLeftImageView = findViewById<View>(R.id.navigation_iv_left) as ImageView
        navigationLeftImageView.setOnClickListener(this)

        val viewNavigationViewLine = findViewById<View>(R.id.navigation_iv_line) as ImageView
        viewNavigationViewLine.visibility = View.VISIBLE

        val btnNext = findViewById<View>(R.id.shop_publish_detail_tv_next) as TextView
        btnNext.setOnClickListener(this)

        val contentEdit = findViewById<View>(R.id.publish_prod_desc_edit_content) as EditText
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val textCount: TextView = findViewById<View>(R.id.publish_prod_desc_content_count) as TextView
                // Shows the current length against a 200-character limit, so 37 characters gives
                // 37/200. The watcher only displays the count and does not trim the text.
                textCount.text = editable?.length.toString() + "/200"
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }


        })

        val photoGalleryView = findViewById<View>(R.id.shop_photo_galley_view) as ShopPhotoGalleryView
        photoGalleryView.setOnAddImageListener(object : ShopPhotoGalleryView.OnImgChangeListener{
            override fun onAddClick() {
                ImagePermissionHelper.openImagePickerWithCheck(this@PublishProdDetailActivity)
            }

            // Deleting an image may leave the gallery empty, so the next button's enabled state is
            // recomputed.
            override fun onDeleteClick() {
                updateNextButton()
            }

        })

        loadExistingData()
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the views looked up by id. The back arrow closes the
        // screen without writing anything to the draft.
        when (v) {
            findViewById<View>(R.id.navigation_iv_left) as ImageView -> {
                finish()
            }
            findViewById<View>(R.id.shop_publish_detail_tv_next) -> {
                // Images and description are both written before finish, and a missing text is
                // stored as an empty string.
                DraftManager.instance.setImgUrls(findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).imgUrls)
                DraftManager.instance.setDescription(findViewById<EditText>(R.id.publish_prod_desc_edit_content).text?.toString() ?: "")
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picker results are ignored, and only an OK result carrying this screen's image
        // request code is processed.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                imageRequestCode -> handlePickResult(data)
            }
        }
    }

    private fun loadExistingData() {
        // A null list from the draft means there are no saved images. Otherwise each saved URL is
        // re-added to the gallery in order.
        val imgUrls = DraftManager.instance.getImgUrls()
        if (imgUrls != null) {
            for (url in imgUrls) {
                findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).addImg(url)
            }
        }

        findViewById<EditText>(R.id.publish_prod_desc_edit_content).setText(DraftManager.instance.getDescription())
        // Sets the button to match the restored images, so a draft with no images starts with next
        // disabled.
        updateNextButton()
    }

    private fun handlePickResult(data: Intent?) {
        // 只上传第一张图片
        val imgs = Matisse.obtainPathResult(data)
        // The picker is limited to one selection in openImagePicker, so index 0 holds that
        // selection.
        val img = imgs?.get(0);
        img?.let { uploadImage(img) }
    }

    private fun uploadImage(realPath: String?) {
        // The loading indicator shown here is hidden by ImageUploadCallback.onFinish when the
        // request completes.
        showLoading("上传中...")
        realPath?.let {
            UploadApi.instance.uploadPic(FileUtils.PathUtilCompanion.buildFilePart(realPath))
                    .enqueue(ImageUploadCallback(this, this))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ImagePermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Opens the Matisse picker for images only with at most one selection, and the CaptureStrategy
     * flag turns capture off. The selection comes back to onActivityResult under imageRequestCode.
     */
    fun openImagePicker() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .imageEngine(ImageEngineImpl())
                .showSingleMediaType(true)
                .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish)
                .forResult(this@PublishProdDetailActivity.imageRequestCode)
    }

    fun showCameraPermissionToast() {
        ToastHelper.show(this, "无法获取相机和存储权限, 请去系统设置中打开权限")
    }

    /**
     * Offers to open this app's system settings page. Only the right button gets a listener, which
     * builds a package URI from this activity's package name.
     */
    fun showPermissionDialog() {
        val dialog = WGDialog(this)
        dialog.setMessage("无法获取相机和存储权限, 请去系统设置中打开权限")
        dialog.setLeftButtonText("取消")
        dialog.setRightButtonText("去设置")
        dialog.setOnItemClickListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
            override fun onItemClick(index: Int, cancel: Boolean) {
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this@PublishProdDetailActivity.packageName, null)
                intent.data = uri
                this@PublishProdDetailActivity.startActivity(intent)
            }
        })
        dialog.showDialog()
    }

    /**
     * Enables the next button only when the gallery holds at least one URL. A null or empty list
     * disables it.
     */
    fun updateNextButton() {
        val imgs = findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).imgUrls
        val next = findViewById<TextView>(R.id.shop_publish_detail_tv_next)
        next.isEnabled = !(imgs == null || imgs.isEmpty())
    }
}
