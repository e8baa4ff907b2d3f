/*
 * Shows a seller's shop page: the shop header followed by a two-column, paged product grid, with a
 * navigation bar that fades in as the list scrolls. onCreate reads the shop id, and loadShop
 * fetches the shop, keeps it in shopInfo and as the first entry of items, then starts the first
 * product page. Later pages load from the scroll listener. The shop owner can change the cover:
 * the picked image is previewed and uploaded, then its returned path is saved through
 * updateShopCover, with UploadCoverCallback and UpdateShopCallback handling the two network steps.
 * Edits and cover changes set RESULT_OK so the launching screen can react.
 */
package com.zenletra.fish.seller.shop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.PayApi
import com.zenletra.fish.R
import com.zenletra.fish.ShopHomeAdapter
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.req.SellerReq
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.live.LivePlayActivity
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_shop_home.*
import retrofit2.Call
import retrofit2.Response

class ShopHomeActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        /**
         * Starts the page for a result; with the default requestCode of 0 the caller still gets
         * onActivityResult, since startActivityForResult skips the result only for negative codes.
         */
        fun launch(activity: Activity, shopId: Long, requestCode: Int = 0) {
            val intent = Intent(activity, ShopHomeActivity::class.java)
            intent.putExtra(IntentKeys.shopIdKey, shopId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var shopId: Long = 0
    private var adapter: ShopHomeAdapter? = null
    /**
     * Total vertical scroll in pixels, summed from every onScrolled dy and never reset, so it
     * tracks the distance from the top of the list.
     */
    private var mScrollOffset: Float = 0f
    /**
     * Scroll distance over which the bar fades from transparent to opaque: navigation bar height
     * plus status bar height.
     */
    private var mNavigationHeight: Float = 0f

    /**
     * Copied from the loaded shop; the live button opens playback for liveId only while liveStatus
     * equals LiveStatus.LIVE.status.
     */
    private var liveId: Long = 0
    private var liveStatus: Int = 0

    private var shopInfo: SellerResp.ShopInfo? = null
    /**
     * Each instance takes its request codes from BaseActivity.nextId(); only PICK_IMAGE_REQUEST is
     * saved and restored across recreation.
     */
    private var PICK_IMAGE_REQUEST = BaseActivity.nextId()
    private var PRODUCTION_REQUEST = BaseActivity.nextId()

    /**
     * Backing list for the first page: index 0 holds the ShopInfo header, followed by the products
     * of page one.
     */
    private val items = arrayListOf<Any>()

    /**
     * Cleared when a page comes back empty or null, which stops the scroll listener from
     * requesting more pages.
     */
    private var hasMore: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A recreated instance calls nextId() again, so restoring the saved code keeps the
            // picker result matching the code the picker was started with.
            PICK_IMAGE_REQUEST = savedInstanceState.getInt("PICK_IMAGE_REQUEST", PICK_IMAGE_REQUEST)
        }
        setContentView(R.layout.activity_shop_home)
        shopId = intent.getLongExtra(IntentKeys.shopIdKey, 0)
        initViews()
        loadShop(shopId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("PICK_IMAGE_REQUEST", PICK_IMAGE_REQUEST)
    }

    fun initViews() {
        mNavigationHeight = resources.getDimension(R.dimen.wg_navigation_height) + statusBarHeight()
        setupNavigation(
            findViewById(R.id.navigation),
            findViewById(R.id.navigation_rl)
        )
        navigation_iv_left.setOnClickListener(this)
        // The bar starts fully transparent over the header; the scroll listener raises these
        // alphas.
        navigation_iv_line.alpha = 0F
        navigation_iv_trans.alpha = 0F
        navigation_title.alpha = 0f


        adapter = ShopHomeAdapter()
        adapter?.setClickListener(this)
        val gridLayoutManager = GridLayoutManager(this, 2)

        // Span sizes come from the adapter, so an item can take a width other than one of the two
        // columns.
        gridLayoutManager.spanSizeLookup = adapter!!.SpanLookup()
        shop_home_list.layoutManager = gridLayoutManager
        shop_home_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                mScrollOffset += dy
                // Example: with mNavigationHeight 200 and mScrollOffset 50 the alpha is 0.25; at
                // 200 or beyond it is held at 1 and the title and back icon switch to their dark
                // versions.
                val alpha = if (mScrollOffset < mNavigationHeight) {
                    mScrollOffset / mNavigationHeight
                } else {
                    navigation_title.setTextColor(
                        ColorResolver.getColor(
                            resources,
                            R.color.wg_color_black
                        )
                    )
                    navigation_iv_left.setImageDrawable(
                        ColorResolver.getDrawable(
                            resources,
                            R.drawable.ic_nav_back
                        )
                    )
                    1F
                }

                navigation_iv_trans.alpha = alpha
                navigation_title.alpha = alpha
                navigation_iv_line.alpha = alpha
                // The white title and white back icon come back only at exactly zero, that is, at
                // the top; between 0 and 1 the colors stay as last set.
                if (alpha == 0F) {
                    navigation_title.setTextColor(
                        ColorResolver.getColor(
                            resources,
                            R.color.wg_color_white
                        )
                    )
                    navigation_iv_left.setImageDrawable(
                        ColorResolver.getDrawable(
                            resources,
                            R.drawable.ic_nav_back_white
                        )
                    )
                }

                // load the next page when the list nears its end
                val lastVisible = gridLayoutManager.findLastVisibleItemPosition()
                val visibleCount = gridLayoutManager.childCount
                val totalCount = gridLayoutManager.itemCount
                // Example: 20 items, last visible position 18, 8 children on screen: 20 - 18 = 2
                // passes, 20 > 8 and 20 >= 4, so the next page is requested. The last two checks
                // keep a short list that fits on screen from paging.
                if (hasMore && (totalCount - lastVisible <= 2) && totalCount > visibleCount && totalCount >= 4) {
                    loadProducts(shopId, false)
                }
            }
        })
    }

    /**
     * Shows loading until the request finishes. On success it replaces items with just the shop
     * header, then requests the first product page with refresh = true.
     */
    private fun loadShop(shopId: Long) {
        showLoading()

        PayApi.instance.service()
            .getShop(Pair("shopId", shopId))
            .enqueue(object : ApiCallback<SellerResp.Shop>(this) {
                override fun onSuccess(call: Call<SellerResp.Shop>, response: Response<SellerResp.Shop>?) {
                    response?.body()?.let {
                        it.shop?.let {
                            shopInfo = it
                            navigation_title.text = it.shopName
                            liveId = it.liveingId

                            liveStatus = it.liveStatus

                            // Clearing here drops the old products, so a reload after an edit does
                            // not duplicate rows.
                            items.clear()
                            items.add(it)

                            loadProducts(shopId, true)
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }

    fun loadProducts(shopId: Long, refresh: Boolean) {
        // onScrolled fires many times per gesture, so this guard keeps one product request in
        // flight at a time.
        if (isLoadingMore() || isRefreshing()) return

        if (refresh) {
            showRefreshing()
        } else {
            showLoadingMore()
        }

        val params = LinkedHashMap<String, Any>()
        params["shopId"] = shopId
        // The page number comes from BaseActivity and moves up by one only after a non-null list
        // arrives.
        params["page"] = page()

        ApiClient.instance.service()
            .getShopProducts(params)
            .enqueue(object : ApiCallback<ItemResp.ShopProdList>(this) {
                override fun onSuccess(
                    call: Call<ItemResp.ShopProdList>,
                    response: Response<ItemResp.ShopProdList>?
                ) {
                    response?.body()?.let { prdList ->
                        prdList.list?.let {
                            showProductList(it)
                            setPage((page() + 1))
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoadingMore()
                }
            })
    }

    private fun showProductList(list: List<Any>?) {
        // On the first page the header-plus-products list is attached together with the adapter.
        // Later pages are appended to the adapter directly, not to items.
        if (page() == 1) {
            if (list != null) {
                items.addAll(list)
            }
            shop_home_list.adapter = adapter
            adapter?.setItems(items)
        } else {
            adapter?.appendItems(list)
        }

        hasMore = list != null && !list.isEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // After the shop info is edited, the caller is told of the change, and the page
                // reloads the shop and its first product page.
                ShopInfoEditActivity.requestCode -> {
                    setResult(RESULT_OK)
                    loadShop(shopId)
                }

                PICK_IMAGE_REQUEST -> handlePickedImage(data)

                PRODUCTION_REQUEST -> setResult(RESULT_OK)
            }
        }
    }

    /**
     * Only the first selected path is used, matching maxSelectable(1); the image is shown in the
     * header at once, before the upload completes.
     */
    private fun handlePickedImage(data: Intent?) {
        val imageState = Matisse.obtainPathResult(data)
        val path = imageState?.get(0)
        path?.let {
            uploadCover(it)
            GlideLoader.load(this, it, shop_head_bg_view)
        }
    }

    /**
     * Sends the file as a multipart part; UploadCoverCallback passes the returned server path on
     * to updateShopCover.
     */
    private fun uploadCover(path: String?) {
        showLoading("上传中...")
        path?.let {
            UploadApi.instance.service()
                .upload(FileUtils.createPart(it))
                .enqueue(UploadCoverCallback(this, this))
        }
    }

    override fun onClick(v: View?) {
        // Branches are tested in order, so a view with a product tag opens the product page before
        // the live and cover ids are checked.
        when {
            v?.id == R.id.navigation_iv_left -> finish()
            v?.id == R.id.rl_shop_edit -> ShopInfoEditActivity.launch(
                this,
                shopId
            )

            // Product cells carry their ProdItem in the view tag. The launch uses
            // PRODUCTION_REQUEST, so a RESULT_OK from the product page is passed on to this page's
            // caller.
            v?.tag is ItemResp.ProdItem -> {
                val item = v.tag as ItemResp.ProdItem
                val itemId = item.itemId
                ProductionActivity.launch(
                    this,
                    itemId,
                    0,
                    0,
                    false,
                    PRODUCTION_REQUEST
                )
            }

            // 点击直播按钮
            v?.id == R.id.iv_hint_live -> {
                when (liveStatus) {
                    // 直播中
                    LiveStatus.LIVE.status -> {
                        LivePlayActivity.start2(this, liveId)
                    }
                }
            }

            // 点击更换背景图
            v?.id == R.id.shop_head_bg -> {
                shopInfo?.let {
                    // Cover changes are offered only when the current user's id equals the shop's
                    // owner id.
                    if (it.shopOwnerId == UserManager.current().userId) {
                        showCoverMenu()
                    }
                }
            }
        }
    }

    private fun showCoverMenu() {
        val items = arrayOf("更改店铺封面")
        WGActionSheet(this)
            .setItems(
                items,
                object : DialogListener.ActionSheetListener {
                    override fun onSelected(index: Int, checked: Boolean) {
                        // The sheet has a single entry, so the index is ignored.
                        ShopCoverHelper.pickCover(this@ShopHomeActivity)
                    }
                })
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are handed to ShopCoverHelper together with this activity.
        ShopCoverHelper.onPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Allows one image only; the result arrives in onActivityResult under PICK_IMAGE_REQUEST.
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
            .forResult(PICK_IMAGE_REQUEST)
    }

    fun showPermissionToast() {
        ToastHelper.Toaster.show(this, "无法获取相机和存储权限, 请去系统设置中打开权限")
    }

    fun showPermissionDialog() {
        val dialog = WGDialog(this)
        dialog.setMessage("无法获取相机和存储权限, 请去系统设置中打开权限")
        dialog.setLeftText("取消")
        dialog.setRightText("去设置")
        dialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
            override fun onSelected(index: Int, checked: Boolean) {
                // The right button opens this app's system settings page, built from a package:
                // URI of packageName.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        })
        dialog.show()
    }

    /**
     * Resends the loaded shop's fields with the new cover, turning null hotline, summary and area
     * text into empty strings. Does nothing if the shop has not loaded.
     */
    internal fun updateShopCover(cover: String) {
        shopInfo?.let {
            showLoading("上传中...")
            val shop = SellerReq.UpdateShop(
                it.areaId,
                it.cityId,
                it.consumerHotline ?: "",
                it.provinceId,
                "",
                cover,
                shopId,
                it.shopSummary ?: "",
                it.areaString ?: ""
            )

            // UpdateShopCallback reports success and hides the loading shown above.
            PayApi.instance.service()
                .updateShop(shop)
                .enqueue(UpdateShopCallback(this, this, cover))
        }
    }
}
