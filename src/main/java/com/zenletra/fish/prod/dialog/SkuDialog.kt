/*
 * Shows a bottom-sheet dialog where the user picks one SKU of a product from up to two rows of
 * spec chips, sets a quantity capped by that SKU's stock, and confirms with an exchange,
 * add-to-cart, buy-now or close button. The two rows come from splitting each SKU's skuValue on
 * the full-width comma. The init block fills the spec sets, builds the chips and clicks the chips
 * that match the incoming SKU. Each chip click recomputes the Int state tags of the chips in both
 * rows, rejoins the chosen specs and looks up the matching SKU. The button handlers, the chip
 * lookup and the dismiss listener all share selectedSku, itemCount and changeType, and the dismiss
 * listener reports the final SKU and change type to onSelected.
 */
package com.zenletra.fish.prod.dialog

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.R
import com.zenletra.fish.SelectionCallback
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ProductionDetailInfo
import com.zenletra.fish.http.entity.bean.Sku
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class SkuDialog(private val activity: BaseActivity,
                private val production: ProductionDetailInfo,
                private val showAddCart: Boolean,
                private val showBuyNow: Boolean,
                private var selectedSku: Sku?,
                private val onSelected: SelectionCallback<Sku?, SkuChangeType, Unit>) : PopupDialog(), View.OnClickListener {

    /**
     * One listener serves every button and tells them apart by view id; the spec chips use
     * SpecClickListener instead.
     */
    override fun onClick(v: View?) {
        if (v != null && R.id.item_count_minus == v.id) {
            // The count never goes below 1: from 1, a decrement gives 0 and is raised back to 1.
            itemCount--
            if (itemCount <= 0) itemCount = 1
            dialog.findViewById<TextView>(R.id.item_count_txt).text = itemCount.toString()

        } else if (v != null && R.id.item_count_plus == v.id) {
            // The count cannot rise until a SKU is chosen, because the upper bound is that SKU's
            // stock; with storageNum 3 and a count of 3, a further tap only shows a toast.
            if (selectedSku == null) return
            if (itemCount >= selectedSku!!.storageNum) {
                ToastHelper.show(activity, "不能再加了")
            } else {
                itemCount++
                dialog.findViewById<TextView>(R.id.item_count_txt).text = itemCount.toString()
            }

        } else if (v != null && R.id.sku_tv_exchange == v.id) {
            finishWithChange(SkuChangeType.TYPE_EXCHANGE)

        } else if (v != null && R.id.sku_tv_add_cart == v.id) {
            finishWithChange(SkuChangeType.TYPE_CART)
        } else if (v != null && R.id.sku_tv_to_buy == v.id) {
            finishWithChange(SkuChangeType.TYPE_BUY)

        } else if (v != null && R.id.sku_iv_close == v.id) {
            // The close button goes through the same check as the action buttons, so it closes the
            // dialog only when a SKU is selected.
            finishWithChange(SkuChangeType.TYPE_NORMAL_DISMISS)
        }
    }

    /**
     * The type is stored before dismiss() because the dismiss listener set in bindViews reads
     * changeType. With no SKU selected, the dialog stays open and a toast asks the user to pick a
     * spec.
     */
    private fun finishWithChange(type: SkuChangeType) {
        if (selectedSku != null) {
            changeType = type
            dismiss()
        } else {
            ToastHelper.show(activity, "请选择规格")
        }
    }

    /**
     * Wraps a platform Dialog; show() and dismiss() forward to it.
     */
    private val dialog = Dialog(activity, R.style.WGDialog)
    private var itemCount = 1
    /**
     * Stays TYPE_NORMAL_DISMISS unless a button sets it, so other ways of closing the dialog
     * report this value.
     */
    private var changeType = SkuChangeType.TYPE_NORMAL_DISMISS

    /**
     * The sets keep each spec value once, in first-seen order, and each value becomes one chip in
     * row 0 or row 1.
     */
    private val primarySpecs = mutableSetOf<String>()
    private val secondarySpecs = mutableSetOf<String>()
    /**
     * Holds the chosen text for row 0 and row 1; an empty string means nothing is chosen in that
     * row.
     */
    private val selectedSpecs = arrayOf("", "")

    /**
     * These values are stored in each chip's view tag. The clicks and updateSpecStyle read them to
     * decide what a chip can do and how it looks.
     */
    private val stateUnselected = 1
    private val stateSelected = 2
    private val stateSoldOut = 3
    private val stateDisabled = 4

    private val displayPrice: Long
        get() {
            return production.item.showPrice
        }

    init {
        // The content view has to be set before any findViewById call in bindViews.
        dialog.setContentView(R.layout.dialog_sku)
        dialog.window.run {
            this!!.setBackgroundDrawable(BitmapDrawable())
            attributes.windowAnimations = R.style.YTActionSheetAnimation//设置窗口弹出动画
        }
        // collectSpecs must run before bindViews, because populateSpecRow builds the chips from
        // the filled sets.
        collectSpecs()
        bindViews()
    }

    override fun show() {
        dialog.show()
        // Gravity and full width are applied after dialog.show(), and the changed attributes are
        // written back to the window.
        dialog.window.run {
            this!!.setGravity(Gravity.BOTTOM)
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            this.attributes = lp
        }
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    private fun bindViews() {
        // If the activity is gone, nothing is bound, not even the click listeners or the dismiss
        // listener.
        if(activity.isActivityDead()){
            return
        }
        GlideLoader.GlideLoadRequest.load(activity,ImageUrlBuilder.build(production.item?.picUrls?.firstOrNull(),ImageUrlBuilder.defaultSize()),dialog.findViewById(R.id.sku_iv_cover))
        // Prices are in cents: a showPrice of 1999 becomes 19.99 before it is formatted.
        dialog.findViewById<TextView>(R.id.sku_tv_price).text = "¥".plus(PriceFormatter.formatter().format((displayPrice / 100.0f)))
        dialog.findViewById<TextView>(R.id.sku_tv_stoke).text = "库存剩余".plus(production.item.storageNum).plus("件")

        // Runs before the buttons get their listeners, and its clicks may replace the product-wide
        // price and stock shown above with the values of one SKU.
        preselectSku()

        if (showAddCart) {
            dialog.findViewById<TextView>(R.id.sku_tv_add_cart).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.sku_tv_to_buy).visibility = View.GONE
        }

        // When both flags are true, this block runs last, so buy-now stays visible and add-to-cart
        // is hidden. When neither is set, the layout's own visibility stays.
        if (showBuyNow) {
            dialog.findViewById<TextView>(R.id.sku_tv_add_cart).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.sku_tv_to_buy).visibility = View.VISIBLE
        }

        dialog.findViewById<TextView>(R.id.item_count_minus).setOnClickListener(this)
        dialog.findViewById<TextView>(R.id.item_count_plus).setOnClickListener(this)
        dialog.findViewById<TextView>(R.id.sku_tv_exchange).setOnClickListener(this)
        dialog.findViewById<TextView>(R.id.sku_tv_add_cart).setOnClickListener(this)
        dialog.findViewById<TextView>(R.id.sku_tv_to_buy).setOnClickListener(this)
        dialog.findViewById<ImageView>(R.id.sku_iv_close).setOnClickListener(this)

        dialog.findViewById<TextView>(R.id.item_count_txt).text = "1"

        // Sends the chosen quantity on the SKU as count, or sends null when no SKU is selected,
        // together with the stored change type.
        dialog.setOnDismissListener {
            if (selectedSku != null) {
                selectedSku?.count = itemCount
                onSelected(selectedSku, changeType)

            } else {
                selectedSku?.count = 0
                onSelected(null, changeType)

            }
        }
    }

    private fun collectSpecs() {
        // A value such as "Red，L" adds "Red" to row 0 and "L" to row 1. A value with no comma
        // fills only row 0, and a value that splits into three or more parts is skipped.
        production.skuList.forEach { it ->
            val sl = it.skuValue.split("，")
            if (sl.size == 1) {
                primarySpecs.add(sl[0])
            } else if (sl.size == 2) {
                primarySpecs.add(sl[0])
                secondarySpecs.add(sl[1])
            }
        }
    }

    private fun bindTitles() {
        // The group names come from the first SKU only, so an empty skuList throws here.
        val titles = production.skuList[0].skuGroupCode.split("，")
        if (titles.size == 1) {
            dialog.findViewById<TextView>(R.id.sku_tv_title).text = titles[0]
        } else if (titles.size == 2) {
            dialog.findViewById<TextView>(R.id.sku_tv_title).text = titles[0]
            dialog.findViewById<TextView>(R.id.sku_tv_title2).text = titles[1]
        }
    }

    /**
     * The reason the dialog was closed, passed to onSelected with the SKU.
     */
    enum class SkuChangeType {
        TYPE_BUY, TYPE_CART, TYPE_EXCHANGE, TYPE_NORMAL_DISMISS
    }

    private fun populateSpecRow(row: Int) {
        val flexbox = if (row == 0) {
            dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox)
        } else {
            dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox2)
        }
        val datas = if (row == 0) primarySpecs else secondarySpecs
        datas.forEach { it ->
            val specView = ViewInflater.inflate(flexbox, R.layout.item_sku_specification, false) as TextView
            flexbox.addView(specView)
            specView.text = it
            specView.setOnClickListener(SpecClickListener(it, specView, this, flexbox, row))
            // a spec stays selectable if any SKU containing it is still in stock
            var inStock = false
            production.skuList.forEach { sku ->
                if (containsSpec(sku.skuValue, it) && sku.storageNum > 0) {
                    inStock = true
                }
            }
            // A chip that no in-stock SKU contains is tagged disabled. Later selection passes skip
            // disabled chips, so they stay greyed out and ignore clicks.
            if (inStock) {
                specView.tag = stateUnselected
            } else {
                specView.tag = stateDisabled
            }
            updateSpecStyle(specView)
        }
    }

    private fun updateSpecStyle(specView: TextView) {
        // Sold-out and disabled chips look the same; they differ only in whether later passes may
        // change them again.
        if (specView.tag == stateSoldOut || specView.tag == stateDisabled) {
            specView.setTextColor(ColorResolver.getColor(activity, R.color.wg_color_text_lighter))
            specView.setBackgroundResource(R.drawable.shape_bg_sku_shortage)
        } else if (specView.tag == stateSelected) {
            specView.setBackgroundResource(R.drawable.shape_bg_sku_select)
            specView.setTextColor(ColorResolver.getColor(activity, R.color.wg_color_text_red))
        } else if (specView.tag == stateUnselected) {
            specView.setTextColor(ColorResolver.getColor(activity, R.color.wg_color_text_black))
            specView.setBackgroundResource(R.drawable.shape_bg_sku_unselect)
        }
    }

    /**
     * Marks the chips that match the incoming SKU by clicking them in code, so the same selection
     * logic runs as for a user tap.
     */
    private fun preselectSku() {
        bindTitles()
        populateSpecRow(0)
        populateSpecRow(1)
        var firstIdx = 0
        var secondIdx = 0

        var flexbox = dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox)
        var childCount = flexbox.childCount
        flexbox = dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox2)
        var childCount2 = flexbox.childCount
        // Picks the first chip in the row whose text is one of the comma parts of
        // selectedSku.skuValue. For "Blue，M" and row 0 holding Red and Blue, firstIdx is 1. With
        // no match or no SKU, the index stays 0 and the first chip is used.
        for (i in 0 until childCount) {
            val specView = dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox).getChildAt(i) as TextView
            val text = specView.text.toString()
            if (selectedSku?.skuValue?.let {
                        containsSpec(it, text)
                    } == true) {
                firstIdx = i
                break
            }
        }

        for (j in 0 until childCount2) {
            val specView = dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox2).getChildAt(j) as TextView
            val text = specView.text.toString()
            if (selectedSku?.skuValue?.let { containsSpec(it, text) } == true) {
                secondIdx = j
                break
            }
        }

        // getChildAt returns null for an empty row, so the safe call skips the click. A second row
        // with no chips is never clicked.
        dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox).getChildAt(firstIdx)?.performClick()
        dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox2).getChildAt(secondIdx)?.performClick()
    }

    /**
     * Returns the SKU price in cents; callers divide it by 100 for display.
     */
    private fun priceOf(it: Sku): Long {
        return it.skuPrice
    }

    private class SpecClickListener(val spec: String,
                                    val specView: TextView,
                                    val dialog: SkuDialog,
                                    val flexbox: FlexboxLayout,
                                    val row: Int) : View.OnClickListener {
        /**
         * Only the row and the owning dialog are used; the tapped view is cast to TextView and
         * handed to updateSpecSelection.
         */
        override fun onClick(v: View?) {
            dialog.updateSpecSelection(v as TextView, row)
        }
    }

    /**
     * Recomputes the chip tags of both rows after a tap, then resolves selectedSku from
     * selectedSpecs. The lookup at the end also runs when the tapped chip is sold out or disabled.
     */
    private fun updateSpecSelection(specView: TextView, row: Int) {
        if (specView.tag != stateSoldOut && specView.tag != stateDisabled
                && (specView.tag == stateUnselected || specView.tag == stateSelected)) {
            val flexbox = if (row == 0) {
                dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox)
            } else {
                dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox2)
            }

            for (i in 0 until flexbox.childCount) {
                val current = flexbox.getChildAt(i)
                if (current is TextView) {
                    val currentSpecStyle = current
                    if (currentSpecStyle.tag == stateDisabled) {
                        continue
                    }

                    // Tapping the selected chip clears the row's choice, and tapping an unselected
                    // one makes it the choice. A sold-out chip matches neither branch and keeps
                    // its tag.
                    if (specView.text == currentSpecStyle.text) {
                        if (currentSpecStyle.tag == stateSelected) {
                            selectedSpecs[row] = ""
                            currentSpecStyle.tag = stateUnselected
                        } else if (currentSpecStyle.tag == stateUnselected) {
                            selectedSpecs[row] = specView.text.toString()
                            currentSpecStyle.tag = stateSelected
                        }
                    } else {

                        // Every other chip in the row is first reset, which keeps at most one chip
                        // per row selected. If the other row has a choice, the chip becomes sold
                        // out when the SKU holding both values has zero stock; when several SKUs
                        // match, the last one decides.
                        currentSpecStyle.tag = stateUnselected
                        production.skuList.forEach {
                            val sku = it
                            val otherSpec = if (row == 0) {
                                selectedSpecs[1]
                            } else selectedSpecs[0]
                            if (otherSpec.length > 0) {
                                if (containsSpec(sku.skuValue, otherSpec) && containsSpec(sku.skuValue, currentSpecStyle.text.toString())) {
                                    if (sku.storageNum == 0) {
                                        currentSpecStyle.tag = stateSoldOut
                                    } else {
                                        currentSpecStyle.tag = stateUnselected
                                    }
                                }
                            } else {
                                currentSpecStyle.tag = stateUnselected
                            }
                        }
                    }
                    updateSpecStyle(currentSpecStyle)
                }
            }

            val anotherLine = if (row == 0) {
                dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox2)
            } else {
                dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox)
            }

            for (i in 0 until anotherLine.childCount) {
                val v = anotherLine.getChildAt(i)
                if (v is TextView) {
                    val anotherSpec = v
                    if (anotherSpec.tag == stateDisabled) {
                        continue
                    }

                    production.skuList.forEach {
                        val sku = it
                        // Despite its name, otherSpec here is the tapped row's own choice, checked
                        // against each chip of the other row.
                        val otherSpec = if (row == 0) {
                            selectedSpecs[0]
                        } else selectedSpecs[1]
                        // Chips with no SKU pairing them to that choice keep their earlier tag.
                        // Matching chips become sold out at zero stock, or else selected or
                        // unselected by whether their text is in selectedSpecs.
                        if (otherSpec.length > 0) {
                            if (containsSpec(sku.skuValue, otherSpec) && containsSpec(sku.skuValue, anotherSpec.text.toString())) {
                                if (sku.storageNum == 0) {
                                    anotherSpec.tag = stateSoldOut
                                } else {
                                    if (selectedSpecs.contains(anotherSpec.text.toString())) {
                                        anotherSpec.tag = stateSelected
                                    } else {
                                        anotherSpec.tag = stateUnselected
                                    }
                                }
                            }
                        } else {
                            if (selectedSpecs.contains(anotherSpec.text.toString())) {
                                anotherSpec.tag = stateSelected
                            } else {
                                anotherSpec.tag = stateUnselected
                            }
                        }
                    }
                    updateSpecStyle(anotherSpec)
                }
            }
        }

        // With one row the key is just the row-0 value. With two rows, ["Red","L"] gives "Red，L",
        // and a missing half such as ["Red",""] gives "Red，", which matches no SKU.
        val pickedSpec = if (secondarySpecs.isEmpty()) {
            "".plus(selectedSpecs[0])
        } else {
            "".plus(selectedSpecs[0]).plus("，").plus(selectedSpecs[1])
        }
        var found = false
        production.skuList.forEach {
            // The match is exact on the whole string; if two SKUs share a value, the last one
            // becomes selectedSku.
            if (it.skuValue == pickedSpec) {
                selectedSku = it
                GlideLoader.GlideLoadRequest.load(activity,ImageUrlBuilder.build(production.item?.picUrls?.firstOrNull() ?: "",ImageUrlBuilder.defaultSize()),dialog.findViewById(R.id.sku_iv_cover))
                dialog.findViewById<TextView>(R.id.sku_tv_price).text = "¥".plus(PriceFormatter.formatter().format((priceOf(it) / 100.0f)))
                dialog.findViewById<TextView>(R.id.sku_tv_stoke).text = "库存剩余".plus(it.storageNum).plus("件")
                // The count is reduced to fit the new SKU's stock, with a minimum of 1. For
                // example, 5 with stock 2 becomes 2, and a SKU with stock 0 gives 1.
                if (itemCount > it.storageNum) {
                    itemCount = it.storageNum.toInt()
                    if (itemCount <= 0) itemCount = 1
                    dialog.findViewById<TextView>(R.id.item_count_txt).text = itemCount.toString()
                }
                found = true
            }
        }

        // With no exact match, selectedSku is cleared, so the action buttons refuse to close the
        // dialog and the price and stock texts are blanked.
        if (!found) {
            selectedSku = null
            dialog.findViewById<TextView>(R.id.sku_tv_price).text = ""
            dialog.findViewById<TextView>(R.id.sku_tv_stoke).text = ""
        }
    }

    /**
     * Compares whole comma-separated parts, not substrings: "Red，L" contains "L" but not "Re".
     */
    private fun containsSpec(flag: String, spec: String): Boolean {
        var contains = false
        flag.split("，").forEach {
            if (it == spec) {
                contains = true
            }
        }
        return contains
    }
}
