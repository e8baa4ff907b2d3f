/*
 * Builds a bottom dialog that splits the cart total into the price before discount, the discount
 * and the amount to pay, and repeats the cart's select-all and settle bar. All values are fixed at
 * construction. The init block sets up the window, and bindViews fills every view once, so a
 * changed cart needs a new instance. Select-all and settle clicks are reported through the
 * listener passed to setSelectListener. Each handled click then closes the dialog.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.CartSelectListener
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.R
import com.zenletra.fish.app.AppHolder
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.TextStyler

/**
 * 购物车折扣明细Dialog
 */
class CartDiscountDetailsDialog(
    private val activity: Activity,
    private val payPrice: Long,
    private val discountPrice: Long,
    private val orderRebate: Long,
    private val settleCount: Int,
    private val allSelected: Boolean
) : View.OnClickListener {

    /**
     * These are the actions reported to the select listener, while closing and the details row are
     * handled inside the dialog itself.
     */
    enum class CartCheckFunctionEnum {
        SELECT_ALL,
        SUBMIT
    }

    /**
     * This stays null until setSelectListener is called, and while it is null, select-all and
     * settle clicks only close the dialog.
     */
    private var selectListener: CartSelectListener<CartCheckFunctionEnum, Unit>? = null

    private val dialog: Dialog = Dialog(this.activity, R.style.WGDialog)

    init {
        dialog.setContentView(R.layout.dialog_cart_show_details)
        val window = dialog.window
        // ColorDrawable(0) is fully transparent, so only the content layout is drawn as the
        // dialog's background.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.attributes.apply {
            windowAnimations = R.style.YTActionSheetAnimation
        }
        bindViews()
    }

    fun setSelectListener(listener: CartSelectListener<CartCheckFunctionEnum, Unit>) {
        this.selectListener = listener
    }

    /**
     * Bottom gravity and full width are set on the window after show(), and the attributes object
     * is written back so that the new width takes effect.
     */
    fun show() {
        dialog.show()
        val window = dialog.window
        window.setGravity(Gravity.BOTTOM)
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = attributes
    }

    fun dismiss() {
        dialog.dismiss()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.dialog_cart_iv_details_close -> {
                dismiss()
            }
            v?.id == R.id.cart_tv_all -> {
                selectListener?.invoke(CartCheckFunctionEnum.SELECT_ALL)
                dismiss()
            }
            v?.id == R.id.cart_tv_settle -> {
                selectListener?.invoke(CartCheckFunctionEnum.SUBMIT)
                dismiss()
            }
            v?.id == R.id.cart_tv_details -> {
                //明细
                dismiss()
            }
            else -> {
            }
        }
    }

    private fun bindViews() {
        // If the activity is already destroyed, no listener or text is bound, so the dialog keeps
        // the layout's defaults and its buttons do nothing.
        if (activity.isDestroyed) {
            return
        }
        this.dialog.findViewById<ImageView>(R.id.dialog_cart_iv_details_close).setOnClickListener(this)
        this.dialog.findViewById<TextView>(R.id.cart_tv_all).setOnClickListener(this)
        this.dialog.findViewById<TextView>(R.id.cart_tv_settle).setOnClickListener(this)
        this.dialog.findViewById<TextView>(R.id.cart_tv_details).setOnClickListener(this)
        // Amounts are in hundredths and are divided by 100 for display. This first line is the
        // price before discount: payPrice 8800 with discountPrice 1200 gives 10000 / 100 = 100
        // before formatting.
        this.dialog.findViewById<TextView>(R.id.dialog_cart_tv_details_total_price).text =
            "¥${PriceFormatter.FormatHolder.formatter().format((payPrice + discountPrice) / 100F)}"
        this.dialog.findViewById<TextView>(R.id.dialog_cart_tv_details_total_discount_price).text =
            "¥${PriceFormatter.FormatHolder.formatter().format(discountPrice / 100F)}"
        this.dialog.findViewById<TextView>(R.id.dialog_cart_tv_details_total_pay_price).text =
            "¥${PriceFormatter.FormatHolder.formatter().format(payPrice / 100F)}"
        // The settle button shows the count only when it is above zero, and zero or a negative
        // count shows the bare label.
        if (settleCount > 0) {
            this.dialog.findViewById<TextView>(R.id.cart_tv_settle).text = "结算($settleCount)"
        } else {
            this.dialog.findViewById<TextView>(R.id.cart_tv_settle).text = "结算"
        }

        this.dialog.findViewById<TextView>(R.id.cart_tv_price).text =
            TextStyler.styled(
                "总计:", "¥${PriceFormatter.FormatHolder.formatter().format(payPrice / 100F)}", "",
                ColorResolver.resolve(
                    AppHolder.AppDataSourceFactory.appContext(),
                    R.color.wg_color_text_red
                )
            )
        this.dialog.findViewById<TextView>(R.id.cart_tv_details)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_red, 0)
        if (allSelected) {
            //全选
            this.dialog.findViewById<TextView>(R.id.cart_tv_all)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0)
        } else {
            //不全选
            this.dialog.findViewById<TextView>(R.id.cart_tv_all)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_unselected, 0, 0, 0)
        }
        // A zero or negative discount hides both the discount label and its amount, leaving the
        // total and pay lines.
        if (discountPrice <= 0) {
            this.dialog.findViewById<TextView>(R.id.dialog_cart_tv_details_total_discount_price_label).visibility =
                View.GONE
            this.dialog.findViewById<TextView>(R.id.dialog_cart_tv_details_total_discount_price).visibility =
                View.GONE
        }
        // The rebate appears only for a logged-in user, read from orderRebate in hundredths, and
        // otherwise the row keeps just its label.
        if (UserManager.UserSession.isLoggedIn()) {
            //总返佣
            this.dialog.findViewById<TextView>(R.id.cart_tv_details).text = "下单返¥${PriceFormatter.FormatHolder.formatter().format(orderRebate / 100F)}  明细"
        } else {
            this.dialog.findViewById<TextView>(R.id.cart_tv_details).text = "明细"
        }
    }
}
