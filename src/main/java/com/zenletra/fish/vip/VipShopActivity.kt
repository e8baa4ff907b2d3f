/*
 * Screen for the member's own shop: a header with avatar and nickname, then a two-column grid of
 * the shop's products loaded from the server. One ProductionOrderAdapter feeds the grid, supplies
 * its span sizes and also backs the ItemTouchHelper's SwipeCallback. The adapter receives
 * saveOrder as its lambda, and saveOrder sends the adapter's current order to the server. This
 * activity is the click listener for the navigation bar and for the adapter's items, routing a
 * delete tap to a server delete and any other product tap to the product page.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.DpConverter
import com.zenletra.fish.GridSpacingItemDecoration
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.ProductionOrderAdapter
import com.zenletra.fish.R
import com.zenletra.fish.SwipeCallback
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ProductionInfo
import com.zenletra.fish.http.entity.req.VipShopReq
import com.zenletra.fish.http.entity.resp.ShopListResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ImageUrls
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class VipShopActivity : BaseActivity(), View.OnClickListener {
    private var shopAdapter: ProductionOrderAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_shop)
        initViews()
        requestShopList()
    }

    override fun onClick(v: View) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.navigation_iv_right) {
            ShareActivity.startShopShare(this)
        } else if (v?.id == R.id.item_iv_delete && v.tag is ProductionInfo) {
            deleteProduction(v.tag as ProductionInfo)
        } else if (v?.tag is ProductionInfo) {
            val production = v.tag as ProductionInfo
            ProductionActivity.launch(this, production.productionId)
        }
    }

    private fun initViews() {
        val navBar = findViewById<LinearLayout>(R.id.navigation)
        val left = findViewById<RelativeLayout>(R.id.navigation_rl)
        adjustTitle(navBar, left)

        val title = findViewById<TextView>(R.id.navigation_title)
        title.text = "我的店铺"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_right).setImageResource(R.drawable.ic_nav_share)
        findViewById<ImageView>(R.id.navigation_iv_right).setOnClickListener(this)

        val avatarUrl = ImageUrls
                .appendSuffix(AccountManager.getAccount().avatar, ImageUrls.getSuffix200())
        ImageLoader.loadUrlWithOptions(this, avatarUrl, findViewById(R.id.vip_iv_avatar),
                RequestOptions().circleCrop())

        findViewById<TextView>(R.id.vip_tv_name).text = AccountManager.getAccount().nickName

        // The adapter is given saveOrder as its lambda, so the sequence recorded by the adapter is
        // what gets sent to the server.
        shopAdapter = ProductionOrderAdapter { saveOrder() }
        shopAdapter?.setOnClickListener(this)
        val layoutManager = GridLayoutManager(this, 2)
        // The adapter's own lookup decides how many of the two columns each item takes.
        layoutManager.spanSizeLookup = shopAdapter!!.OrderSpanSizeLookup()
        findViewById<RecyclerView>(R.id.vip_recycler_view).adapter = shopAdapter
        findViewById<RecyclerView>(R.id.vip_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.vip_recycler_view)
                .addItemDecoration(GridSpacingItemDecoration(DpConverter.dpToPx(12, this)))
        val itemTouchHelper = ItemTouchHelper(
                SwipeCallback(shopAdapter,
                        getSystemService(Context.VIBRATOR_SERVICE) as Vibrator))
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.vip_recycler_view))
    }

    private fun requestShopList() {
        MemberCenterApi.instance.searchShopItems(Empty)
                .enqueue(object : CommonCallback<ShopListResp>(this) {
                    override fun onSuccess(call: Call<ShopListResp>?, response: Response<ShopListResp>?) {
                        // A response with no body leaves the grid unchanged.
                        response?.body()?.run { showShopList(this) }
                    }
                })
    }

    private fun showShopList(resp: ShopListResp) {
        val products = mutableListOf<ProductionInfo>()
        resp.list?.forEach {
            if (it.item != null) {
                // Each item is given its entry's orderNum before being shown; entries without an
                // item are skipped, so the grid can hold fewer products than resp.list.
                it.item!!.orderNum = it.orderNum
                products.add(it.item!!)
            }
        }
        shopAdapter?.setOrders(products)
    }

    /**
     * Rebuilds the entire position list from the adapter each time, pairing every product id with
     * its 1-based index as strings; index 0 becomes "1". The success callback is empty, so nothing
     * changes locally after the update.
     */
    fun saveOrder() {
        val orders = mutableListOf<VipShopReq.ShopOrder>()
        // Positions sent to the server start at 1
        shopAdapter?.getOrders()?.forEachIndexed { index, item ->
            orders.add(VipShopReq.ShopOrder(item.productionId.toString(), (index + 1).toString()))
        }
        val req = VipShopReq(orders)
        MemberCenterApi.instance.updateShopItem(req).enqueue(object : CommonCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
            }
        })
    }

    private fun deleteProduction(production: ProductionInfo) {
        MemberCenterApi.instance.deleteShopItem(Pair("itemId", production.productionId))
                .enqueue(object : CommonCallback<Empty>(this) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        // The product leaves the grid only after the server confirms the delete;
                        // on failure it stays visible.
                        shopAdapter?.removeProduct(production)
                    }
                })
    }

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, VipShopActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
