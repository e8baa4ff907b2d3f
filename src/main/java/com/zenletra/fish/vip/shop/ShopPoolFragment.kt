/*
 * Lists the products of one pool, fetched with getSearchProds, and writes the user's picks into
 * the process-wide ShopEditor. The search result is kept in this fragment's own list, while the
 * picked state shown on each row is read back from the editor on every bind, so each click is
 * followed by a full redraw.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.R
import com.zenletra.fish.ShopApi
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2
import retrofit2.Call
import retrofit2.Response

/**
 * The products of one pool. Picks go into ShopEditor, which the screen that opened the pool reads:
 * in edit mode a tap adds or removes the product (up to the module style's maximum); otherwise a
 * tap picks that one product and closes the pool screen with RESULT_OK.
 */
class ShopPoolFragment : BaseFragment() {

    companion object {
        /**
         * These are the argument keys: arguments outlive fragment recreation, so the pool and the
         * mode come back with the fragment.
         */
        private const val poolKey = "pool"
        private const val editKey = "edit"

        fun newInstance(pool: ShopPool, isEditMode: Boolean): ShopPoolFragment {
            val fragment = ShopPoolFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(poolKey, pool)
                putBoolean(editKey, isEditMode)
            }
            return fragment
        }
    }

    /**
     * This is the shared editor instance, so what is picked here is what the opening screen and
     * other pool pages read.
     */
    private val editor = ShopEditor.get()
    /**
     * Holds the search results only; it is replaced wholesale on each successful response and is
     * separate from the editor's list.
     */
    private val prods = mutableListOf<ShopProd>()
    private var isEditMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shop_pool, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isEditMode = arguments?.getBoolean(editKey) ?: false
        val recycler = view.findViewById<RecyclerView>(R.id.pool_recycler_view)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = PoolAdapter()
        // Without a pool argument the list stays empty, but the adapter is already attached.
        val pool = arguments?.getParcelable<ShopPool>(poolKey) ?: return
        ShopApi.getApi().getSearchProds(Pair("searchType", pool.value)).enqueue(object : ApiCallback<CommonList<ShopProd>>(activity) {
            override fun onSuccess(call: Call<CommonList<ShopProd>>?, response: Response<CommonList<ShopProd>>?) {
                // A missing body or list leaves the current rows unchanged.
                val list = response?.body()?.list ?: return
                // The response can arrive after the view is gone, and the captured recycler would
                // then belong to a dead view.
                if (isViewDestroyed()) return
                prods.clear()
                prods.addAll(list)
                recycler.adapter?.notifyDataSetChanged()
            }
        })
    }

    private fun onProdClick(prod: ShopProd) {
        val host = activity ?: return
        // select clears the editor's products and keeps only this one, selected. RESULT_OK tells
        // the opener to read that single pick back.
        if (!isEditMode) {
            editor.select(prod)
            host.setResult(Activity.RESULT_OK)
            host.finish()
            return
        }
        // contains matches on itemId whether or not the product is selected, so a tap on an added
        // product removes it entirely. canPick counts selected products against the style's
        // maxItemNum: with a maximum of 6 and 6 selected, a seventh is refused with a toast. With
        // no style set, there is no limit.
        if (editor.contains(prod)) {
            editor.removeProd(prod)
        } else if (editor.canPick()) {
            editor.addProds(listOf(prod))
        } else {
            ToastUtils.showText(host, "已达到商品数量上限")
        }
        // Every row's label depends on editor state, so the whole list is redrawn. view is null
        // once the view is destroyed.
        view?.findViewById<RecyclerView>(R.id.pool_recycler_view)?.adapter?.notifyDataSetChanged()
    }

    private inner class PoolAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = prods.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(parent.inflate2(R.layout.item_shop_pool_prod)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val prod = prods[position]
            val view = holder.itemView
            // The listener is set again on each bind, so it captures the product now at this
            // position.
            view.setOnClickListener { onProdClick(prod) }
            // The URL gets the 200-width suffix; a null or empty URL is passed through unchanged.
            ImageLoader.loadUrlWithPlaceholder(view.context, ImageUrls.appendSuffix(prod.picUrl, ImageUrls.suffix200),
                    view.findViewById(R.id.pool_iv_prod), R.drawable.ic_ph_large, circleCrop = false)
            view.findViewById<TextView>(R.id.pool_tv_name).text = prod.itemName
            view.findViewById<TextView>(R.id.pool_tv_price).text =
                    "￥${PriceFormatter.getDefaultFormatter().format(prod.showPrice / 100f)}"
            val check = view.findViewById<TextView>(R.id.pool_tv_check)
            val picked = editor.contains(prod)
            // Outside edit mode a row always reads "选择" on orange. In edit mode an added product
            // reads "已添加" on grey, and any other reads "添加" on orange.
            check.text = if (!isEditMode) "选择" else if (picked) "已添加" else "添加"
            check.setBackgroundColor(Color.parseColor(if (picked && isEditMode) "#CCCCCC" else "#FF7D0F"))
        }
    }
}
