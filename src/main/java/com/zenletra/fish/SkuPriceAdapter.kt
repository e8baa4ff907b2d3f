/*
 * Callers fill and read rows through getDatas(), which returns the live backing list, and must
 * notify the adapter after changing it. Edits land in the SkuPrice objects as the user types, so
 * reading getDatas() later gives the typed strings. Each holder attaches its three watchers once
 * and retargets them through data on every bind. A recycled row therefore writes only into the
 * SkuPrice it currently shows.
 */
package com.zenletra.fish

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.SkuPrice
import com.zenletra.fish.util.ViewInflater

/**
 * One row per SKU value: stock, price and weight, edited in place in the SkuPrice objects of
 * getDatas().
 */
class SkuPriceAdapter : RecyclerView.Adapter<SkuPriceAdapter.SkuPriceHolder>() {

    private val datas = mutableListOf<SkuPrice>()

    /**
     * The backing list itself, not a copy.
     */
    fun getDatas(): MutableList<SkuPrice> = datas

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuPriceHolder {
        return SkuPriceHolder(ViewInflater.inflate(parent, R.layout.item_sku_price))
    }

    override fun onBindViewHolder(holder: SkuPriceHolder, position: Int) {
        holder.bind(datas[position])
    }

    override fun getItemCount() = datas.size

    class SkuPriceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvValue: TextView = itemView.findViewById(R.id.sku_price_tv_value)
        private val edStorage: EditText = itemView.findViewById(R.id.sku_price_ed_storage)
        private val edPrice: EditText = itemView.findViewById(R.id.sku_price_ed_price)
        private val edWeight: EditText = itemView.findViewById(R.id.sku_price_ed_weight)

        /** The row being shown; null while bind writes the fields, so the watchers skip those edits. */
        private var data: SkuPrice? = null

        init {
            // Attached once here; attaching them in bind would stack watchers on recycled rows.
            edStorage.addTextChangedListener(watcher { data?.storageNum = it })
            edPrice.addTextChangedListener(watcher { data?.price = it })
            edWeight.addTextChangedListener(watcher { data?.weight = it })
        }

        fun bind(skuPrice: SkuPrice) {
            data = null
            tvValue.text = skuPrice.skuValue
            edStorage.setText(skuPrice.storageNum)
            edPrice.setText(skuPrice.price)
            edWeight.setText(skuPrice.weight)
            // Set only after the setText calls above, so those programmatic edits are not written
            // back.
            data = skuPrice
        }

        private fun watcher(update: (String) -> Unit) = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is stored as an empty string.
                update(s?.toString() ?: "")
            }
        }
    }
}
