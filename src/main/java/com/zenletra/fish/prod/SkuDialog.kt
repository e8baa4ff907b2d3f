/*
 * Shows a bottom-anchored dialog where the user picks one SKU of a product and a quantity, then
 * returns the chosen SkuInfo through onSelected. Construction inflates the layout, styles the
 * window and fills the header from the product. bindSkuGroups then adds one tag per SKU to a
 * flexbox. Tapping an in-stock tag runs selectSku, which restyles every tag and refreshes the
 * cover, price, stock and specification text. selectSku sets selectedSku and the minus and plus
 * buttons change count; confirm copies count into the SKU before invoking the callback and
 * dismissing.
 */
package com.zenletra.fish.prod

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.flexbox.FlexboxLayout
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.ActionCallback2
import com.zenletra.fish.CompatUtils
import com.zenletra.fish.DpConverter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ProductionDetailInfo
import com.zenletra.fish.http.entity.bean.SkuInfo
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class SkuDialog(private val activity: BaseActivity, private val production: ProductionDetailInfo, private val onSelected: ActionCallback2<SkuInfo, Unit>) : View.OnClickListener {

    private val rootView = View.inflate(activity, R.layout.dialog_sku, null)
    private val dialog: Dialog = AlertDialog.Builder(activity).setView(rootView).create()
    /**
     * Stays null until an in-stock tag is selected; confirm refuses to proceed while it is null.
     */
    private var selectedSku: SkuInfo? = null
    /**
     * Starts at 1 and the minus handler keeps it at 1 or more; nothing here caps it against
     * storageNum.
     */
    private var count = 1

    init {
        with(dialog.window) {
            setBackgroundDrawable(BitmapDrawable())
            attributes.windowAnimations = R.style.YTActionSheetAnimation
        }
        setupViews()
    }

    fun show() {
        dialog.show()
        dialog.window.run {
            setGravity(Gravity.BOTTOM)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        // Cap the height of the SKU list at 120dp once it has been measured
        rootView.findViewById<LinearLayout>(R.id.sku_ll).post {
            // post defers the check until after layout, so measuredHeight holds a real value. A
            // list measuring 200dp is fixed at 120dp, while one measuring 80dp keeps its own
            // height.
            if (rootView.findViewById<LinearLayout>(R.id.sku_ll).measuredHeight > DpConverter.dpToPx(
                    120,
                    activity
                )
            ) {
                rootView.findViewById<LinearLayout>(R.id.sku_ll).layoutParams.height = DpConverter.dpToPx(
                    120,
                    activity
                )
                rootView.findViewById<LinearLayout>(R.id.sku_ll).requestLayout()
            }
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    override fun onClick(v: View?) {
        // Minus from 1 gives 0, which is reset to 1, so the shown count never drops below 1.
        if (v?.id == R.id.item_count_minus) {
            count--
            if (count <= 0) {
                count = 1
            }
            rootView.findViewById<TextView>(R.id.item_count_txt).text = "$count"
        } else if (v?.id == R.id.item_count_plus) {
            count++
            rootView.findViewById<TextView>(R.id.item_count_txt).text = "$count"
        }
    }

    private fun setupViews() {
        // When the activity is destroyed, nothing is bound, so the buttons get no listeners.
        if (activity.isActivityDestroyed) return

        // A null item, or a null or empty picUrls, gives a null URL.
        val coverUrl = ImageUrls.appendSuffix(production.item?.picUrls?.firstOrNull(),
            ImageUrls.suffix400)
        ImageLoader.loadUrl(activity, coverUrl, rootView.findViewById<ImageView>(R.id.sku_iv_cover))

        // Unlike the cover URL above, this requires production.item to be non-null; `!!` throws
        // otherwise.
        val price = if (AccountManager.isGoldMember()) {
            production.item!!.memberPrice
        } else {
            production.item!!.marketPrice
        }

        // Prices are divided by 100 before formatting, so 1999 is shown as the formatter's
        // rendering of 19.99.
        rootView.findViewById<TextView>(R.id.sku_tv_price).text =
            "￥" + PriceFormatter.defaultFormatter.format(price.toFloat() / 100)
        rootView.findViewById<TextView>(R.id.sku_tv_stoke).text =
            "库存剩余" + production.item!!.storageNum + "件"

        // Tags must exist before the preselect below clicks child 0. That click selects only if
        // the first SKU is in stock; an out-of-stock tag has no listener, so nothing gets
        // selected.
        bindSkuGroups()

        // Preselect the first specification
        rootView.rootView.findViewById<FlexboxLayout>(R.id.sku_flexbox)
            .getChildAt(0)?.performClick()

        rootView.findViewById<TextView>(R.id.sku_tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The count is written into the SkuInfo object taken from production.skuList, so
                // that object itself is changed.
                if (selectedSku != null) {
                    selectedSku!!.count = count
                    onSelected.invoke(selectedSku!!)
                    dismiss()
                } else {
                    ToastUtils.showText(rootView.context, "请选择规格")
                }
            }
        })

        rootView.findViewById<TextView>(R.id.item_count_minus).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.item_count_plus).setOnClickListener(this)
        // Matches the initial value of count.
        rootView.findViewById<TextView>(R.id.item_count_txt).text = "1"
    }

    private fun bindSkuGroups() {
        // The title is set on each pass to the same group name, so it is only set at all when
        // skuList is non-empty.
        production.skuList.forEach { skuInfo ->
            rootView.findViewById<TextView>(R.id.sku_tv_title).text =
                production.skuGroupDO?.name

            // The tag is inflated without attaching and added explicitly on the next line.
            val skuSpecificationTv = ViewInflater.inflate2(
                rootView.findViewById(R.id.sku_flexbox),
                R.layout.item_sku_specification,
                false) as TextView

            rootView.findViewById<FlexboxLayout>(R.id.sku_flexbox).addView(skuSpecificationTv)
            skuSpecificationTv.text = skuInfo.skuValue
            // The tag carries the SkuInfo so that selectSku can recover which SKU a view stands
            // for.
            skuSpecificationTv.tag = skuInfo
            // Out-of-stock tags get the grey style and no click listener, so they can never become
            // selectedSku.
            if (skuInfo.storageNum > 0) {
                skuSpecificationTv.setTextColor(CompatUtils.getColorCompat(activity, R.color.wg_color_text_black))
                skuSpecificationTv.setBackgroundResource(R.drawable.shape_bg_black_stroke)
                skuSpecificationTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectSku(v)
                    }
                })
            } else {
                skuSpecificationTv.setTextColor(CompatUtils.getColorCompat(activity, R.color.wg_color_text_lighter))
                skuSpecificationTv.setBackgroundResource(R.drawable.shape_bg_gray)
            }
        }
    }

    /**
     * Walks every tag in the flexbox. The tapped one gets the orange style and drives the header;
     * all others revert to their stock-based style, which clears any earlier highlight.
     */
    private fun selectSku(v: View?) {
        val flexboxLayout = rootView.findViewById<FlexboxLayout>(R.id.sku_flexbox)
        for (i in 0 until flexboxLayout.childCount) {
            val view = rootView.findViewById<FlexboxLayout>(R.id.sku_flexbox).getChildAt(i)
            if (view is TextView) {
                if (view.tag is SkuInfo) {
                    val sku = view.tag as SkuInfo
                    if (v == view) {
                        // The SKU's own picture is preferred. Otherwise the product's first
                        // picture is used, and "" when there is none.
                        val skuCoverUrl = if (sku.picUrl.isNullOrEmpty()) {
                            production.item?.picUrls?.firstOrNull() ?: ""
                        } else {
                            sku.picUrl
                        }

                        val coverUrl = ImageUrls.appendSuffix(skuCoverUrl,
                            ImageUrls.suffix400)
                        ImageLoader.loadUrl(activity,
                            coverUrl,
                            rootView.findViewById<ImageView>(R.id.sku_iv_cover))

                        // Same member rule as the header, but using the SKU's prices rather than
                        // the item's.
                        val price = if (AccountManager.isGoldMember()) {
                            sku.memberPrice
                        } else {
                            sku.marketPrice
                        }

                        rootView.findViewById<TextView>(R.id.sku_tv_price).text =
                            "￥" + PriceFormatter.defaultFormatter.format(price.toFloat() / 100)
                        rootView.findViewById<TextView>(R.id.sku_tv_stoke).text =
                            "库存剩余" + sku.storageNum+ "件"
                        rootView.findViewById<TextView>(R.id.sku_tv_specification).text =
                            sku.skuValue
                        view.setBackgroundResource(R.drawable.shape_bg_orange_stoke)
                        view.setTextColor(CompatUtils.getColorCompat(activity, R.color.wg_color_text_black))
                        selectedSku = sku
                    } else {
                        if (sku.storageNum > 0) {
                            view.setTextColor(CompatUtils.getColorCompat(activity, R.color.wg_color_text_black))
                            view.setBackgroundResource(R.drawable.shape_bg_black_stroke)
                        } else {
                            view.setTextColor(CompatUtils.getColorCompat(activity, R.color.wg_color_text_lighter))
                            view.setBackgroundResource(R.drawable.shape_bg_gray)
                        }
                    }
                }
            }
        }
    }
}
