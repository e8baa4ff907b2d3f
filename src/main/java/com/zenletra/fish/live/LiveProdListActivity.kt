/*
 * Shows and edits the product list of a live stream. It opens either with a live id, and then
 * fetches that live's products from LiveApi into prodPool, or with shop pools for a new live, and
 * then shows prodPool's current products. If that new list is empty, it jumps straight to
 * ProdPoolActivity. prodPool backs the adapter and takes every edit, while prods holds a snapshot
 * that saveAndFinish copies back into prodPool for a new live unless apply was used. The back
 * arrow, the back key and a finished apply all end in saveAndFinish, which returns RESULT_OK.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.ProdAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.prod.ProdPool
import com.zenletra.fish.prod.ProdPoolActivity
import com.zenletra.fish.push.IntentKeys
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class LiveProdListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Toggled by the select-all button, and applied again to every product after returning from
     * the add screen.
     */
    private var allSelected = false
    /**
     * Passed to ProdPoolActivity; initViews seeds it with one collect pool, and a new live appends
     * the pools from the intent.
     */
    private var shopPools = ArrayList<ShopPool>()
    private var prodPool = ProdPool.create()
    /**
     * Request code for ProdPoolActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private val requestCode = BaseActivity.nextRequestCode()
    /**
     * Snapshot of a new live's products, taken in onCreate or after the first add; saveAndFinish
     * restores prodPool from it.
     */
    private val prods: MutableList<LiveProd> = ArrayList()
    /**
     * Set when onCreate opens the add screen by itself; the next successful add then also closes
     * this screen.
     */
    private var pendingAdd = false
    private var hasProds = true
    private var liveId = 0L

    private var readOnly = false
    private var isNewLive = false

    companion object LAUNCHER {
        /**
         * Extra key for the ShopPool list passed by startWithPools.
         */
        private var poolListKey = "pool_list"

        /**
         * 新建直播中的
         *
         * 用户选择一个池去添加商品到直播中
         * @param activity 可回调调用case
         */
        fun startWithPools(activity: Activity, pools: ArrayList<ShopPool>, requestCode: Int) {
            val intent = Intent(activity, LiveProdListActivity::class.java)
            intent.putExtra(poolListKey, pools)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * 展示直播中某场直播的商品
         * @param activity 可回调调用case
         */
        fun startForLiveId(activity: Activity, liveId: Long, requestCode: Int) {
            val intent = Intent(activity, LiveProdListActivity::class.java)
            intent.putExtra(IntentKeys.liveId(), liveId)
            activity.startActivityForResult(intent, requestCode)
        }

        // The other names callers use for startWithPools and startForLiveId.
        fun start(activity: Activity, pools: ArrayList<ShopPool>, requestCode: Int) = startWithPools(activity, pools, requestCode)
        fun start(activity: Activity, liveId: Long, requestCode: Int) = startForLiveId(activity, liveId, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_prod_list)
        // A missing extra yields 0, which marks a new live and skips the network load.
        liveId = intent.getLongExtra(IntentKeys.liveId(), 0L)
        isNewLive = liveId == 0L
        readOnly = intent.getBooleanExtra(IntentKeys.readOnly(), false)
        initViews()
        if (!isNewLive) {
            loadProds()
        } else {
            adapter?.setData(prodPool.prods)
            prods.addAll(prodPool.prods)
            hasProds = false
            if (prods.isEmpty()) {
                // resetShopPools in initViews already added the collect pool, so the intent's
                // pools come after it.
                intent.getParcelableArrayListExtra<ShopPool>(poolListKey)?.run {
                    shopPools.addAll(this)
                }
                pendingAdd = true
                // Simulates a tap on the add button, so ProdPoolActivity opens at once when there
                // is nothing to show.
                findViewById<TextView>(R.id.navigation_tv_right).performClick()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results from ProdPoolActivity count; a cancelled return leaves the list as it
        // was.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            onAddResult()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so a new live's pool is still rolled back to the
        // snapshot.
        saveAndFinish()
    }

    /**
     * Set by apply, so saveAndFinish keeps the edited prodPool instead of rolling it back.
     */
    private var navigatingToAdd = false
    override fun onClick(v: View?) {
        val tag = v?.tag
        when {
            v?.id == R.id.navigation_iv_left -> saveAndFinish()
            // Opens the add screen with shopPools; its result comes back through onActivityResult
            // under this.requestCode.
            v?.id == R.id.navigation_tv_right ->
                ProdPoolActivity.start(this, shopPools, requestCode, true)
            v?.id == R.id.prod_tv_all -> {
                allSelected = !allSelected
                // Every product takes the new state, e.g. two taps from the start first select all
                // and then clear all.
                prodPool.prods.forEach { it.isSelected = allSelected }
                val icon = if (allSelected) R.drawable.ic_selected_red else R.drawable.ic_unselected
                findViewById<TextView>(R.id.prod_tv_all).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                adapter?.setData(prodPool.prods)
            }
            v?.id == R.id.prod_tv_edit -> {
                // Entering edit mode needs at least one product; leaving it is always allowed.
                if (!editMode && prodPool.prods.isEmpty()) return
                editMode = !editMode
                // Edit mode swaps the edit button for select-all and delete and hides the bottom
                // spacer; leaving reverses each change.
                if (editMode) {
                    adapter?.setEditMode(true)
                    findViewById<TextView>(R.id.prod_tv_all).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.prod_tv_delete).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.prod_tv_edit).visibility = View.GONE
                    findViewById<View>(R.id.prod_v_bottom_blank).visibility = View.GONE
                } else {
                    adapter?.setEditMode(false)
                    findViewById<TextView>(R.id.prod_tv_all).visibility = View.GONE
                    findViewById<TextView>(R.id.prod_tv_delete).visibility = View.GONE
                    findViewById<TextView>(R.id.prod_tv_edit).visibility = View.VISIBLE
                    findViewById<View>(R.id.prod_v_bottom_blank).visibility = View.VISIBLE
                }
                adapter?.notifyDataSetChanged()
            }
            v?.id == R.id.prod_tv_delete -> {
                // filter returns a separate list, so removing from prodPool inside the loop does
                // not disturb the iteration.
                val selectedProds = prodPool.prods.filter { it.isSelected }
                for (item in selectedProds) {
                    prodPool.remove(item)
                }
                adapter?.setData(prodPool.prods)
            }
            v?.id == R.id.prod_tv_apply -> {
                // While editing, apply only leaves edit mode, by reusing the edit button's
                // handler.
                if (editMode) findViewById<TextView>(R.id.prod_tv_edit).performClick()
                else {
                    navigatingToAdd = true
                    deleteProds()
                }
            }
            // Item clicks come from the adapter with the LiveProd as the view tag; outside edit
            // mode they do nothing.
            tag is LiveProd && editMode -> {
                tag.isSelected = !tag.isSelected
                adapter?.notifyDataSetChanged()
            }
            else -> Unit
        }
    }

    private fun saveAndFinish() {
        // For a new live, leaving without apply discards the edits by refilling prodPool from the
        // snapshot; an existing live's pool stays as edited.
        if (!navigatingToAdd && isNewLive) {
            prodPool.run {
                clear()
                addAll(this@LiveProdListActivity.prods)
            }
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    private var adapter: ProdAdapter? = null
    private var editMode = false
    private fun initViews() {
        setStatusBarVisible(true)
        setupNavigation(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "直播间商品列表"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_tv_right).text = "添加商品"
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_line).alpha = 0F

        findViewById<TextView>(R.id.prod_tv_all).setOnClickListener(this)
        findViewById<TextView>(R.id.prod_tv_edit).setOnClickListener(this)
        findViewById<TextView>(R.id.prod_tv_apply).setOnClickListener(this)
        findViewById<TextView>(R.id.prod_tv_delete).setOnClickListener(this)

        resetShopPools()

        adapter = ProdAdapter(false, readOnly)
        adapter?.setOnItemClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.prod_recycler_view).run {
            setLayoutManager(layoutManager)
            adapter = this@LiveProdListActivity.adapter
        }

        // Read-only clears the add label and hides the bottom bar holding edit, delete and apply.
        if (readOnly) {
            findViewById<TextView>(R.id.navigation_tv_right).text = ""
            findViewById<LinearLayout>(R.id.prod_ly_bottom).visibility = View.GONE
        }
    }

    private fun resetShopPools() {
        shopPools.clear()
        shopPools.add(ShopPool("我的收藏", "collect"))
    }

    private fun loadProds() {
        // Replaces the pool with the server list; a missing body or list leaves the pool
        // unchanged.
        LiveApi.create().fetchProds("liveId" to liveId).enqueue(object : ApiCallback<CommonList<LiveProd>>(this) {
            override fun onResult(call: Call<CommonList<LiveProd>>?, resp: Response<CommonList<LiveProd>>?) {
                resp?.body()?.apply {
                    list?.run {
                        setProds(this)
                    }
                }
            }
        })
    }

    private fun onAddResult() {
        if (pendingAdd) {
            // First add for an empty new live: the chosen products become the snapshot, so
            // saveAndFinish keeps them, and the screen closes.
            prods.addAll(prodPool.prods)
            saveAndFinish()
        } else {
            pendingAdd = false
            // Later adds only refresh the list, and the new items take the current select-all
            // state.
            prodPool.prods.forEach { it.isSelected = allSelected }
            adapter?.setData(prodPool.prods)
        }
    }


    private fun setProds(list: List<LiveProd>?) {
        prodPool.clear()
        prodPool.addAll(list)
        adapter?.setData(prodPool.prods)
        // True only for a non-null, non-empty list.
        hasProds = list != null && !list.isEmpty()
    }

    private fun deleteProds() {
        // A new live has nothing on the server yet, so apply only saves locally; navigatingToAdd
        // is already set, so prodPool is kept.
        if (isNewLive) {
            saveAndFinish()
            return
        }
        if (prodPool.prods.isEmpty()) {
            ToastHelper.show(this, "必须存在商品"); return
        }
        LinkedHashMap<String, Any>().apply {
            put("liveId", liveId)
            val builder = StringBuilder()
            prodPool.prods.forEach { builder.append(it.id).append(",") }
            // Drops the trailing comma, e.g. ids 5 and 9 give "5,9"; the empty check above
            // guarantees at least one id.
            builder.deleteCharAt(builder.length - 1)
            put("itemIdList", builder.toString())

            // Sends the live id with the ids still in prodPool; the screen closes only when the
            // response has a body, otherwise it stays open.
            LiveApi.create().deleteItems(this).enqueue(object : ApiCallback<Empty>(this@LiveProdListActivity) {
                override fun onResult(call: Call<Empty>?, resp: Response<Empty>?) {
                    if (resp?.body() != null) {
                        saveAndFinish()
                    }
                }
            })
        }
    }

}
