/*
 * Lists CouponInfo rows drawn according to the type given at construction. It exposes the three
 * status codes 1, 2 and 3 both through the STATUS companion's getters and through the CouponStatus
 * object's properties. onCreateViewHolder picks a coupon or empty holder by the base class's
 * emptyType, and onBindViewHolder passes each coupon together with that type to
 * CouponViewHolder.bind.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.CouponInfo

class CouponAdapter(private val type: Int) : BaseListAdapter<CouponInfo>() {

    companion object STATUS {

        private var STATUS_USABLE = 1
        private var STATUS_UNUSED = 2
        private var STATUS_EXPIRED = 3

        fun getUsableStatus(): Int {
            return STATUS_USABLE
        }

        fun getUnusedStatus(): Int {
            return STATUS_UNUSED
        }

        fun getExpiredStatus(): Int {
            return STATUS_EXPIRED
        }
    }

    // The same statuses under the names the holders and lists read them by.
    object CouponStatus {
        /**
         * Each property calls the companion getter on every read, so it always returns the current
         * value of the private field.
         */
        val usableStatus get() = getUsableStatus()
        val unusedStatus get() = getUnusedStatus()
        val expiredStatus get() = getExpiredStatus()
    }

    /**
     * Rebinds every row, for use after the list contents have changed.
     */
    fun refresh() = notifyDataSetChanged()

    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CouponViewHolder -> {
                holder.setClickListener(clickListener)
                holder.bind(items[position], type)
            }

            is EmptyViewHolder -> {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            emptyType -> EmptyViewHolder.FACTORY.create(parent)
            else -> CouponViewHolder.create(parent)
        }
    }

}
