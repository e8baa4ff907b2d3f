/*
 * Shows one product's detail page. onCreate reads the product id from the intent, builds the list,
 * and then sends three independent requests (detail, recent comments, coupons), each of which
 * fills its own part of the adapter, plus a cart-count request when logged in. Scrolling the list
 * fades the navigation bar in. Add-to-cart and buy go through the login check, then the SKU
 * dialog, then a cart save or an order preview that opens settlement. Sharing, the SKU dialog and
 * the virtual-item check depend on productDetail, and the coupon dialog on coupons, so those
 * actions do nothing until their request has succeeded.
 */
package com.zenletra.fish.prod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.H5Activity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.home.LoginActivity
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.http.entity.bean.ProductionDetailInfo
import com.zenletra.fish.http.entity.bean.SkuInfo
import com.zenletra.fish.http.entity.req.PreOrder
import com.zenletra.fish.http.entity.req.PreOrderInfo
import com.zenletra.fish.http.entity.resp.CartCountResp
import com.zenletra.fish.http.entity.resp.CommentRecentResp
import com.zenletra.fish.http.entity.resp.CouponFindResp
import com.zenletra.fish.http.entity.resp.OrderPreResp
import com.zenletra.fish.http.entity.resp.ProdDetailResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.coupon.CouponSelectDialog
import com.zenletra.fish.order.SettleActivity
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CommentApi
import com.zenletra.fish.OrderApi
import com.zenletra.fish.ProductApi
import com.zenletra.fish.CouponAdapter
import com.zenletra.fish.CouponApi
import com.zenletra.fish.ProductDetailAdapter
import com.zenletra.fish.UriRouter
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ImageUrls
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_production.*
import retrofit2.Call
import retrofit2.Response

/**
 * 商品详情页
 */
class ProductionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Every launch form stores the id under UriRouter.getProdIdKey(), the key onCreate reads back;
     * an intent without it gives product id 0.
     */
    companion object Launcher {
        fun launch(activity: Activity, id: Long) {
            val intent = Intent(activity, ProductionActivity::class.java)
            intent.putExtra(UriRouter.getProdIdKey(), id)
            activity.startActivity(intent)
        }

        // The other forms callers use to open this page; all of them open it through launch.
        val launcher: Launcher get() = this

        /**
         * Precondition: context must be a non-null Activity, or the unchecked cast throws before
         * any intent is built.
         */
        fun launch(context: Context?, id: Long) = launch(context as Activity, id)
        fun start(activity: Activity, id: Long) = launch(activity, id)
        fun open(activity: Activity, id: Long) = launch(activity, id)

        /**
         * The form of the shop page, which waits for a result. This page reads no live id, source
         * type or flag: they are taken for the callers' sake only.
         */
        fun launch(activity: Activity, id: Long, liveId: Long, sourceType: Int, flag: Boolean, requestCode: Int) {
            // Same intent as the plain launch, but started for a result, so the caller's
            // onActivityResult receives its requestCode when this page finishes.
            val intent = Intent(activity, ProductionActivity::class.java)
            intent.putExtra(UriRouter.getProdIdKey(), id)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /** The form of the live room (live id, source type, flag: not read by this page). */
    object ProductionLauncher {
        /**
         * Drops the extra arguments and opens the page like any plain launch.
         */
        fun launch(activity: Activity, id: Long, liveId: Long, sourceType: Int, flag: Boolean) = Launcher.launch(activity, id)
    }

    /**
     * id
     */
    private var productId: Long = 0
    /**
     * 商品详情
     */
    private var productDetail: ProductionDetailInfo? = null
    /**
     * 选择的sku信息
     */
    private var selectedSku: SkuInfo? = null

    /**
     * 滑动的偏移量
     */
    private var scrollOffset = 0
    /**
     * 导航栏高度
     */
    private var navHeight = 0f
    /**
     * 列表适配器
     */
    private var adapter: ProductDetailAdapter? = null
    /**
     * 可领取的优惠券列表
     */
    private var coupons: List<CouponInfo>? = null

    /**
     * 去分享
     */
    private val requestCode = BaseActivity.nextRequestCode()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_production)
        // A missing extra yields 0, and the requests below are still sent with that id.
        productId = intent.getLongExtra(UriRouter.getProdIdKey(), 0)
        // initViews must run first because the request callbacks write into adapter and the badge
        // views it prepares.
        this.initViews()
        this.loadData()
        this.loadCartCount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) {
            //分享返回
        }
        // Every request code is still passed to the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives clicks from the bottom bar and from list rows, since the adapter is given this
     * listener; the coupon, comment-count and ask-friend ids are not registered in initViews, so
     * they arrive only through the adapter.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            //返回
            onBackPressed()
        } else if (v?.id == R.id.navigation_iv_right) {
            //分享
            if (checkLogin()) {
                // Does nothing if the detail request has not yet succeeded.
                this.share()
            }
        } else if (v?.id == R.id.prod_tv_home) {
            //首页
            WGBaseActivity.SetTabHome(HomeActivity::class.java)
        } else if (v?.id == R.id.prod_rl_cart) {
            //购物车
            HomeActivity.launch(this, UriRouter.getCartPage())
        } else if (v?.id == R.id.prod_tv_add) {
            //加入购物车
            if (checkLogin()) {
                // The flags tell the SKU dialog's callback which action to run once a SKU is
                // picked.
                this.showSkuDialog(toBuy = false, toCart = true)
            }
        } else if (v?.id == R.id.prod_tv_buy) {
            //购买
            if (checkLogin()) {
                this.showSkuDialog(toBuy = true, toCart = false)
            }
        } else if (v?.id == R.id.prod_ly_coupon) {
            //优惠券展示
            this.showCouponDialog()
        } else if (v?.id == R.id.prod_tv_comment_count) {
            //从详情列表过来, 去评价列表页面
            CommentListActivity.start(this, productId)
        } else if (v?.id == R.id.prod_tv_ask_friend) {
            //ask friend
            H5Activity.open(this, H5Activity.getAskFriendUrl() + productId)
        }
    }

    //---init---

    /**
     * 初始化
     */
    private fun initViews() {
        // 计算热区
        this.navHeight = resources.getDimension(R.dimen.wg_navigation_height) + getStatusBarHeight()
        // navHeight, computed just above as bar height plus status bar height, is the scroll
        // distance over which the bar fades in.
        adjustTitle(navigation, navigation_rl)

        navigation_title.text = "商品详情"
        navigation_iv_left.setOnClickListener(this)
        navigation_iv_right.setImageResource(R.drawable.ic_nav_share)
        navigation_iv_right.setOnClickListener(this)
        navigation_iv_right.visibility = View.VISIBLE

        //透明度
        navigation_title.alpha = 0f
        // The bar's title, background and divider start fully transparent and are revealed only by
        // the scroll listener below.
        navigation_iv_trans.alpha = 0f
        navigation_iv_line.alpha = 0f

        prod_tv_home.setOnClickListener(this)
        prod_rl_cart.setOnClickListener(this)
        prod_tv_add.setOnClickListener(this)
        prod_tv_buy.setOnClickListener(this)

        val lm = LinearLayoutManager(this)
        prod_recycler_view.layoutManager = lm
        (prod_recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = ProductDetailAdapter(this)
        adapter?.setClickListener(this)
        prod_recycler_view.adapter = adapter
        prod_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Sums every dy, so scrollOffset is the total scroll since creation and is never
                // reset when the list content changes.
                scrollOffset += dy

                // Example: navHeight 200 and scrollOffset 50 give alpha 0.25; any offset of 200 or
                // more keeps the bar fully opaque.
                val alpha = if (scrollOffset < navHeight) {
                    scrollOffset / navHeight
                } else {
                    1f
                }
                navigation_title.alpha = alpha
                navigation_iv_trans.alpha = alpha
                navigation_iv_line.alpha = alpha

            }
        })
    }

    //---load---


    private fun loadData() {
        //商品信息
        val req3 = ProductApi.get()
                .queryProductDetail(Pair("id", productId))
        // Responses can arrive in any order; each callback touches only its own adapter section,
        // and a null body or field leaves that section unchanged.
        req3.enqueue(object : CommonCallback<ProdDetailResp>(this@ProductionActivity) {
            override fun onSuccess(call: Call<ProdDetailResp>?, response: Response<ProdDetailResp>?) {
                response?.body()?.detail?.let {
                    showDetail(detail = it)
                }
            }
        })
        //最新评价
        val req1 = CommentApi.get()
                .queryRecentComments(Pair("itemId", productId))
        req1.enqueue(object : CommonCallback<CommentRecentResp>(this@ProductionActivity) {
            override fun onSuccess(call: Call<CommentRecentResp>?, response: Response<CommentRecentResp>?) {
                response?.body()?.commentVO?.let {
                    showComments(comment = it)
                }
            }
        })
        //优惠券
        CouponApi.service.findCoupons(Pair("itemId", productId))
                .enqueue(object : CommonCallback<CouponFindResp>(this@ProductionActivity) {
                    override fun onSuccess(call: Call<CouponFindResp>?, response: Response<CouponFindResp>?) {
                        response?.body()?.let {
                            showCoupons(resp = it)
                        }
                    }
                })
    }

    /**
     * 购物车数量
     */
    private fun loadCartCount() {
        // Logged-out users get no request, so the badge keeps whatever visibility the layout gives
        // it.
        if (!AccountManager.isLoggedIn()) {
            return
        }
        OrderApi.get()
                .countCartItems(Empty)
                .enqueue(object : CommonCallback<CartCountResp>(this@ProductionActivity) {
                    override fun onSuccess(call: Call<CartCountResp>?, response: Response<CartCountResp>?) {
                        val info = response?.body()
                        if (info != null) {
                            // A count of zero or less hides the badge rather than showing "0".
                            if (info.count > 0) {
                                prod_tv_cart_count.visibility = View.VISIBLE
                                prod_tv_cart_count.text = "${info.count}"
                            } else {
                                prod_tv_cart_count.visibility = View.GONE
                            }
                        }
                    }
                })
    }

    /**
     * 刷新展示
     */
    private fun showDetail(detail: ProductionDetailInfo) {
        // Stored for later use by the SKU dialog, sharing and isVirtualItem; the add-to-cart
        // button is hidden below only for virtual items.
        this.productDetail = detail
        //detail
        adapter?.setProduction(production = detail)
        //介绍图片
        adapter?.setPictures(list = detail.detail?.contextPics)
        //加入购物车, 虚拟产品隐藏
        prod_tv_add.visibility = if (this.isVirtualItem()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 展示评论
     */
    private fun showComments(comment: CommentRecentResp.CommentRecent) {
        // A count of zero or less returns early, so the adapter never receives an empty comment
        // section.
        if (comment.commentCount <= 0) {
            return
        }
        adapter?.setRecentComment(comment = comment)
    }

    /**
     * 展示优惠券: 未领取的在前
     */
    private fun showCoupons(resp: CouponFindResp) {
        // Example: not received [A, B] and received [C] become [A, B, C]; a null list counts as
        // empty. The same list is kept for the coupon dialog.
        val list = resp.notReceiveCouponVO.orEmpty() + resp.receivedCouponVO.orEmpty()
        this.coupons = list
        adapter?.setCoupons(list)
    }

    /**
     * 显示sku面板
     */
    private fun showSkuDialog(toBuy: Boolean, toCart: Boolean) {
        // No dialog opens until the detail has loaded.
        productDetail?.let {
            val skuDialog = SkuDialog(this@ProductionActivity, it) { skuInfo ->
                this.selectedSku = skuInfo
                // If both flags were true, buy would win; onClick passes exactly one as true.
                if (toBuy) {
                    this.buyNow(sku = skuInfo)
                } else if (toCart) {
                    this.addToCart(sku = skuInfo)
                }
            }
            skuDialog.show()
        }
    }


    /**
     * 加入购物车
     */
    private fun addToCart(sku: SkuInfo) {
        val params = mutableMapOf<String, Any>()
        // One request adds sku.count units of the chosen SKU to the cart.
        params["itemSkuId"] = sku.skuId
        params["amount"] = sku.count
        params["type"] = "add"
        val req = OrderApi.get().saveCartItem(params)
        req.enqueue(object : CommonCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                ToastUtils.showText(this@ProductionActivity, "添加成功，在购物车等亲~")
                // Refreshes the badge so it reflects the item just added.
                loadCartCount()
            }
        })
    }

    /**
     * 立刻购买
     */
    private fun buyNow(sku: SkuInfo) {
        // The single-item list is sent with the preview request and also handed to SettleActivity,
        // so both describe the same SKU and count.
        val orderItems = ArrayList<PreOrderInfo>()
        val preOrder = PreOrderInfo(sku.skuId, sku.count)
        orderItems.add(preOrder)

        // catId1 == 1 (see isVirtualItem) picks previewOrder399 and passes true to SettleActivity;
        // every other item uses previewOrder.
        if (!this@ProductionActivity.isVirtualItem()) {//实体商品
            val req = OrderApi.get()
                    .previewOrder(PreOrder(orderItems))
            req.enqueue(object : CommonCallback<OrderPreResp>(this@ProductionActivity) {
                override fun onSuccess(call: Call<OrderPreResp>?, response: Response<OrderPreResp>?) {
                    response?.body()?.previewOrder?.let {
                        SettleActivity.launch(this@ProductionActivity, it, orderItems)
                    }
                }
            })
        } else {//虚拟产品
            val req = OrderApi.get().previewOrder399(PreOrder(orderItems))
            req.enqueue(object : CommonCallback<OrderPreResp>(this@ProductionActivity) {
                override fun onSuccess(call: Call<OrderPreResp>?, response: Response<OrderPreResp>?) {
                    // Settlement opens only when the response carries a previewOrder; otherwise
                    // nothing visible happens here.
                    response?.body()?.previewOrder?.let {
                        SettleActivity.launch(this@ProductionActivity, it, orderItems, true)
                    }
                }
            })
        }
    }

    /**
     * 可用优惠券展示
     */
    private fun showCouponDialog() {
        // coupons stays null until the coupon request succeeds; an empty list still opens the
        // dialog, and its selection callback does nothing.
        coupons?.let {
            val couponDialog = CouponSelectDialog(this@ProductionActivity,
                    it, CouponAdapter.getUsableStatus()) { }
            couponDialog.show()
        }
    }

    /**
     * 分享
     */
    private fun share() {
        productDetail?.let {
            // Sharing stops quietly when the detail has no item.
            val item = it.item ?: return
            // The two branches differ only in how buildItemUrl is called; title, text, images, id
            // and price are the same.
            if (isVirtualItem()) {// 虚拟商品
                //分享地址
                val url = ShareActivity.buildItemUrl(true, item.productionId, true)
                // Both images come from the first picture URL. A null or empty list passes null
                // to appendSuffix.
                ShareActivity.startShare(this@ProductionActivity, item.name, item.name, url,
                        ImageUrls.appendSuffix(item.picUrls?.firstOrNull(), ImageUrls.getSuffix1080()),
                        ImageUrls.appendSuffix(item.picUrls?.firstOrNull(), ImageUrls.getSuffix200()),
                        item.productionId, item.marketPrice, requestCode)
            } else {//否则，实体商品
                //分享地址
                val url = ShareActivity.buildItemUrl(false, item.productionId)
                // Passes requestCode so the result comes back to onActivityResult above.
                ShareActivity.startShare(this@ProductionActivity, item.name, item.name, url,
                        ImageUrls.appendSuffix(item.picUrls?.firstOrNull(), ImageUrls.getSuffix1080()),
                        ImageUrls.appendSuffix(item.picUrls?.firstOrNull(), ImageUrls.getSuffix200()),
                        item.productionId, item.marketPrice, requestCode)
            }

        }
    }

    /**
     * 产品是否为虚拟产品
     */
    private fun isVirtualItem(): Boolean {
        // A missing detail or item compares null with 1L and gives false, so the item counts as
        // physical until the detail arrives.
        return when {
            productDetail?.item?.catId1 == 1L -> true
            else -> false
        }
    }

    /**
     * On false the caller stops; after signing in the user must tap the action again, because
     * nothing here resumes it.
     */
    private fun checkLogin(): Boolean {
        if (AccountManager.isLoggedIn()) {
            return true
        } else {
            ToastUtils.showResId(this@ProductionActivity, R.string.wg_login_tip)
            LoginActivity.launch(this@ProductionActivity)
            return false
        }
    }
}
