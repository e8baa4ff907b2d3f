/*
 * Shows a user's shop home page, filled by a single shopHome request for a user id taken from the
 * intent, with the session user as fallback. buildItems flattens the response into one mixed list
 * for ShopAdapter: the shop info, an optional material entry, then each section's header followed
 * by its products. Two-column product rows are grouped into sub-lists. As a video activity, it
 * hides the navigation bar in landscape and switches the adapter's landscape mode. On orientation
 * and player layout changes it scrolls the item at position 1 so it sits 12dp above the top edge.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.ApiCallback
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.R
import com.zenletra.fish.ShopAdapter
import com.zenletra.fish.ShopApi
import com.zenletra.fish.app.BaseVideoActivity
import com.zenletra.fish.http.entity.bean.ProdStyle
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.resp.ShopResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.player.VideoPlayer
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.share.ShareActivity

import retrofit2.Call
import retrofit2.Response

class ShopActivity : BaseVideoActivity(), View.OnClickListener {

    /**
     * Holds 0 only until onCreate reads the intent extra or the session user id.
     */
    private var userId: Long = 0
    private var adapter: ShopAdapter? = null
    /**
     * Kept as a field because the orientation and video callbacks need scrollToPositionWithOffset.
     */
    private var layoutManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        userId = intent.getLongExtra(IntentKeys.RouterKeys.userIdKey(), UserManager.getSession().userId)
        initViews()
        loadShopHome()
    }

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<LinearLayout>(R.id.navigation).visibility = View.GONE
            adapter?.setLandscape(true)
            // Position 1 is whatever buildItems placed right after the shop info; the negative
            // offset moves its top 12dp above the list's top edge.
            layoutManager?.scrollToPositionWithOffset(1, -DimenUtil.dp2px(12))
        } else {
            findViewById<LinearLayout>(R.id.navigation).visibility = View.VISIBLE
            adapter?.setLandscape(false)
        }
    }

    /**
     * Aligns the list the same way as in landscape whenever the player's size changes, then hands
     * off to the base class.
     */
    override fun onVideoLayoutChanged(player: VideoPlayer, width: Int, height: Int) {
        layoutManager?.scrollToPositionWithOffset(1, -DimenUtil.dp2px(12))
        super.onVideoLayoutChanged(player, width, height)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.navigation_tv_right) {
            ShareActivity.startShopShare(this)
        }
    }

    private fun initViews() {
        setupNavigation(
            findViewById<LinearLayout>(R.id.navigation),
            findViewById<RelativeLayout>(R.id.navigation_rl)
        )
        findViewById<ImageView>(R.id.navigation_iv_left)
            .setOnClickListener(this)
        // The title comes from the session user's nickname, not from userId.
        findViewById<TextView>(R.id.navigation_title).text = buildTitle()
        findViewById<TextView>(R.id.navigation_tv_right).text = "分享"
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        adapter = ShopAdapter(this, false).apply { setClickListener(this@ShopActivity) }
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.shop_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.shop_recycler_view).adapter = adapter
    }

    private fun loadShopHome() {
        ShopApi.service.request()
                .shopHome(Pair("mid", userId))
                .enqueue(object : ApiCallback<ShopResp>(this) {
                    override fun onSuccess(call: Call<ShopResp>?, response: Response<ShopResp>?) {
                        // buildItems runs only for a response whose body and shopHome are both
                        // non-null; otherwise setItems is never called.
                        response?.body()?.shopHome?.let(::buildItems)
                    }
                })
    }

    private fun buildItems(home: ShopResp.ShopHome) {
        val list = mutableListOf<Any>()
        list += home.shopInfo
        home.shopMaterial?.apply {
            // Material is added only when its id is positive, so an entry with id 0 is left out.
            if (id > 0) {
                list += this
            }
        }
        home.shopModeList?.forEach { container ->
            list += container.shopMode
            if (container.shopMode.styleType == ProdStyle.TYPE_BANNER) {
                // banner商品
                list += (container.shopItemList?.firstOrNull() ?: ShopProd(0L, "", 0L, 0L, 0L, ""))
                        .apply { showMode = container.shopMode }
            } else if (container.shopMode.styleType == ProdStyle.TYPE_PROD) {
                // Collects products into pairs for the row1Col2 style; the other two styles add
                // each product directly.
                var sublist = mutableListOf<ShopProd>()
                container.shopItemList?.forEachIndexed { position, prod ->
                    prod.apply { showMode = container.shopMode }
                    when (container.shopMode.style) {
                        ProdStyle.row1Col2 -> {
                            sublist += prod
                            // 每两个一行，最后不足两个也单独成行
                            if (sublist.size == 2 || container.shopItemList?.size == position + 1) {
                                list.add(sublist)
                                sublist = mutableListOf()
                            }
                        }
                        // Products whose section style matches none of these branches are skipped;
                        // only the section header is added.
                        ProdStyle.row1Col1, ProdStyle.row2Col1 -> list += prod
                    }
                }
            }
        }
        adapter?.setItems(list)
    }

    private fun buildTitle(): String {
        // The return inside apply exits buildTitle itself, so the empty fallback is reached only
        // when the nickname is null; for example, a nine-character name shows its first six
        // characters followed by **.
        UserManager.getSession().nickName?.apply {
            // 超过六个字显示**
            val name = if (length > 6) {
                "${substring(0, 6)}**"
            } else {
                this
            }
            return "${name}的店铺"
        }
        return ""
    }

    companion object {

        /**
         * The user id given here overrides the session fallback used in onCreate.
         */
        fun launch(activity: Activity, userId: Long) {
            val intent = Intent(activity, ShopActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.userIdKey(), userId)
            activity.startActivity(intent)
        }
    }
}
