/*
 * Runs the seller's screen for creating or editing a product: photos, a short description, a
 * three-level category and a shipping choice, with each edit copied into the shared DraftManager
 * singleton. On creation it loads the category tree. It then either fetches an existing item, when
 * a nonzero item id was passed, or repaints the screen from what the draft already holds. The SKU,
 * price and detail screens are opened from here, and onResume re-reads the draft to toggle their
 * "set" labels. Results from the image picker and the freight template chooser come back through
 * onActivityResult, matched against request codes drawn when the activity is constructed;
 * submitting sends the draft as a stored draft or for review.
 */
package com.zenletra.fish.seller.publish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.R
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.req.ItemReq
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.http.entity.resp.ProdDetailResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.seller.transport.ChooseAreaTempActivity
import com.zenletra.fish.seller.transport.SetTransTempActivity
import com.zenletra.fish.seller.widget.ShopPhotoGalleryView
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zenletra.fish.widget.OptionPicker
import com.zenletra.network.base.Empty
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import retrofit2.Call
import retrofit2.Response

class PublishProdHomeActivity : BaseActivity(), View.OnClickListener {

    /**
     * A var so onCreate can overwrite it with the saved value; after the activity is recreated, a
     * newly drawn code could differ from the one the image picker was launched with, and the
     * picker's result would then match no branch in onActivityResult.
     */
    private var requestCodeImage = BaseActivity.nextRequestCode()
    private val requestCodeTransport = BaseActivity.nextRequestCode()
    /**
     * Parallel lists in the shape the picker expects: categories1[i] is a root, categories2[i]
     * holds that root's children, and categories3[i][j] holds the children of child j.
     * loadCategories fills only index 0.
     */
    private val categories1 = mutableListOf<ItemResp.Category>()
    private val categories2 = mutableListOf<List<ItemResp.Category>>()
    private val categories3 = mutableListOf<List<List<ItemResp.Category>>>()

    /**
     * Built lazily on the first category tap and reused, so the picker keeps its last selection.
     */
    private var pickerView: com.bigkoo.pickerview.OptionsPickerView<*>? = null
    /**
     * The three ids are written only by the picker listener; only the second and third also go
     * into the draft.
     */
    private var firstCategoryId: Long = 0L
    private var secondCategoryId: Long = 0L
    private var thirdCategoryId: Long = 0L
    /**
     * 0 means nothing chosen (blank label), 1 means free shipping, and any other value is a
     * template id from the chooser, shown as a fixed price.
     */
    private var transportType: Long = 0L

    private var itemId: Long = 0L
    /**
     * Becomes true only once an existing item's detail has loaded into the draft; onDestroy then
     * clears the draft, so a later new-item screen does not start with this item's data.
     */
    private var isEditMode = false

    /**
     * Status values handed to buildRequest: 1 from the store-draft button, 0 from the
     * submit-for-review button.
     */
    private var saveStatus = 1
    private var uploadStatus = 0

    companion object Launcher {
        /**
         * An id of 0 (the default) opens a blank new-item form; any other id makes initViews fetch
         * that item.
         */
        fun start(activity: Activity, id: Long = 0) {
            val intent = Intent(activity, PublishProdHomeActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.itemIdKey(), id)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the image request code so a picker result delivered after recreation still
        // matches.
        if (savedInstanceState != null) {
            requestCodeImage = savedInstanceState.getInt("requestCodeImage", requestCodeImage)
        }
        setContentView(R.layout.activity_publich_prod_home)
        itemId = intent.getLongExtra(IntentKeys.RouterKeys.itemIdKey(), 0)
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("requestCodeImage", requestCodeImage)
    }

    /**
     * Listeners are attached before fillDraft runs, so fillDraft's setText fires afterTextChanged,
     * which refreshes the counter and writes the same text back to the draft.
     */
    fun initViews() {
        setupNavigation(
                findViewById(R.id.navigation),
                findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "上传商品"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.publish_prod_ll_classify).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.publish_prod_ll_sku).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.publish_prod_ll_price).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.publish_prod_ll_transport).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.publish_prod_ll_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.publish_prod_tv_store).setOnClickListener(this)
        findViewById<TextView>(R.id.publish_prod_tv_submit).setOnClickListener(this)

        findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).setOnAddImageListener(
            object : ShopPhotoGalleryView.OnImgChangeListener {
                override fun onAddClick() {
                    PermissionHelper.requestPickImage(this@PublishProdHomeActivity)
                }

                override fun onDeleteClick() {
                    // The draft's image list is replaced with the gallery's current urls, keeping
                    // the two in step after a removal.
                    DraftManager.getInstance().setImages(findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).imgUrls)
                }
            })
        findViewById<EditText>(R.id.publish_prod_desc_edit_content).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // Shows the typed length over 25, e.g. 12 characters gives "12/25"; the text
                    // is also stored in the draft on every change.
                    findViewById<TextView>(R.id.publish_prod_desc_content_count).text =
                            "${p0?.length}/25"
                    DraftManager.getInstance().setDesc(findViewById<EditText>(R.id.publish_prod_desc_edit_content).text?.toString()
                            ?: "")
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })

        // Started unconditionally; showClassifyPicker refuses to open until these lists are
        // filled.
        loadCategories()
        // For an existing item the form is filled only after the detail response arrives;
        // otherwise it is filled at once from the draft.
        if (itemId != 0L) {
            loadItemDetail()
        } else {
            fillDraft()
        }
    }

    override fun onResume() {
        super.onResume()
        // The SKU, price and detail screens change the draft while this one is paused, so their
        // labels are re-read on every return.
        updateSetLabels()
    }

    override fun onClick(v: View?) {
        // The keyboard is hidden before any action so it does not cover the picker, sheet or next
        // screen.
        hideKeyboard(v)
        when (v?.id) {
            R.id.navigation_iv_left -> {
                // 结束当前界面
                finish()
            }
            R.id.publish_prod_ll_classify -> {
                // 选择商品分类
                showClassifyPicker()
            }
            R.id.publish_prod_ll_sku -> {
                // sku
                PublishProdSkuActivity.start(this)
            }
            R.id.publish_prod_ll_price -> {
                PublishProdPriceActivity.start(this)
            }

            R.id.publish_prod_ll_transport -> {
                // 运费模板设置
                val actionSheet = WGActionSheet(this)
                // Index 0 sets free shipping immediately; index 1 first checks the server for
                // templates in chooseTransport. Any other index, such as a cancel, changes
                // nothing.
                actionSheet.setItems(
                    arrayOf("包邮", "一口价"),
                    object : DialogListener.ActionSheetListener {
                        override fun onItemClick(index: Int, isCancel: Boolean) {
                            when (index) {
                                0 -> {
                                    findViewById<TextView>(R.id.publish_prod_tv_transport_set).text = "包邮"
                                    transportType = 1L
                                    DraftManager.getInstance().setTransport(transportType)
                                }
                                1 -> {
                                    chooseTransport()
                                }
                            }
                        }
                    }, "")
                actionSheet.show()
            }
            R.id.publish_prod_ll_detail -> {
                // 商品详情

                PublishProdDetailActivity.start(this)
            }
            R.id.publish_prod_tv_store -> {
                // 暂存草稿
                submitItem(saveStatus)
            }
            R.id.publish_prod_tv_submit -> {
                // 提交审核
                submitItem(uploadStatus)
            }
        }
    }

    /**
     * Sends nothing while the draft reports it cannot be submitted.
     */
    private fun submitItem(status: Int) {
        if (DraftManager.getInstance().canSubmit()) {
            showLoading()
            val api = DraftManager.getInstance().buildRequest(status, itemId)
            val callback = object : ApiCallback<Empty>(this) {
                override fun onSuccess(call: Call<Empty>, response: Response<Empty>?) {
                    // A successful save clears the draft, shows the result screen and closes this
                    // one; hideLoading runs in onFinish.
                    DraftManager.getInstance().clear()
                    PublishProdResultActivity.start(this@PublishProdHomeActivity)
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            }
            // The runtime type of the built request picks the endpoint: UploadItem goes to
            // uploadItem, ModifyItem to modifyItem.
            if (api is ItemReq.UploadItem) {
                ApiClient.getInstance().uploadItem(api).enqueue(callback)
            } else if (api is ItemReq.ModifyItem) {
                ApiClient.getInstance().modifyItem(api).enqueue(callback)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, so a cancelled picker or chooser leaves the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                requestCodeImage -> {
                    onImagePicked(data)
                }
                requestCodeTransport -> {
                    onTransportResult(data)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a loaded existing item clears the draft on close; a new item's draft stays for the
        // next visit.
        if (isEditMode) {
            // 清理数据
            DraftManager.getInstance().clear()
        }
    }

    /**
     * 查看详情
     */
    private fun loadItemDetail() {
        if (itemId == 0L) {
            return
        }
        ApiClient.getInstance().getItemDetail(Pair("itemId", itemId)).enqueue(object : ApiCallback<ProdDetailResp>(this) {
            override fun onSuccess(call: Call<ProdDetailResp>, response: Response<ProdDetailResp>?) {
                // With no detail in the body, the form is left as is and isEditMode stays false.
                response?.body()?.detail?.let {
                    DraftManager.getInstance().loadDetail(it)
                    fillDraft()
                    updateSetLabels()
                    isEditMode = true
                }
            }
        })
    }

    private fun fillDraft() {
        // Images are appended to the gallery; nothing already in it is removed first.
        DraftManager.getInstance().getImages()?.let {
            it.forEach { img ->
                findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).addImg(img)
            }
        }
        findViewById<EditText>(R.id.publish_prod_desc_edit_content).setText(
                DraftManager.getInstance().getDesc()
        )
        DraftManager.getInstance().getCategoryName()?.let {
            if (it.isNotEmpty()) {
                findViewById<TextView>(R.id.publish_prod_tv_classify_name).text = it
                findViewById<TextView>(R.id.publish_prod_tv_classify_name).visibility = View.VISIBLE
            }
        }
        // Maps the stored value to a label: 1 gives free shipping, 0 a blank label, and a template
        // id such as 57 gives the fixed-price label.
        transportType = DraftManager.getInstance().getTransport()
        if (transportType == 1L) {
            findViewById<TextView>(R.id.publish_prod_tv_transport_set).text = "包邮"
        } else if (transportType == 0L) {
            findViewById<TextView>(R.id.publish_prod_tv_transport_set).text = ""
        } else {
            findViewById<TextView>(R.id.publish_prod_tv_transport_set).text = "一口价"
        }
    }

    /**
     * Each flag from the draft shows its label (VISIBLE) or hides it and frees its space (GONE).
     */
    private fun updateSetLabels() {
        if (DraftManager.getInstance().isSkuSet()) {
            findViewById<TextView>(R.id.publish_prod_tv_sku_name).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.publish_prod_tv_sku_name).visibility = View.GONE
        }

        if (DraftManager.getInstance().isPriceSet()) {
            findViewById<TextView>(R.id.publish_prod_tv_price_set).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.publish_prod_tv_price_set).visibility = View.GONE
        }
        if (DraftManager.getInstance().isDetailSet()) {
            findViewById<TextView>(R.id.publish_prod_tv_detail_set).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.publish_prod_tv_detail_set).visibility = View.GONE
        }
    }

    /**
     * Turns the single shopCategory root into the picker lists. A root with children A (a1, a2)
     * and B (none) gives categories1 = [root], categories2 = [[A, B]] and categories3 = [[[a1,
     * a2], []]]; a null childrenList becomes an empty list.
     */
    private fun loadCategories() {
        showLoading()
        ApiClient.getInstance().getCategoryAll(Empty).enqueue(object : ApiCallback<ItemResp.CategoryAll>(this) {
            override fun onSuccess(call: Call<ItemResp.CategoryAll>, response: Response<ItemResp.CategoryAll>?
                    ) {
                response?.body()?.shopCategory?.let {
                    categories1.add(it)
                    val first = mutableListOf<ItemResp.Category>()
                    val second = mutableListOf<List<ItemResp.Category>>()
                    it.childrenList?.forEach {
                        first.add(it)

                        val array = mutableListOf<ItemResp.Category>()
                        it.childrenList?.forEach {
                            array.add(it)
                        }
                        second.add(array)
                    }
                    categories2.add(first)
                    categories3.add(second)
                }

            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })
    }


    /**
     * 展示分类选择器
     */
    private fun showClassifyPicker() {
        // Any empty list means the category response has not arrived or carried no root.
        if (categories1.isEmpty() || categories2.isEmpty() || categories3.isEmpty()) {
            ToastHelper.show(this, "请等待数据加载完毕")
        } else {
            if (pickerView == null) {
                pickerView = OptionPicker<ItemResp.Category>().setData(this, categories1, categories2, categories3)
                        .setListener(object : OptionPicker.OnOptionSelectedListener {
                            override fun onOptionSelected(firstSelected: Int, secondSelected: Int, thirdSelected: Int) {
                                val first = categories1[firstSelected]
                                // getOrNull returns null when a selected level is empty. In the
                                // example above, picking B has no third level, so the listener
                                // returns and the previous category stays.
                                val second = categories2[firstSelected].getOrNull(secondSelected) ?: return
                                val third = categories3[firstSelected].getOrNull(secondSelected)?.getOrNull(thirdSelected) ?: return
                                firstCategoryId = first.id
                                secondCategoryId = second.id
                                thirdCategoryId = third.id
                                // The label joins the three names with two spaces, e.g. "root  A
                                // a1".
                                val content = "${first.name}  ${second.name}  ${third.name}"
                                findViewById<TextView>(R.id.publish_prod_tv_classify_name).text = content
                                findViewById<TextView>(R.id.publish_prod_tv_classify_name).visibility = View.VISIBLE
                                // Only the second and third ids and the label go into the draft;
                                // the root id stays in this activity.
                                DraftManager.getInstance().setSecondCategoryId(second.id)
                                DraftManager.getInstance().setThirdCategoryId(third.id)
                                DraftManager.getInstance().setCategoryName(content)
                            }

                        }).build()
            }
            pickerView?.show()
        }
    }

    /**
     * Asks the server for the current shop's templates with type 1. An empty or missing list opens
     * a dialog offering to set one up; otherwise the template chooser opens for a result under
     * requestCodeTransport.
     */
    fun chooseTransport() {
        showLoading()
        val params = mutableMapOf<String, Long>(
                "shopId" to UserManager.UserSession.getShopId(),
                "type" to 1L
        )
        ApiClient.getInstance().getFreightTemplates(params).enqueue(object : ApiCallback<ItemResp.FreightTemplates>(this@PublishProdHomeActivity) {
            override fun onSuccess(call: Call<ItemResp.FreightTemplates>, response: Response<ItemResp.FreightTemplates>?) {
                val data = response?.body()?.list
                if (data.isNullOrEmpty()) {
                    val dialog = WGDialog(this@PublishProdHomeActivity)
                    dialog.setContent("您还未设置运费模版，先去设置再上传商品吧～")
                    dialog.setMode(1)
                    dialog.setLeftText("取消")
                    dialog.setRightText("去设置")
                    dialog.setOnItemClickListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                        // Only the right button has a listener here, and it opens the template
                        // setup screen.
                        override fun onItemClick(p0: Int, p1: Boolean) {
                            SetTransTempActivity.start(this@PublishProdHomeActivity)
                        }
                    })
                    dialog.show()
                } else {
                    ChooseAreaTempActivity.start(this@PublishProdHomeActivity, requestCodeTransport, true)
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })
    }

    private fun onImagePicked(data: Intent?) {
        // pickImage caps the selection at one, so only the first returned path is uploaded.
        val images = Matisse.obtainPathResult(data)
        images?.get(0)?.let {
            uploadImage(it)
        }
    }

    private fun onTransportResult(data: Intent?) {
        // A missing extra or intent yields 0, but the label is still set to the fixed-price text.
        transportType = data?.getLongExtra(IntentKeys.RouterKeys.templateIdKey(), 0) ?: 0L
        DraftManager.getInstance().setTransport(transportType)
        findViewById<TextView>(R.id.publish_prod_tv_transport_set).text = "一口价"
    }


    /**
     * The file at the picked path is sent as a multipart part; UploadPicCallback puts the returned
     * path into the gallery.
     */
    private fun uploadImage(image: String) {
        showLoading("上传中...")
        UploadApi.getInstance().uploadImage(FileUtils.createPart(image)).enqueue(UploadPicCallback(this,this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant results are passed to PermissionHelper, which holds the permission handling.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * 打开图片选择器
     */
    fun pickImage() {
        // Images only, one at a time, with the result returned under requestCodeImage to
        // onActivityResult.
        Matisse.from(this).choose(MimeType.ofImage()).countable(true).maxSelectable(1).imageEngine(ImageEngineImpl())
                .showSingleMediaType(true).captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish).forResult(requestCodeImage)
    }

    fun showPermissionDeniedToast() {
        ToastHelper.show(this, "无法获取相机和存储权限, 请去系统设置中打开权限")
    }

    /**
     * The right button opens the system app-details settings page for this package, reached
     * through a package: URI.
     */
    fun showPermissionSettingsDialog() {
        val dialog = WGDialog(PublishProdHomeActivity@ this)
        dialog.setContent("无法获取相机和存储权限, 请去系统设置中打开权限")
        dialog.setLeftText("取消")
        dialog.setRightText("去设置")
        dialog.setOnItemClickListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
            override fun onItemClick(index: Int, isCancel: Boolean) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        })
        dialog.show()
    }

    /**
     * Holds the activity directly to reach its gallery and loading indicator.
     */
    private class UploadPicCallback(context: Context, val activity: PublishProdHomeActivity)
        : ApiCallback<UploadPicInfo>(context) {
        override fun onSuccess(call: Call<UploadPicInfo>, response: Response<UploadPicInfo>?) {
            // The server path, not the local file, goes into the gallery; the gallery's full url
            // list is then copied into the draft.
            response?.body()?.path?.let {
                activity.findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).addImg(it)
                DraftManager.getInstance().setImages(
                        activity.findViewById<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).imgUrls
                )
            }
        }

        /**
         * Hides the upload loading indicator after the call finishes.
         */
        override fun onFinish() {
            super.onFinish()
            activity.hideLoading()
        }
    }
}
