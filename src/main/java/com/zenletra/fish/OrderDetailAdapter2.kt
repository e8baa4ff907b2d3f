/*
 * Lays out an order detail screen as one RecyclerView list. Optional rows come first: an
 * AuthViewHolder row when hasTopBanner is set, then the address row. Next come the rows built from
 * items, and last a pay row. getItemCount stores the count of rows before the pay row in
 * itemCount, and getItemViewType uses that value to find the pay row. So the position arithmetic
 * in getItemViewType and onBindViewHolder depends on getItemCount having run after the last data
 * change.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.http.entity.bean.AuthInfo
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.order.holder.AddressViewHolder
import com.zenletra.fish.order.holder.AuthViewHolder
import com.zenletra.fish.order.holder.FeeViewHolder
import com.zenletra.fish.order.holder.OrderFee
import com.zenletra.fish.order.holder.OrderHeaderViewHolder
import com.zenletra.fish.order.holder.OrderHeader
import com.zenletra.fish.order.holder.OrderPayHolder
import com.zenletra.fish.order.holder.OrderSettleHolder
import com.zenletra.fish.order.holder.OrderSkuHolder
import com.zenletra.fish.order.holder.OrderSku
import com.zenletra.fish.order.holder.OrderSettle

class OrderDetailAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only used when binding the pay row, together with settleMode.
     */
    private var orderId: Long = 0L
    /**
     * Adds one row at the top and shifts every item row down by one.
     */
    private var hasTopBanner = false
    /**
     * These three public fields are read directly when binding. Setting them does not refresh the
     * list.
     */
    var authInfo: AuthInfo? = null
    var addressInfo: AddressInfo? = null
    var couponInfo: CouponInfo? = null
    // 尾部条目所在位置
    private var itemCount: Int = 0
    private var clickListener: View.OnClickListener? = null

    /**
     * View types. The values only need to be distinct from each other.
     */
    private val typeAddress = 1
    private val typeHeader = 2
    private val typeSku = 3
    private val typeFee = 4
    private val typeTail = 5
    private val typeTopBanner = 6
    private val typeSettle = 7

    /**
     * The elements are expected to be OrderHeader, OrderSku, OrderFee or OrderSettle. Any other
     * element gets the pay row type and binds as a pay row.
     */
    private val items: MutableList<Any> = ArrayList()

    /**
     * Passed to the pay row as its payment selection. Changing it through setSettleMode redraws
     * the whole list.
     */
    private var settleMode = 2

    fun setOrderId(orderId: Long) {
        this.orderId = orderId
    }

    /**
     * Does not notify. A following setItems or setSettleMode is needed to apply the row shift on
     * screen.
     */
    fun setHasTopBanner(hasTopBanner: Boolean) {
        this.hasTopBanner = hasTopBanner
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setItems(items: List<Any>?) {
        this.items.clear()
        if (items != null) {
            this.items.addAll(items)
        }
        // Runs even for a null list, which clears the screen down to the fixed rows.
        notifyDataSetChanged()
    }

    /**
     * Refreshes only when the mode really changes, so setting the same mode again costs nothing.
     */
    fun setSettleMode(mode: Int) {
        if (settleMode != mode) {
            settleMode = mode
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            typeAddress -> AddressViewHolder.FACTORY.create(parent)
            typeHeader -> OrderHeaderViewHolder.create(parent)
            typeSku -> OrderSkuHolder.factory.create(parent)
            typeFee -> FeeViewHolder.FACTORY.create(parent)
            typeTail -> OrderPayHolder.factory.create(parent)
            typeTopBanner -> AuthViewHolder.FACTORY.create(parent)
            typeSettle -> OrderSettleHolder.factory.create(parent)
            else -> OrderPayHolder.factory.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Converts the adapter position into an index in items. For example, with a banner,
        // position 2 becomes index 0. For the banner, address and pay rows the result is out of
        // range, but those holders never read items.
        val indexPosition = if (hasTopBanner) position - 2 else position - 1
        when (holder) {
            is AddressViewHolder -> {
                holder.bind(addressInfo)
                holder.bindClickListener(clickListener)
            }
            is OrderHeaderViewHolder -> holder.bind(items[indexPosition] as OrderHeader)
            is OrderSkuHolder -> {
                holder.bindSku(items[indexPosition] as OrderSku)
                holder.setRefundClickListener(clickListener)
            }
            is FeeViewHolder -> holder.bind(items[indexPosition] as OrderFee)
            is OrderSettleHolder -> {
                holder.bindSettle(items[indexPosition] as OrderSettle, couponInfo)
                holder.setCouponClickListener(clickListener)
            }
            is OrderPayHolder -> {
                holder.setPaySelection(orderId, settleMode)
                holder.setPayClickListener(clickListener)
            }
            is AuthViewHolder -> {
                holder.bind(authInfo)
                holder.bindClickListener(clickListener)
            }

        }
    }

    /**
     * With a banner and 3 items, itemCount becomes 5 and the list has 6 rows: 0 banner, 1 address,
     * 2 to 4 items, 5 pay. Without a banner and 3 items, itemCount is 4 and the pay row sits at
     * position 4.
     */
    override fun getItemCount(): Int {
        itemCount = if (hasTopBanner) {
            2 + items.size
        } else {
            1 + items.size
        }
        // 多一个尾部.
        return itemCount + 1
    }

    override fun getItemViewType(position: Int): Int {
        val indexPosition = if (hasTopBanner) position - 2 else position - 1

        // The position checks must come before any items lookup. At the fixed rows indexPosition
        // is -1 or -2, and at the pay row it equals items.size, so reading items there would go
        // out of bounds.
        return when {
            position == 0 && hasTopBanner -> typeTopBanner
            position == 0 && !hasTopBanner -> typeAddress
            position == 1 && hasTopBanner -> typeAddress
            // Relies on itemCount from the latest getItemCount call, which is the pay row's
            // position.
            position == itemCount -> typeTail
            items[indexPosition] is OrderHeader -> typeHeader
            items[indexPosition] is OrderSku -> typeSku
            items[indexPosition] is OrderFee -> typeFee
            items[indexPosition] is OrderSettle ->  typeSettle
            else -> typeTail
        }
    }
}
