/*
 * Renders the header of a product detail page: a square image pager with an index/total indicator,
 * title, prices, cross-border labels, brand, country, SKUs, features, an inviter banner, a recent
 * comment and coupon chips. The holder keeps the bound production and the image count between
 * calls. bindProduction fills most views and stores the production, while bindComment and
 * bindCoupons fill their own sections. bindCoupons reads the stored production, so it must run
 * after bindProduction. Rebinding the same productionId only copies hasCollect onto the stored
 * object and leaves the views unchanged.
 */
package com.zenletra.fish

import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.http.entity.bean.ProductionDetailInfo
import com.zenletra.fish.http.entity.resp.CommentRecentResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class ProductionDetailHolder(private val activity: Activity, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Fixed at construction to the accessor's imageBaseUrl, or to a built-in URL when that is
     * empty; later changes to the accessor are not picked up.
     */
    private val imageBaseUrl: String
    private var imageAdapter: ImagePagerAdapter2? = null

    private var production: ProductionDetailInfo? = null

    /**
     * Read by the page listener for the indicator's total, so selecting index 2 of 5 pictures
     * shows "3/5".
     */
    private var imageCount = 0

    init {
        imageBaseUrl = if (AppGlobals.accessor.imageBaseUrl.isEmpty()) {
            "http://file.store.example/platform/country/pic/"
        } else {
            AppGlobals.accessor.imageBaseUrl
        }

        val pager = itemView.findViewById<ViewPager>(R.id.prod_pager)
        val params = pager.layoutParams
        params.height = ScreenUtil.getScreenWidth(activity)
        pager.layoutParams = params
        imageAdapter = ImagePagerAdapter2(activity)
        pager.adapter = imageAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(index: Int) {
                val tvIndicator = itemView.findViewById<TextView>(R.id.prod_tv_indicator)
                tvIndicator.text = "${index + 1}/$imageCount"
            }
        })
    }

    /**
     * One listener serves the whole header, the comment-count label and the coupon row, so clicks
     * on any of the three reach the same listener with their own view.
     */
    fun setClickListeners(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.prod_tv_comment_count).setOnClickListener(listener)

        itemView.findViewById<LinearLayout>(R.id.prod_ly_coupon).setOnClickListener(listener)
    }

    fun bindProduction(t: ProductionDetailInfo?) {
        if (t == null) return

        val productionId = t.item.productionId
        // Same production already bound: only refresh the collect state
        if (production?.item?.productionId == productionId) {
            production?.hasCollect = t.hasCollect
            return
        }
        production = t

        val inf = t.item ?: return

        imageAdapter?.setImages(inf.picUrls)
        // A null picture list counts as zero, and the indicator then reads "1/0".
        imageCount = inf.picUrls?.size ?: 0
        val tvIndicator = itemView.findViewById<TextView>(R.id.prod_tv_indicator)
        tvIndicator.text = "1/${imageCount}"

        val tvTitle = itemView.findViewById<TextView>(R.id.prod_tv_title)
        tvTitle.text = inf.name

        // Cross-border items show the country row, the refund note and the tax tag. Other items
        // hide all three, which also clears what a recycled holder showed.
        if (isCrossBorder(t)) {
            itemView.findViewById<LinearLayout>(R.id.prod_ly_country).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.prod_tv_refund).visibility = View.VISIBLE
            t.country?.also {
                val tvCountry = itemView.findViewById<TextView>(R.id.prod_tv_country)
                tvCountry.text = it.description + " 海外直发"

                // The flag URL is the base plus the country code plus .png, so code "JP" gives
                // imageBaseUrl + "JP.png".
                ImageLoader.loadUrl(itemView.context, imageBaseUrl + it.code + ".png", itemView.findViewById(R.id.prod_iv_flag))
            }
            itemView.findViewById<TextView>(R.id.prod_tv_tag_free_tex).visibility = View.VISIBLE
        } else {
            itemView.findViewById<LinearLayout>(R.id.prod_ly_country).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.prod_tv_refund).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.prod_tv_tag_free_tex).visibility = View.GONE
        }

        val tvPriceFake = itemView.findViewById<TextView>(R.id.prod_tv_price_fake)
        // Strike through the original price, starting from the price view's paint flags
        tvPriceFake.paint.flags = itemView.findViewById<TextView>(R.id.prod_tv_price).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // showPrice is the struck-through price and priceReal is the charged one. Both are in
        // hundredths, so 12900 is formatted as 129.0f after the ￥ sign.
        val price = inf.showPrice
        tvPriceFake.text = "￥" + PriceFormatter.defaultFormatter.format(price / 100.0f)

        val priceReal = if (AccountManager.isGoldMember()) inf.memberPrice else inf.marketPrice
        itemView.findViewById<TextView>(R.id.prod_tv_price).text = "￥" + PriceFormatter.defaultFormatter.format(priceReal / 100.0f)

        itemView.findViewById<TextView>(R.id.prod_tv_tag_free_ship).visibility = if (inf.freeFreight) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.prod_tv_recommend).text = inf.description

        // A missing brand or country leaves the label with an empty value rather than hiding it.
        itemView.findViewById<TextView>(R.id.prod_tv_brand).text = "【品　　牌】 " + (t.brand?.name ?: "")
        itemView.findViewById<TextView>(R.id.prod_tv_region).text = "【国　　家】 " + (t.country?.description ?: "")

        val skuBuilder = StringBuilder()
        // Joins the SKU values with commas and drops the trailing one, so "S" and "M" give "S,M".
        // An empty list gives an empty text.
        for (sku in t.skuList) {
            skuBuilder.append(sku.skuValue).append(",")
        }
        if (skuBuilder.isNotEmpty()) skuBuilder.deleteCharAt(skuBuilder.length - 1)
        itemView.findViewById<TextView>(R.id.prod_tv_sku).text = skuBuilder.toString()

        val llFeature = itemView.findViewById<LinearLayout>(R.id.prod_ly_feature)

        // Cleared first so that rebinding a different production does not stack features from the
        // earlier one.
        llFeature.removeAllViews()
        inf.itemFeaturesArray?.also {
            for (f in it) {
                val v = ViewInflater.inflate2(itemView.findViewById(R.id.prod_ly_feature), R.layout.item_prod_feature)
                val titleView = v.findViewById<TextView>(R.id.item_tv_feature_label)
                titleView.text = "【" + f.key + "】 "

                val descView = v.findViewById<TextView>(R.id.item_tv_feature)
                descView.text = f.value

                itemView.findViewById<LinearLayout>(R.id.prod_ly_feature).addView(v)
            }
        }

        // Hidden by default. It is shown only for a logged-in account whose level (null counted as
        // 0) is below 20 and that has an inviter, so level 19 with an inviter shows it and level
        // 20 does not.
        itemView.findViewById<LinearLayout>(R.id.prod_ly_inviter).visibility = View.GONE
        val account = AccountManager.getAccount()
        if (account != null && (account.level ?: 0) < 20) {
            val inviter = account.inviter
            if (inviter != null) {
                ImageLoader.loadUrlWithOptions(itemView.context,
                        ImageUrls.appendSuffix(inviter.avatar, ImageUrls.suffix200),
                        itemView.findViewById<ImageView>(R.id.prod_iv_avatar),
                        RequestOptions().circleCrop())
                itemView.findViewById<TextView>(R.id.prod_tv_inviter).text = inviter.nickName + " 邀请您一起买"
                itemView.findViewById<LinearLayout>(R.id.prod_ly_inviter).visibility = View.VISIBLE
            }
        }
    }

    fun bindComment(recent: CommentRecentResp.CommentRecent) {
        // A count of zero or less hides the whole comment section and skips the rest.
        if (recent.commentCount <= 0) {
            itemView.findViewById<LinearLayout>(R.id.prod_ly_comment).visibility = View.GONE
            return
        }

        itemView.findViewById<LinearLayout>(R.id.prod_ly_comment).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.prod_tv_comment_count).text = "商品评价(${recent.commentCount})"

        // Only one comment is shown. If itemComment is null, the avatar, name and text keep their
        // previous content.
        recent.itemComment?.also { c ->
            ImageLoader.loadUrlWithOptions(itemView.context,
                    ImageUrls.appendSuffix(c.userAvatar, ImageUrls.suffix200),
                    itemView.findViewById(R.id.prod_iv_comment_avatar),
                    RequestOptions().circleCrop())
            itemView.findViewById<TextView>(R.id.prod_tv_comment_name).text = c.nickName
            itemView.findViewById<TextView>(R.id.prod_tv_comment).text = c.content
        }
    }

    fun bindCoupons(list: List<CouponInfo>) {
        // An empty list returns without touching the coupon row, so its visibility stays as the
        // layout or an earlier bind left it.
        if (list.isEmpty()) return
        itemView.findViewById<LinearLayout>(R.id.prod_ly_coupon).visibility = View.VISIBLE
        // The divider depends on the production stored by bindProduction. Before that call the
        // production is null, isCrossBorder returns false and the divider is hidden.
        itemView.findViewById<View>(R.id.prod_line_coupon).visibility =
                if (isCrossBorder(production)) View.VISIBLE else View.GONE

        // Chips are cleared before adding, so repeated calls replace them rather than append.
        itemView.findViewById<FlexboxLayout>(R.id.prod_fl).removeAllViews()
        for (c in list) {
            val tv = ViewInflater.inflate2(itemView.findViewById(R.id.prod_fl), R.layout.item_coupon_prod, false) as TextView
            // Chip text places threshold() and amount() between fixed characters, so threshold 100
            // and amount 20 give 满100减20.
            tv.text = "满" + c.threshold() + "减" + c.amount()

            itemView.findViewById<FlexboxLayout>(R.id.prod_fl).addView(tv)
        }
    }

    /**
     * True only when the item's itemType equals "crossbordermail"; a null info or item gives
     * false.
     */
    private fun isCrossBorder(info: ProductionDetailInfo?): Boolean =
            info?.item?.itemType == "crossbordermail"

    companion object Factory {
        // The name the adapters use for this companion.
        val FACTORY: Factory get() = this

        /**
         * The activity is kept by the holder for the pager adapter and the screen-width
         * measurement.
         */
        fun create(activity: Activity, parent: ViewGroup): ProductionDetailHolder {
            val view = ViewInflater.inflate2(parent, R.layout.item_prod_detail_header)
            return ProductionDetailHolder(activity, view)
        }
    }
}
