/*
 * Builds a price table row for every SKU combination in the product draft and saves the edited
 * values back. Rows are built on a worker thread from the draft's spec map and any prices saved
 * earlier. They are then shown through SkuPriceAdapter on the UI thread. The batch dialog
 * overwrites stock, price and weight on all rows. The next button fills blank fields with zero
 * before storing the rows in DraftManager and closing.
 */
package com.zenletra.fish.seller.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.BatchPriceDialog
import com.zenletra.fish.R
import com.zenletra.fish.SkuPriceAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.SkuPrice

class PublishProdPriceActivity : BaseActivity(), View.OnClickListener {


    companion object PriceLauncher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PublishProdPriceActivity::class.java))
        }
    }
    /**
     * Created in initViews before loadSkuData runs. Both the loaded rows and batch edits work
     * directly on the list returned by its getDatas.
     */
    var skuAdapter: SkuPriceAdapter? = null
        private set

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_publich_prod_price)
        initViews()
    }

    private fun initViews() {
        initNavigationBar(findViewById<View>(R.id.navigation) as LinearLayout, findViewById<View>(R.id.navigation_rl) as RelativeLayout)
        var tvViewNavigationTitle = findViewById<View>(R.id.navigation_title) as TextView
        tvViewNavigationTitle.text = "商品价格"

        var navigationLeftImageView = findViewById<View>(R.id.navigation_iv_left) as ImageView
        navigationLeftImageView.setOnClickListener(this)

        var viewNavigationViewLine = findViewById<View>(R.id.navigation_iv_line) as ImageView
        viewNavigationViewLine.visibility = View.VISIBLE

        val tvRight: TextView = findViewById<View>(R.id.navigation_tv_right) as TextView
        tvRight.text = "批量设置"
        findViewById<View>(R.id.navigation_tv_right).setOnClickListener(this)

        findViewById<TextView>(R.id.shop_publish_price_tv_next).setOnClickListener(this)

        skuAdapter = SkuPriceAdapter()
        findViewById<RecyclerView>(R.id.sku_value_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.sku_value_list).adapter = skuAdapter

        loadSkuData()
    }

    private fun loadSkuData() {
        showLoading()
        // Combining specs with saved prices runs off the UI thread. The loading indicator shown
        // just before is hidden on the UI thread once the rows are added.
        object : Thread() {
            override fun run() {
                var datas = ArrayList<SkuPrice>()
                var skuValues = ArrayList<List<String>>()
                val skuMap = DraftManager.instance.getSkuMap()
                val priceList = DraftManager.instance.getSkuPrices()
                if (skuMap != null) {
                    // Value lists are taken in the map's key order and null entries are skipped,
                    // so that order decides which spec comes first in each row label.
                    for (key in skuMap.keys) {
                        val values = skuMap.get(key)
                        if (values != null) {
                            skuValues.add(values)
                        }
                    }
                }

                // Two specs give their cross product, joined with a full-width comma. For example,
                // first values [S, M] and second values [A, B] give the four rows S，A, S，B, M，A
                // and M，B.
                if (skuValues.size == 2) {
                    val firstSku = skuValues.get(0)
                    val secondSkus = skuValues.get(1)
                    for (first in firstSku) {
                        for (sec in secondSkus) {
                            val skuValue  = first.plus("，").plus(sec)
                            var storageNum = ""
                            var price = ""
                            var weight = ""
                            if (priceList != null) {
                                // Saved prices are matched by exact label. Because the loop has no
                                // break, the last matching entry wins, and a combination with no
                                // match keeps empty fields.
                                for (skuPrice in priceList) {
                                    if (skuPrice.skuValue == skuValue) {
                                        storageNum = skuPrice.storageNum
                                        price = skuPrice.price
                                        weight = skuPrice.weight
                                    }
                                }
                            }
                            datas.add(SkuPrice(skuValue, storageNum, price, weight))
                        }
                    }
                } else if (skuValues.size == 1) {
                    // With a single spec, each value is its own row label and gets its saved
                    // prices the same way.
                    for (value in skuValues.get(0)) {
                        var storageNum = ""
                        var price = ""
                        var weight = ""
                        if (priceList != null) {
                            for (skuPrice in priceList) {
                                if (skuPrice.skuValue == value) {
                                    storageNum = skuPrice.storageNum
                                    price = skuPrice.price
                                    weight = skuPrice.weight
                                }
                            }
                        }
                        datas.add(SkuPrice(value, storageNum, price, weight))
                    }
                } else {
                    // Zero specs, or more than two, cannot form rows, so a prompt is shown and the
                    // screen closes. datas stays empty in that case, so nothing is added below.
                    this@PublishProdPriceActivity.runOnUiThread {
                        ToastHelper.show(this@PublishProdPriceActivity, "请先设置规格")
                        finish()
                    }
                }

                // Rows are appended to the adapter's list, and the adapter is notified on the UI
                // thread.
                skuAdapter?.getDatas()?.addAll(datas)
                this@PublishProdPriceActivity.runOnUiThread {
                    skuAdapter?.notifyDataSetChanged()
                    hideLoading()
                }
            }
        }.start()
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<View>(R.id.navigation_iv_left) as ImageView -> {
                finish()
            }
            findViewById<View>(R.id.navigation_tv_right) -> {
                BatchPriceDialog(this, object : BatchPriceDialog.BatchPriceListener{
                    // Applies the same stock, price and weight to every row, replacing whatever
                    // each row held.
                    override fun onConfirm(storageNum: String, price: String, weight: String) {
                        skuAdapter?.getDatas()?.let {
                            for (skuPrice in it) {
                                skuPrice.weight = weight
                                skuPrice.price = price
                                skuPrice.storageNum = storageNum
                            }
                        }

                        skuAdapter?.notifyDataSetChanged()
                    }

                }).show()
            }
            findViewById<View>(R.id.shop_publish_price_tv_next) -> {
                val datas = skuAdapter?.getDatas()
                if (datas != null) {
                    for (data in datas) {
                        // Blank fields are stored as 0 so that no saved row has an empty field.
                        // The draft receives the adapter's own list, or null when there is no
                        // adapter.
                        if (data.price.isEmpty()) data.price = "0"
                        if (data.weight.isEmpty()) data.weight = "0"
                        if (data.storageNum.isEmpty()) data.storageNum = "0"
                    }
                }

                DraftManager.instance.setSkuPrices(datas)
                finish()
            }
        }
    }
}
