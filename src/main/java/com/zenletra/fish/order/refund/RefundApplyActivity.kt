/*
 * Lets a user apply for a refund on one SKU of a sub-order and send it to the server. It loads the
 * order detail, and optionally an earlier return's detail, to fill the form, then the user picks a
 * goods status, a reason and up to four proof photos. Photos go from the Matisse picker into
 * photos and the shared PicAdapter, and background threads compress them into a cache. A Handler
 * message brings control back to the main thread, which uploads each photo and collects the server
 * paths in uploadedPaths before the refund request is sent. The submitting flag spans the whole
 * chain and blocks repeated taps until an attempt ends. Camera and storage access goes through
 * RefundPermissions, which calls back into the public show* and openPicker methods.
 */
package com.zenletra.fish.order.refund

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.DialogListener.ActionSheetListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient2
import com.zenletra.fish.CacheFiles
import com.zenletra.fish.PicAdapter
import com.zenletra.fish.R
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.order.RefundPermissions
import com.zenletra.fish.http.entity.bean.OrderDetail
import com.zenletra.fish.http.entity.bean.OrderItemSku
import com.zenletra.fish.http.entity.bean.RefundSkuInfo
import com.zenletra.fish.http.entity.bean.SubOrder
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.req.OrderRefundReq
import com.zenletra.fish.http.entity.resp.OrderReturnResp
import com.zenletra.fish.http.entity.resp.ReturnDetailResp
import com.zenletra.fish.order.holder.OrderStatus
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.PriceFormatter
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import permissions.dispatcher.PermissionRequest
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * One onClick handles taps from the toolbar, the status and reason rows and the submit button.
 * PicAdapter also forwards photo-cell and remove taps here, because initViews registers this
 * activity as its click listener.
 */
class RefundApplyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Caps the photo count twice: onAddPhoto refuses to open the picker at this count, and
     * openPicker allows only the remaining slots, e.g. 4 - 1 chosen = 3.
     */
    private val maxPhotos = 4
    /**
     * Stays 0 when the intent lacks the extra. Then no SKU is matched unless one has id 0, so the
     * item views stay empty and doSubmit returns without sending.
     */
    private var skuId: Long = 0
    private var orderDetail: OrderDetail? = null
    /**
     * Null until the user picks a status or applyRefundInfo sets one. A null status is sent as an
     * empty string in the request.
     */
    private var goodsStatus: RefundGoodsStatus? = null
    private var showReturnDetail = false

    private var picAdapter: PicAdapter? = null
    /**
     * uploadedCount counts uploads that returned a path, and finishedUploads counts requests that
     * ended either way. Both are compared with photos.size: the first decides when to submit, the
     * second when a failed attempt releases submitting.
     */
    private var uploadedCount = 0
    private var finishedUploads = 0
    /**
     * True from the first submit tap until the attempt ends. Every early return in submit and
     * doSubmit sets it back to false.
     */
    private var submitting = false

    /**
     * Restored from saved state in onCreate, so a picker result delivered after the activity is
     * recreated still matches in onActivityResult.
     */
    private var pickRequestCode = BaseActivity.createRequestCode()
    private var orderNo: String = ""
    private var subOrderId: String = ""
    /**
     * Starts from the intent extra, but applyOrderDetail replaces it from the SKU's order status
     * once the detail loads.
     */
    private var refundType = RefundType.defaultType()
    /**
     * The chosen reason text. If it is empty, submit refuses to go on, and it is cleared whenever
     * the goods status changes, because the offered list depends on that status.
     */
    private var reason: String = ""

    /**
     * Offered when the goods are not received, or for any refund type other than the default one.
     */
    private val reasonsNotReceived = arrayOf(
            "拍错/多拍/不想要",
            "商品缺货",
            "未按约定时间发货"
    )

    /**
     * Offered only for the default refund type with goods marked as received.
     */
    private val reasonsReceived = arrayOf(
            "商品质量问题",
            "实物与商品描述不符",
            "卖家发错货",
            "多拍/拍错",
            "少货/缺货",
            "快递无跟踪记录"
    )

    /**
     * Local file paths in pick order. PicAdapter renders this same list object, so each change
     * here is followed by picAdapter.refresh().
     */
    private val photos: MutableList<String> = ArrayList()
    private val uploadMessage = BaseActivity.createMessageId()
    private val spareId = BaseActivity.createMessageId()
    /**
     * Maps each local path to the server path its upload returned. Entries outlive a failed
     * attempt, so compressPhotos skips photos already uploaded, and doSubmit reads only the paths
     * of photos still in the list.
     */
    private val uploadedPaths: MutableMap<String, String> = LinkedHashMap()

    // Starts the upload once the background compression has finished
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        // Runs on the main thread, so uploads and loading dialogs start there even though
        // compression ran on a worker thread.
        override fun handleMessage(msg: Message) {
            if (msg.what == uploadMessage) {
                uploadPhotos()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            pickRequestCode = savedInstanceState.getInt("pickRequestCode", pickRequestCode)
        }
        setContentView(R.layout.activity_refund_apply)
        // Throws if the extra is missing; Launcher.start always puts it.
        subOrderId = intent.getStringExtra(IntentKeys.RouterKeys.KEY_SUB_ORDER_ID)!!
        skuId = intent.getLongExtra(IntentKeys.RouterKeys.KEY_SKU_ID, 0)
        refundType = intent.getIntExtra(IntentKeys.RouterKeys.KEY_REFUND_TYPE, RefundType.defaultType())
        showReturnDetail = intent.getBooleanExtra(IntentKeys.RouterKeys.KEY_SHOW_RETURN_DETAIL, false)
        // initViews must run before loadData, because the load callbacks write into the views it
        // sets up.
        initViews()
        loadData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pickRequestCode", pickRequestCode)
    }

    override fun onDestroy() {
        hideLoading()
        // Drops a pending upload message so that uploads never start after the activity is gone.
        handler.removeMessages(uploadMessage)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()

            // The photo cell's tag holds its path; an empty tag marks the add cell.
            R.id.refund_fl_iv_root -> onAddPhoto(v!!)

            R.id.refund_iv_remove -> removePhoto(v!!.tag as String)

            // Item 0 means received and any other item means not received. Only received relabels
            // the proof field as required.
            R.id.refund_tv_status -> {
                WGActionSheet(this).setItems(
                        arrayOf(RefundGoodsStatus.RECEIVED.getTitle(),
                                RefundGoodsStatus.UNRECEIVED.getTitle()),
                        object : ActionSheetListener {
                            override fun onItemClick(position: Int, isDialog: Boolean) {
                                goodsStatus = if (position == 0) RefundGoodsStatus.RECEIVED else RefundGoodsStatus.UNRECEIVED
                                (findViewById<View>(R.id.refund_tv_label) as TextView).text = if (position == 0) "上传凭证（必填）" else "上传凭证"
                                (findViewById<View>(R.id.refund_tv_status) as TextView).text = goodsStatus?.getTitle() ?: ""
                                // The old reason may not belong to the list offered for the new
                                // status, so it is cleared and must be picked again.
                                reason = ""
                                (findViewById<View>(R.id.refund_tv_option) as TextView).text = reason
                            }
                        }).display()
            }

            R.id.refund_tv_option -> {
                // The reason list for the default type depends on the status, so the status must
                // be chosen first. Other refund types skip this check because their status row is
                // hidden.
                if (refundType == RefundType.defaultType() && goodsStatus == null) {
                    ToastHelper.show(this, "请先选择商品状态")
                    return
                }
                // Any refund type other than the default one always gets the not-received list,
                // e.g. the ship type offers only the three shorter reasons.
                val options = if (refundType == RefundType.defaultType() && goodsStatus == RefundGoodsStatus.RECEIVED) {
                    reasonsReceived
                } else {
                    reasonsNotReceived
                }
                WGActionSheet(this).setItems(options,
                        object : ActionSheetListener {
                            override fun onItemClick(position: Int, isDialog: Boolean) {
                                reason = options[position]
                                (findViewById<View>(R.id.refund_tv_option) as TextView).text = reason
                            }
                        }).display()
            }

            R.id.refund_tv_submit -> submit()

            else -> {}
        }
    }

    private fun onAddPhoto(v: View) {
        // A missing tag ends here, and a non-empty tag (an existing photo) does nothing. Only the
        // add cell opens the picker, and only after RefundPermissions has checked permissions.
        val path: String = v.tag as String? ?: return
        if (path.isEmpty()) {
            if (photos.size >= maxPhotos) {
                ToastHelper.show(this, " 最多添加" + maxPhotos + "张照片")
                return
            }
            RefundPermissions.openPickerWithPermissionCheck(this)
        }
    }

    private fun initViews() {
        setupNavigation(findViewById<LinearLayout>(R.id.navigation),
                findViewById<RelativeLayout>(R.id.navigation_rl))
        (findViewById<View>(R.id.navigation_title) as TextView).text = "申请退款"
        (findViewById<View>(R.id.navigation_iv_left) as ImageView).setOnClickListener(this)
        findViewById<View>(R.id.refund_tv_status).setOnClickListener(this)
        findViewById<View>(R.id.refund_tv_option).setOnClickListener(this)

        // The adapter is given the photos list itself, so it sees additions and removals once
        // refreshed.
        picAdapter = PicAdapter(photos)
        picAdapter?.setClickListener(this)
        (findViewById<View>(R.id.refund_recycler_view) as RecyclerView).adapter = picAdapter
        (findViewById<View>(R.id.refund_recycler_view) as RecyclerView).setLayoutManager(
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        findViewById<View>(R.id.refund_tv_submit).setOnClickListener(this)
        (findViewById<View>(R.id.refund_et_intro) as EditText).clearFocus()
    }

    /**
     * Sends two independent requests that may finish in either order. One fills the item views and
     * refundType, the other fills goodsStatus, reason and the description.
     */
    private fun loadData() {
        ApiClient2.api().getOrderDetail(Pair<String, Any?>("subOrderId", subOrderId))
                .enqueue(object : ApiCallback<OrderDetail>(this) {
                    override fun onSuccess(call: Call<OrderDetail>?, response: Response<OrderDetail>?) {
                        val detail = response?.body() ?: return
                        applyOrderDetail(detail)
                    }
                })

        if (showReturnDetail) {
            val reqField: MutableMap<String, Any> = LinkedHashMap()
            // The same id is sent as subOrderId for the order detail and as subOrderNo here.
            reqField["subOrderNo"] = subOrderId
            reqField["skuId"] = skuId
            ApiClient2.api().getReturnDetail(reqField)
                    .enqueue(object : ApiCallback<ReturnDetailResp>(this) {
                        override fun onSuccess(call: Call<ReturnDetailResp>?,
                                               response: Response<ReturnDetailResp>?) {
                            val returnDetail = response?.body() ?: return
                            val refundSkuInfo = returnDetail.refundSkuInfo ?: return
                            applyRefundInfo(refundSkuInfo)
                        }
                    })
        }
    }

    /**
     * Keeps the detail for doSubmit, which reads the SKU from it again. If nothing matches skuId,
     * the item views stay empty.
     */
    private fun applyOrderDetail(detail: OrderDetail) {
        orderDetail = detail
        val subOrder: SubOrder? = orderDetail!!.subOrder
        if (subOrder != null) {
            orderNo = subOrder.orderNo
            val sku: OrderItemSku? = subOrder.getOrderItemSkuList()?.firstOrNull { it.skuId == skuId }
            if (sku != null) {
                (findViewById<View>(R.id.item_tv_title) as TextView).text = sku.itemName
                GlideLoader.load(this,
                        ImageUrlBuilder.build(sku.picUrl, ImageUrlBuilder.defaultSize()),
                        findViewById(R.id.item_iv_cover))
                (findViewById<View>(R.id.refund_tv_price) as TextView).text = "¥" + PriceFormatter.decimalFormat().format((sku.getSellPrice() * sku.getQuantity()).toFloat() / 100)
                // Overrides the refund type passed in the intent: SKUs in ship status use the ship
                // type and all others the default type.
                refundType = if (sku.getOrderStatus() == OrderStatus.SHIP.getStatus()) RefundType.shipType() else RefundType.defaultType()

                // Only the default type shows the status row and requires proof photos; the ship
                // type hides the row and makes photos optional.
                if (refundType == RefundType.defaultType()) {
                    (findViewById<View>(R.id.refund_tv_label) as TextView).text = "上传凭证（必填）"
                    findViewById<View>(R.id.refund_ly_status).visibility = View.VISIBLE
                } else {
                    (findViewById<View>(R.id.refund_tv_label) as TextView).text = "上传凭证"
                    findViewById<View>(R.id.refund_ly_status).visibility = View.GONE
                }
            }
        }
        // Refreshes even when no SKU matched, so the picture list is drawn once the load finishes.
        picAdapter?.refresh()
    }

    private fun applyRefundInfo(info: RefundSkuInfo) {
        (findViewById<View>(R.id.refund_tv_status) as TextView).text = if (RefundGoodsStatus.RECEIVED.getStatus() == info.goodsStatus) {
            goodsStatus = RefundGoodsStatus.RECEIVED
            RefundGoodsStatus.RECEIVED.getTitle()
        } else {
            goodsStatus = RefundGoodsStatus.UNRECEIVED
            RefundGoodsStatus.UNRECEIVED.getTitle()
        }
        // A null option becomes empty, and submit then asks the user to pick a reason.
        reason = if (info.reasonOption == null) "" else info.reasonOption!!
        (findViewById<View>(R.id.refund_tv_option) as TextView).text = reason

        (findViewById<View>(R.id.refund_et_intro) as EditText).setText(info.reason)
    }

    private fun addPhoto(filePath: String?) {
        // Null and duplicate paths are ignored, so picking the same image twice keeps one entry.
        if (filePath == null || photos.contains(filePath)) {
            return
        }
        photos.add(filePath)
        picAdapter?.refresh()
        // Compression starts as soon as a photo is added, so the cache may already be filled by
        // the time the user submits.
        cacheImageAsync(filePath)
    }

    private fun cacheImageAsync(filePath: String) {
        Thread { cacheImage(filePath) }.start()
    }

    /**
     * Runs off the main thread. Missing source files are skipped, and an image is compressed only
     * when its cache file is absent or empty.
     */
    private fun cacheImage(filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            val md5Name = file.name
            val cacheFile: File = CacheFiles.cacheFileByName(this, md5Name)
            if (!cacheFile.exists() || cacheFile.length() <= 0) {
                CacheFiles.compressImage(this, file.absolutePath)
            }
        }
    }

    private fun removePhoto(filePath: String?) {
        // Only the list changes; uploadedPaths keeps the entry, but doSubmit walks only photos, so
        // a removed photo is never sent.
        if (filePath == null || !photos.contains(filePath)) return
        photos.remove(filePath)
        picAdapter?.refresh()
    }

    private fun submit() {
        if (submitting) return
        // Set before validation so a second tap during validation or upload returns at once.
        submitting = true

        if (reason.isEmpty()) {
            ToastHelper.show(this, "请选择退款原因")
            submitting = false
            return
        }

        // Default-type refunds with received goods need at least one photo; other cases may submit
        // without any.
        if (refundType == RefundType.defaultType()
                && goodsStatus == RefundGoodsStatus.RECEIVED && photosEmpty()
        ) {
            ToastHelper.show(this, "请上传退货商品图片")
            submitting = false
            return
        }

        // Without photos the request is sent at once; otherwise it goes compress, then upload,
        // then doSubmit.
        if (photosEmpty()) {
            doSubmit()
        } else {
            compressPhotos()
        }
    }

    private fun compressPhotos() {
        showLoading("正在压缩图片")
        // Compresses on a worker thread, skipping photos uploaded in an earlier attempt, then
        // posts uploadMessage so the upload starts on the main thread.
        Thread(Runnable {
            for (filePath in photos) {
                if (filePath.isEmpty()) continue

                if (!uploadedPaths.containsKey(filePath)) {
                    cacheImage(filePath)
                }
            }
            handler.sendEmptyMessage(uploadMessage)
        }).start()
    }

    private fun uploadPhotos() {
        showLoading("正在上传")
        // Counters reset for each attempt. Every photo is uploaded again, including ones already
        // in uploadedPaths from a failed earlier attempt.
        uploadedCount = 0
        finishedUploads = 0
        for (filePath in photos) {
            val cacheFile: File = CacheFiles.cacheFileByPath(this, filePath)
            var uploadPath = filePath
            // Sends the compressed cache file when it exists and is non-empty, and the original
            // file otherwise.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                uploadPath = cacheFile.absolutePath
            }
            uploadPhoto(filePath, uploadPath)
        }
    }

    private fun uploadPhoto(filePath: String, uploadFilePath: String) {
        // filePath keys the result in uploadedPaths, while uploadFilePath is the file actually
        // sent.
        UploadApi.api().uploadPic(FileUtils.createPart(uploadFilePath)).enqueue(object : ApiCallback<UploadPicInfo>(this) {
            override fun onSuccess(call: Call<UploadPicInfo>?, response: Response<UploadPicInfo>?) {
                val body = response?.body() ?: return
                val path = body.path ?: return
                uploadedCount++
                uploadedPaths[filePath] = path
                // The refund goes out once every photo has a path, e.g. with 3 photos the third
                // successful upload calls doSubmit.
                if (uploadedCount >= photos.size) doSubmit()
            }

            override fun onFinish() {
                hideLoading()
                // Once every upload of this attempt has ended and one failed or returned no path,
                // the attempt ends, so the user can submit again.
                if (++finishedUploads >= photos.size && uploadedCount < photos.size) submitting = false
                super.onFinish()
            }
        })
    }

    private fun doSubmit() {
        // Stays null when there are no photos; otherwise it holds server paths in photo order,
        // skipping any photo without one.
        var pics: MutableList<String?>? = null
        if (!photosEmpty()) {
            pics = ArrayList()
            for (filePath in photos) {
                if (filePath.isEmpty()) continue
                val uploadedImage = uploadedPaths[filePath]
                if (uploadedImage == null || uploadedImage.isEmpty()) continue
                pics.add(uploadedImage)
            }
        }

        val skuNums = ArrayList<OrderRefundReq.OrderRefundSkuNum>()
        val subOrder = orderDetail?.subOrder
        // Without a loaded detail nothing is sent, and the attempt ends so the user can try again.
        if (subOrder == null) {
            submitting = false
            return
        }

        val foundOrderRefundSku =
                subOrder.getOrderItemSkuList()?.firstOrNull {
                    it.skuId == skuId
                } ?: run {
                    submitting = false
                    return
                }
        val sku = foundOrderRefundSku

        // Claims the SKU's full quantity with the current goods status, or an empty status when
        // none was chosen.
        skuNums.add(OrderRefundReq.OrderRefundSkuNum(sku.getSkuId(),
                sku.getQuantity(),
                goodsStatus?.getStatus() ?: ""))

        val req = OrderRefundReq(orderNo, refundType, reason, skuNums)
        req.setPics(pics)
        // The typed description is taken from the field at send time, not stored earlier.
        req.setReason((findViewById<View>(R.id.refund_et_intro) as EditText).text.toString())

        val call: Call<OrderReturnResp> =
                ApiClient2.api().applyRefund(req)
        call.enqueue(object : ApiCallback<OrderReturnResp>(this) {
            override fun onSuccess(call: Call<OrderReturnResp>?, response: Response<OrderReturnResp>?) {
                if (response?.body() == null) return
                ToastHelper.show(this@RefundApplyActivity, "退款申请成功")
                // After success the stack is reduced to HomeActivity and the refund list is
                // opened.
                WGBaseActivity.finishAllExcept(HomeActivity::class.java)
                RefundListActivity.start(this@RefundApplyActivity)
            }

            override fun onFinish() {
                // Releases submitting when the request ends, so a failed request can be retried.
                submitting = false
            }
        })
    }

    private fun photosEmpty(): Boolean {
        return photos.isEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes and cancelled picks.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            handlePickResult(data)
        }
    }

    fun handlePickResult(data: Intent?) {
        if (data == null) return
        // Each path goes through addPhoto, so duplicates are dropped and caching starts for each
        // new one.
        val images = Matisse.obtainPathResult(data)
        for (image in images) {
            addPhoto(image)
        }
    }

    fun openPicker() {
        // Reached through showChoose once RefundPermissions grants access. Camera capture writes
        // through the file provider authority given in the capture strategy.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .capture(true)
                .maxSelectable(maxPhotos - photos.size)
                .imageEngine(ImageEngineImpl())
                .showSingleMediaType(true)
                .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish)
                .forResult(pickRequestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to RefundPermissions, which then calls showChoose, showDenied or
        // showNeverAskAgain.
        RefundPermissions.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Called by RefundPermissions. Confirming calls request.proceed(), and cancelling the dialog calls
     * request.cancel().
     */
    fun showRationale(request: PermissionRequest) {
        val dialog = WGDialog(this)
        dialog.setMessage("为了获取图片, 请打开权限")
        dialog.setRightText("确定")
        dialog.setItemListener(WGDialog.Item.RIGHT, object : ActionSheetListener {
            override fun onItemClick(position: Int, isDialog: Boolean) {
                request.proceed()
            }
        })
        dialog.setCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                request.cancel()
            }
        })
        dialog.display()
    }

    // The names RefundApplyPermissions calls openPicker, showPermissionDenied and showGoToSettings by.
    fun showChoose() = openPicker()
    fun showDenied() = showPermissionDenied()
    fun showNeverAskAgain() = showGoToSettings()

    fun showPermissionDenied() {
        ToastHelper.show(this, "无法获取相机和存储权限, 请去系统设置中打开权限")
    }

    fun showGoToSettings() {
        // The right button opens this app's detail page in system settings, where permissions can
        // be switched on.
        val dialog = WGDialog(this)
        dialog.setMessage("无法获取相机和存储权限, 请去系统设置中打开权限")
        dialog.setLeftText("取消")
        dialog.setRightText("去设置")
        dialog.setItemListener(WGDialog.Item.RIGHT, object : ActionSheetListener {
            override fun onItemClick(position: Int, isDialog: Boolean) {
                val intent = Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package",
                        this@RefundApplyActivity.packageName, null)
                this@RefundApplyActivity.startActivity(intent)
            }
        })
        dialog.display()
    }

    companion object Launcher {
        /**
         * fromReturn is stored as showReturnDetail and makes loadData also fetch the earlier
         * return's details. refundType defaults to the default type but is replaced once the order
         * detail loads.
         */
        fun start(activity: Activity, subOrderNo: String,
                  skuId: Long, refundType: Int = RefundType.defaultType(), fromReturn: Boolean = false) {
            val intent = Intent(activity, RefundApplyActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.KEY_SUB_ORDER_ID, subOrderNo)
            intent.putExtra(IntentKeys.RouterKeys.KEY_SKU_ID, skuId)
            intent.putExtra(IntentKeys.RouterKeys.KEY_REFUND_TYPE, refundType)
            intent.putExtra(IntentKeys.RouterKeys.KEY_SHOW_RETURN_DETAIL, fromReturn)
            activity.startActivity(intent)
        }
    }
}
