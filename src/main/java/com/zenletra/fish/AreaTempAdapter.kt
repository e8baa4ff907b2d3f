/*
 * Keeps the extra-fee rules of one template in a list that the screen edits through this adapter,
 * each change redrawing the whole list. Each row shows the province names and both fees formatted
 * as yuan, and its delete button reports the row position to the click listener.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.ItemAreaTemp
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

/**
 * The extra-fee rules of the template being edited: provinces, base fee and extra fee (cents).
 * trans_tv_delete carries the row position as tag.
 */
class AreaTempAdapter : RecyclerView.Adapter<AreaTempAdapter.AreaTempHolder>() {

    private val data = mutableListOf<ItemAreaTemp>()
    private var clickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * Returns the backing list, which later edits keep changing.
     */
    fun getData(): List<ItemAreaTemp> = data

    fun setData(list: List<ItemAreaTemp>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(item: ItemAreaTemp) {
        data.add(item)
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions are ignored. Since the whole list is redrawn, the position tags on
     * the delete buttons are refreshed.
     */
    fun removeItem(position: Int) {
        if (position in data.indices) {
            data.removeAt(position)
            notifyDataSetChanged()
        }
    }

    /** The template's base fee in yuan, shown on every rule. */
    fun setBaseFee(fee: Float) {
        // Example: 12.5 yuan becomes 1250 cents. Rounding rather than truncating keeps a float
        // product just below a whole number from losing a cent.
        val cents = Math.round(fee * 100f).toLong()
        data.forEach { it.baseFee = cents }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaTempHolder {
        return AreaTempHolder(ViewInflater.inflate(parent, R.layout.item_trans_area_temp))
    }

    override fun onBindViewHolder(holder: AreaTempHolder, position: Int) {
        holder.bind(data[position])
        // AreaTempAdapter2 reuses this holder class and hides the button; here every rule shows
        // it.
        holder.delete.visibility = View.VISIBLE
        holder.delete.tag = position
        holder.delete.setOnClickListener(clickListener)
    }

    override fun getItemCount() = data.size

    class AreaTempHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val names: TextView = itemView.findViewById(R.id.area_temp_tv_names)
        val baseFee: TextView = itemView.findViewById(R.id.area_temp_tv_base_fee)
        val moreFee: TextView = itemView.findViewById(R.id.area_temp_tv_more_fee)
        val delete: TextView = itemView.findViewById(R.id.trans_tv_delete)

        fun bind(item: ItemAreaTemp) {
            // A null list of province names shows as empty text.
            names.text = item.provinceNames?.joinToString("、") ?: ""
            baseFee.text = "基础运费 ${PriceFormatter.formatYuan(item.baseFee)}"
            moreFee.text = "额外运费 ${PriceFormatter.formatYuan(item.moreFee)}"
        }
    }
}
