/*
 * Lists the member's favourites page by page and, on a pickable page, lets a tap add or remove a
 * product in the shared ProdPool. fetchPage loads page 1 when the view is created and the next
 * page as the list nears its end, with loading and hasMore gating further requests. onClick
 * changes the pool and redraws every row, and onBindViewHolder reads the pool again for each check
 * mark.
 */
package com.zenletra.fish.prod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.ProductApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.fish.http.entity.bean.ProdCollectionInfo
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.http.entity.resp.CollectionListResp
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater
import retrofit2.Call
import retrofit2.Response

/**
 * One page of ProdPoolActivity: the products of a shop pool, each with a check mark telling
 * whether it is in the ProdPool; when pickable a tap adds or removes it. The pools the app hands
 * over are the member's favourites ("我的收藏"), so a page lists them (searchCollections, paged).
 */
class ProdPoolFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onViewCreated; false hides the check marks and makes taps do
     * nothing.
     */
    private var pickable = false
    /**
     * Recomputed on every successful page; false stops the scroll listener from fetching.
     */
    private var hasMore = true
    /**
     * Set while a request is in flight, so fast scrolling sends only one request at a time.
     */
    private var loading = false
    private val items = ArrayList<ProdCollectionInfo>()
    private val adapter = PoolAdapter()

    companion object {
        private const val poolKey = "pool"
        private const val pickableKey = "pickable"

        fun create(pool: ShopPool, pickable: Boolean): ProdPoolFragment {
            return ProdPoolFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(poolKey, pool)
                    putBoolean(pickableKey, pickable)
                }
            }
        }

        /** The live product a favourite stands for in the pool (prices in cents as listed). */
        fun toLiveProd(info: ProdCollectionInfo): LiveProd = LiveProd(info.itemId, info.itemName, info.itemIcon,
                "", info.createTime, info.marketPrice, info.itemPrice, info.marketPrice, 0, 0, null, true, 0, null, 0, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prod_pool, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument bundle counts as not pickable.
        pickable = arguments?.getBoolean(pickableKey) ?: false
        val recycler = view.findViewById<RecyclerView>(R.id.pool_recycler_view)
        val lm = LinearLayoutManager(activity)
        recycler.layoutManager = lm
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fetches when the last visible row is within two of the end: with 20 rows,
                // showing row index 18 asks for page + 1.
                if (hasMore && lm.findLastVisibleItemPosition() >= lm.itemCount - 2) {
                    fetchPage(page + 1)
                }
            }
        })
        fetchPage(1)
    }

    override fun onClick(v: View?) {
        // Rows carry their favourite as tag; a click on anything else is ignored, as are clicks on
        // a page that is not pickable.
        val info = v?.tag as? ProdCollectionInfo ?: return
        if (!pickable) return
        val prod = toLiveProd(info)
        val pool = ProdPool.instance()
        // Toggles by id match, so a product picked on another page is found here too; the whole
        // list is redrawn to refresh the marks.
        if (pool.contains(prod)) pool.remove(prod) else pool.add(prod)
        adapter.notifyDataSetChanged()
    }

    private fun fetchPage(next: Int) {
        if (loading) return
        loading = true
        ProductApi.service.searchCollections(Pair("page", next))
                .enqueue(object : CommonCallback<CollectionListResp>(activity) {
                    override fun onSuccess(call: Call<CollectionListResp>?, response: Response<CollectionListResp>?) {
                        response?.body()?.let {
                            // Page 1 replaces the list only once its response arrives, so the old
                            // rows stay until then.
                            if (next == 1) items.clear()
                            it.list?.let { list -> items.addAll(list) }
                            page = next
                            // With page 2, 20 per page and 45 in total, 40 < 45 so more remain;
                            // page 3 gives 60, which ends paging.
                            hasMore = it.page * it.itemsPerPage < it.total
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFinished() {
                        // Reset here rather than inside onSuccess, whose body check skips a
                        // response without a body.
                        loading = false
                    }
                })
    }

    private inner class PoolAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(ViewInflater.inflate(parent, R.layout.item_prod_pool)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = items[position]
            val row = holder.itemView
            row.tag = info
            // Each row is rebound to the fragment's listener and its current favourite, so
            // recycled rows click through to the right item.
            row.setOnClickListener(this@ProdPoolFragment)
            ImageLoader.loadUrlWithPlaceholder(row.context, ImageUrls.appendSuffix(info.itemIcon, ImageUrls.suffix200),
                    row.findViewById(R.id.item_iv_cover), R.drawable.ic_ph_large, 0, false)
            row.findViewById<TextView>(R.id.item_tv_title).text = info.itemName
            row.findViewById<TextView>(R.id.item_tv_price).text =
                    "￥" + PriceFormatter.defaultFormatter.format(info.marketPrice / 100.0f)
            val check = row.findViewById<ImageView>(R.id.item_iv_check)
            check.visibility = if (pickable) View.VISIBLE else View.GONE
            // The mark is read from the pool at bind time.
            check.setImageResource(if (ProdPool.instance().contains(toLiveProd(info))) R.drawable.ic_selected_red else R.drawable.ic_unselected)
        }
    }
}
