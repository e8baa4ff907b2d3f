/*
 * Shows a floating product card for a live room, with a price and a picture, and starts hidden.
 * showInfo or refreshLiveUIType set the room id and the viewer role, and show fills the card from
 * a RecommendItem and remembers its id. Tapping the picture opens that product's page, but only
 * for watching roles.
 */
package com.zenletra.fish.live.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.zenletra.common.glide.load
import com.zenletra.fish.LiveProdManager
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.resp.RecommendItem
import com.zenletra.fish.prod.ProductionActivity.ProductionLauncher
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ImageUrlBuilder
import kotlinx.android.synthetic.main.layout_live_hot_prod_view.view.*

class LiveHotProdView @JvmOverloads constructor(context: Context?, set: AttributeSet?) : FrameLayout(context, set), View.OnClickListener {


    private var liveUIType: LiveUIType = LiveUIType.USER_WATCHING
    private var liveId:Long = 0
    private var prodId:Long = 0



    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_hot_prod_view, this)
        root_view.visibility = View.GONE
        live_hot_prod_iv_pic.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.live_hot_prod_iv_pic -> {
                // Other roles and non-Activity contexts ignore the tap; the product list manager
                // is refreshed before the product page is launched.
                if (context is Activity && (liveUIType == LiveUIType.USER_WATCHING || liveUIType == LiveUIType.MANAGER_WATCHING)) {
                    LiveProdManager.get().refresh()
                    ProductionLauncher.launch(context as Activity, prodId, liveId, 1,true)
                }
            }
        }
    }

    fun showInfo(liveUIType:LiveUIType, liveId:Long) {
        this.liveId = liveId
        this.liveUIType = liveUIType
    }

    fun refreshLiveUIType(liveUIType: LiveUIType) {
        this.liveUIType = liveUIType
    }

    fun show(item: RecommendItem?) {
        root_view.visibility = View.VISIBLE
        // A null item still reveals the card but keeps the previous product id, price and picture.
        if (item == null)
            return
        prodId = item.id
        // marketPrice is in hundredths: 1999 becomes 19.99 before formatting and then gets a ¥
        // prefix.
        live_hot_prod_tv_price.text = "¥" + PriceFormatter.get().format(item.marketPrice.toFloat() / 100)
        live_hot_prod_iv_pic.load(context, ImageUrlBuilder.build(item.itemUrl, ImageUrlBuilder.defaultSize()))
    }

    fun hide() {
        root_view.visibility = View.GONE
        live_hot_prod_tv_price.text = ""
        live_hot_prod_iv_pic.background = null
    }

    fun getProdId():Long {
        return prodId
    }
}
