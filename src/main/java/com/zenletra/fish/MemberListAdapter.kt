/*
 * Lists account entries in a `RecyclerView`, with an optional customer header row above them. When
 * `setCustomerInfo` gets non-null info, the count grows by one and every later position is shifted
 * down. `getItemCount` refreshes the `hasCustomerHeader` flag that `getItemViewType` and
 * `onBindViewHolder` then read. All three row kinds share one click listener.
 */
package com.zenletra.fish

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.CustomerInfo

class MemberListAdapter(private val showBorder: Boolean) : BaseListAdapter<AccountInfo>() {

    private var clickListener: View.OnClickListener? = null
    private var customerInfo: CustomerInfo? = null
    /**
     * Written only in `getItemCount`, so type and bind decisions rely on the count having been
     * taken first, as `RecyclerView` does before laying out.
     */
    private var hasCustomerHeader: Boolean = false

    private val accountViewType = 10

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setCustomerInfo(info: CustomerInfo?) {
        customerInfo = info
        notifyDataSetChanged()
    }

    /**
     * Example: three base items with customer info set gives 4, and position 0 is the header.
     */
    override fun getItemCount(): Int {
        var count = super.getItemCount()
        hasCustomerHeader = false
        customerInfo?.run {
            hasCustomerHeader = true
            count++
        }
        return count
    }

    /**
     * With a header present the empty row moves from position 0 to position 1; otherwise position
     * 0 is the empty row when `showEmpty` holds.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && hasCustomerHeader) {
            accountViewType
        } else if (position == 0 && !hasCustomerHeader && showEmpty) {
            emptyType
        } else if (position == 1 && hasCustomerHeader && showEmpty) {
            emptyType
        } else {
            normalType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent)
        } else if (viewType == accountViewType) {
            MemberHeaderHolder.Factory.create(parent)
        } else {
            CustomerViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CustomerViewHolder -> {
                // With a header, adapter position 1 maps to `items[0]`; for example, position 3
                // binds `items[2]`.
                if (hasCustomerHeader) {
                    holder.bindClickListeners(clickListener)
                    holder.bindInfo(items[position - 1], showBorder)
                } else {
                    holder.bindClickListeners(clickListener)
                    holder.bindInfo(items[position], showBorder)
                }
            }
            is MemberHeaderHolder -> {
                holder.bindCustomer(customerInfo)
                holder.bindListeners(clickListener)
            }
            is EmptyViewHolder -> {
                holder.setEmptyImage(R.drawable.ic_empty_group)
                holder.setEmptyText("暂无会员信息~")
                holder.setEmptyTextColor(Color.parseColor("#E8D8BB"))
            }
        }
    }
}
