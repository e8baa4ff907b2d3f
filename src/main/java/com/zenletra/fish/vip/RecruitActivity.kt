/*
 * Lists suggested membership products and turns a tap on one into a settlement screen for a single
 * item. Suggestions come from HomeApi.suggestItems under a fixed code and fill a two-column grid;
 * a tap first checks AccountManager.isGoldMember, and only non-members go on. The chain then runs
 * in order: ProductApi.queryProductDetail fetches the product, its first SKU is given a count of
 * one, OrderApi.previewOrder399 builds a preview from that SKU, and SettleActivity is launched
 * with the preview and the same item list. Each step starts only from the previous step's success
 * callback.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.HomeApi
import com.zenletra.fish.OrderApi
import com.zenletra.fish.ProductApi
import com.zenletra.fish.ProductionListAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ProductionInfo
import com.zenletra.fish.http.entity.bean.SkuInfo
import com.zenletra.fish.http.entity.req.PreOrder
import com.zenletra.fish.http.entity.req.PreOrderInfo
import com.zenletra.fish.http.entity.resp.OrderPreResp
import com.zenletra.fish.http.entity.resp.ProdDetailResp
import com.zenletra.fish.http.entity.resp.ProdListResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.order.SettleActivity
import kotlinx.android.synthetic.main.activity_vip_recruit.*
import retrofit2.Call
import retrofit2.Response

class RecruitActivity : BaseActivity(), View.OnClickListener {

    private var adapter: ProductionListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_recruit)
        initViews()
        loadSuggestions()
    }

    /**
     * Refreshes the suggestions each time the activity comes back from a stopped state, for
     * example after returning from SettleActivity.
     */
    override fun onRestart() {
        super.onRestart()
        loadSuggestions()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> finish()
            // Product taps arrive here because the adapter is given this activity as its click
            // listener; the product is read from the tapped view's tag.
            v?.tag is ProductionInfo -> {
                if (AccountManager.isGoldMember()) {
                    ToastUtils.showText(this, "您已经是会员")
                } else {
                    val product: ProductionInfo = v.tag as ProductionInfo
                    loadProductDetail(product.productionId)
                }
            }
        }
    }

    private fun initViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "全球自选会员招募"
        navigation_iv_left.setOnClickListener(this)
        adapter = ProductionListAdapter().apply {
            setOnClickListener(this@RecruitActivity)
        }
        vip_recycler_view.adapter = adapter

        val manager = GridLayoutManager(this, 2)
        // The grid has two spans, and the adapter's lookup decides how many of them each item
        // takes; adapter was assigned just above, so the !! does not throw here.
        manager.spanSizeLookup = adapter!!.ProductSpanSizeLookup()
        vip_recycler_view.layoutManager = manager
    }

    private fun loadSuggestions() {
        HomeApi.get().suggestItems("code" to "index_member_item_suggest")
            .enqueue(object : CommonCallback<ProdListResp>(this) {
                override fun onSuccess(call: Call<ProdListResp>?, response: Response<ProdListResp>?) {
                    response?.body()?.list?.apply {
                        adapter?.setProducts(this)
                    }
                }
            })
    }

    private fun loadProductDetail(id: Long) {
        ProductApi.get().queryProductDetail("id" to id)
            .enqueue(object : CommonCallback<ProdDetailResp>(this) {
                override fun onSuccess(call: Call<ProdDetailResp>?, response: Response<ProdDetailResp>?) {
                    // Only the first SKU is ordered, with a quantity of one
                    response?.body()?.detail?.skuList?.forEachIndexed { index, bo ->
                        if (index == 0) {
                            bo.count = 1
                            submitPreOrder(bo)
                        }
                    }
                }
            })
    }

    private fun submitPreOrder(sku: SkuInfo) {
        // The same one-element list is both sent in the preview request and passed on to
        // SettleActivity with the preview.
        val products = ArrayList<PreOrderInfo>().apply {
            add(PreOrderInfo(sku.skuId, sku.count))
        }
        OrderApi.get().previewOrder399(PreOrder(products))
            .enqueue(object : CommonCallback<OrderPreResp>(this) {
                override fun onSuccess(call: Call<OrderPreResp>?, response: Response<OrderPreResp>?) {
                    response?.body()?.previewOrder?.apply {
                        SettleActivity.launcher.start(this@RecruitActivity, this, products, true)
                    }
                }
            })
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RecruitActivity::class.java))
        }
    }
}
