/*
 * The type passed to newInstance sits in the fragment arguments and chooses which seller items the
 * list request asks for. The response replaces the adapter's whole list, and the same result
 * decides whether the empty hint shows. Each grid cell keeps its bound item as the view tag and
 * sends clicks to the fragment, which reads the tag back and opens the publish screen for that
 * item id.
 */
package com.zenletra.fish.seller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.seller.publish.PublishProdHomeActivity
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater
import retrofit2.Call
import retrofit2.Response

/**
 * One tab of the seller product manager: the shop's products of one type (0 on sale, 1 in the
 * warehouse). A tap opens the product in the publish screen for editing. Reloads each time the page
 * is shown.
 */
class SellerProdsFragment : Fragment(), View.OnClickListener {

    companion object {
        private const val KEY_TYPE = "type"

        /**
         * The type goes into the arguments Bundle rather than a field, so the framework's
         * arguments carry it when it rebuilds the fragment.
         */
        fun newInstance(type: Int) = SellerProdsFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TYPE, type) }
        }
    }

    /**
     * Made once per fragment and reused when the view is rebuilt; each load swaps its items list
     * wholesale.
     */
    private val adapter = ProdAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_seller_prods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.seller_prods_list)
        list.layoutManager = GridLayoutManager(context, 2)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume makes edits saved in the publish screen show up when the user
        // comes back.
        onShow()
    }

    fun onShow() {
        // Missing arguments fall back to type 0, the on-sale list.
        val type = arguments?.getInt(KEY_TYPE) ?: 0
        ApiClient.api().sellerItems(mapOf("type" to type)).enqueue(object : ApiCallback<ItemResp.ProdManagerList>(context) {
            override fun onSuccess(call: Call<ItemResp.ProdManagerList>?, response: Response<ItemResp.ProdManagerList>?) {
                // A null response, body or list becomes an empty list, which clears the grid and
                // shows the empty hint.
                val items = response?.body()?.list ?: emptyList()
                adapter.items = items
                adapter.notifyDataSetChanged()
                // view is null once the fragment's view is gone, so a late response then updates
                // only the adapter.
                view?.findViewById<View>(R.id.seller_prods_tv_empty)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    fun onHide() {}

    override fun onClick(v: View) {
        // Clicks come only from bound cells, whose tag is the item; any other view is ignored.
        val item = v.tag as? ItemResp.ProdItem ?: return
        activity?.let { PublishProdHomeActivity.start(it, item.itemId) }
    }

    private inner class ProdAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<ItemResp.ProdItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(ViewInflater.inflate(parent, R.layout.item_prod_grid_large)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.item_tv_title).text = item.name ?: ""
            // Shows the stock label followed by storageNum, for example "库存 12".
            view.findViewById<TextView>(R.id.item_tv_subtitle).text = "库存 ${item.storageNum}"
            view.findViewById<TextView>(R.id.item_tv_price).text = PriceFormatter.formatYuan(item.showPrice)
            GlideLoader.load(view.context, item.picUrl, view.findViewById<ImageView>(R.id.item_iv_prod))
            // onClick reads this tag, so it must be set on every bind for recycled cells to open
            // the right item.
            view.tag = item
            view.setOnClickListener(this@SellerProdsFragment)
        }

        override fun getItemCount() = items.size
    }
}
