/*
 * Shows the room's products through SaleAdapter, reloading them with refresh. Taps on a row go to
 * prodSelectListener. In manage mode each row gets on-sale and recommend buttons, which call
 * change. change posts to the server, dispatches the hot-product message locally in prepare mode,
 * and then reloads. While the dialog is showing it is registered with LiveProdManager, so a
 * product change outside it also reloads the list. The call order that matters is setLiveType
 * before the rows are bound, because manage is read at bind time.
 */
package com.zenletra.fish

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.fish.http.entity.bean.LivingInfoType
import com.zenletra.fish.http.entity.bean.WGImMsgData
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.live.widget.LiveUIType
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * A live room's products. Viewers open one by tapping it. The anchor and managers also put each
 * on or off sale and recommend it (the room's hot product); the server tells the room, or, before
 * the broadcast (prepare mode), this room is told here. The count of products on sale is reported
 * for the shop badge. The list reloads when the room comes back from a product page.
 */
class LiveOnSaleProdDialog(private val activity: Activity, private val liveId: Long, private val anchorId: Long) :
        LiveBottomDialog(activity, R.layout.dialog_live_list) {

    private var prodSelectListener: ((LiveProd) -> Unit)? = null
    private var hotCountListener: ((Int) -> Unit)? = null
    private var prepareMode = false
    private var liveType = LiveUIType.USER_WATCHING
    private val adapter = SaleAdapter()

    init {
        content.findViewById<TextView>(R.id.dialog_live_tv_title).text = "直播商品"
        val recycler = content.findViewById<RecyclerView>(R.id.dialog_live_recycler)
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = adapter
        // A tap on a view whose tag is not a LiveProd is ignored.
        adapter.setOnItemClickListener(View.OnClickListener { v ->
            (v.tag as? LiveProd)?.let { prodSelectListener?.invoke(it) }
        })
    }

    /**
     * Kept in a field so show and dismiss pass the same object to add and remove.
     */
    private val reload: () -> Unit = { refresh() }

    override fun show() {
        LiveProdManager.get().addListener(reload)
        super.show()
    }

    override fun dismiss() {
        LiveProdManager.get().removeListener(reload)
        super.dismiss()
    }

    fun setOnProdSelectListener(listener: (LiveProd) -> Unit) {
        prodSelectListener = listener
    }

    fun setOnHotCountListener(listener: (Int) -> Unit) {
        hotCountListener = listener
    }

    fun setPrepareMode(prepareMode: Boolean) {
        this.prepareMode = prepareMode
    }

    fun setLiveType(liveType: LiveUIType) {
        this.liveType = liveType
        // Every UI type except the two viewer types gets the management buttons.
        adapter.manage = liveType != LiveUIType.USER_WATCHING && liveType != LiveUIType.USER_REPLAY
    }

    fun refresh() {
        LiveApi.create().getLiveProdList(Pair("liveId", liveId)).enqueue(object : ApiCallback<CommonList<LiveProd>>(activity) {
            override fun onSuccess(call: Call<CommonList<LiveProd>>?, response: Response<CommonList<LiveProd>>?) {
                // On a missing body the old list and badge count stay.
                val list = response?.body()?.list ?: return
                adapter.setData(list)
                // For example, 5 products of which 3 are on sale report 3.
                hotCountListener?.invoke(list.count { it.isOnSale })
            }
        })
    }

    /**
     * Marks the room's recommended product in the list: shown (cancelled false) or taken down.
     */
    fun setHotProd(prodId: Long, cancelled: Boolean) {
        // At most one item stays marked: prodId 7 with cancelled false marks only item 7, and
        // cancelled true clears every mark.
        adapter.items.forEach { it.isRecommendItem = it.id == prodId && !cancelled }
        adapter.notifyDataSetChanged()
    }

    private fun change(prod: LiveProd, field: String, value: Boolean) {
        LiveApi.create().setProdState(mapOf("liveId" to liveId, "itemId" to prod.id, field to value))
                .enqueue(object : ApiCallback<Empty>(activity) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        // Only recommend changes are dispatched locally. Value true maps to MODIFY
                        // and false to CANCEL, so the room reloads or drops its hot product.
                        if (prepareMode && field == "recommend") {
                            val type = if (value) LiveIMType.TYPE_LIVING_INFO_MODIFY else LiveIMType.TYPE_LIVING_INFO_CANCEL
                            LiveIMManager.instance().dispatch(WGImMsgData(type.status, LivingInfoType.TYPE_HOT_PROD.status,
                                    null, null, "", 0))
                        }
                        // Reloads after every successful change, so the buttons show the server's
                        // state rather than a local toggle.
                        refresh()
                    }
                })
    }

    /**
     * Inner so its buttons can call change on this dialog.
     */
    private inner class SaleAdapter : LiveProdAdapter() {
        var manage = false

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            if (holder !is ProdHolder) return
            val prod = items[position]
            val visibility = if (manage) View.VISIBLE else View.GONE
            holder.sale.visibility = visibility
            // The recommend button appears only for products that are on sale.
            holder.hot.visibility = if (manage && prod.isOnSale) View.VISIBLE else View.GONE
            holder.sale.text = if (prod.isOnSale) "下架" else "上架"
            holder.hot.text = if (prod.isRecommendItem) "取消推荐" else "推荐"
            // Each press sends the opposite of the flag the row was bound with.
            holder.sale.setOnClickListener { change(prod, "onSale", !prod.isOnSale) }
            holder.hot.setOnClickListener { change(prod, "recommend", !prod.isRecommendItem) }
        }
    }
}
