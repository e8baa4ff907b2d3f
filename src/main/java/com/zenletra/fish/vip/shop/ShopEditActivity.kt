/*
 * Lets the current user edit their shop. It fetches the shop home from ShopApi, flattens it into a
 * mixed list of rows for ShopAdapter, and routes row clicks either to sub-editor screens or to
 * server calls. editState is handed each loaded home before rendering. Reordering is applied to
 * editState, saved to the server, then re-rendered from editState. Any sub-editor that returns
 * RESULT_OK triggers a full reload, and the orientation and player-size callbacks adjust padding
 * and scrolling around list item 1.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.R
import com.zenletra.fish.ShopAdapter
import com.zenletra.fish.ShopApi
import com.zenletra.fish.app.AppHolder
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.BaseVideoActivity
import com.zenletra.fish.http.entity.bean.ProdStyle
import com.zenletra.fish.http.entity.bean.ShopInfo
import com.zenletra.fish.http.entity.bean.ShopMode
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.bean.ShopStuff
import com.zenletra.fish.http.entity.req.ModuleSortReq
import com.zenletra.fish.http.entity.resp.ShopResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.player.VideoPlayer
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.vip.VipShopActivity
import com.zenletra.network.base.Empty

import kotlinx.android.synthetic.main.activity_shop_edit.*

import retrofit2.Call
import retrofit2.Response

class ShopEditActivity : BaseVideoActivity(), View.OnClickListener {

    /**
     * Starts the screen without a request code, so the caller gets no result back.
     */
    companion object Launcher {
        fun start(activity: Activity){
            val intent = Intent(activity, ShopEditActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Each editor launch gets its own code from the shared counter, but onActivityResult reacts to
     * every code in the same way.
     */
    private val shopInfoRequestCode = BaseActivity.nextRequestCode()
    private val shopStuffRequestCode = BaseActivity.nextRequestCode()
    private val shopModuleRequestCode = BaseActivity.nextRequestCode()

    private var layoutManager:LinearLayoutManager? = null
    private var adapter:ShopAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_edit)
        initViews()

        loadShopHome()
    }

    /**
     * Any request that returns RESULT_OK reloads the whole home. Cancelled results leave the
     * current list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK){
            loadShopHome()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Landscape hides the navigation bar, switches the adapter to full screen and drops the 12dp
     * side padding. It then scrolls item 1 to the top, shifted up by 12dp through the negative
     * offset. Portrait restores the bar and padding but does not scroll.
     */
    override fun onOrientationChanged(orientation: Int) {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            navigation.visibility = View.GONE
            adapter?.setFullScreen(true)
            shop_recycler_view.setPadding(0, 0, 0, 0)
            layoutManager?.scrollToPositionWithOffset(1, -DimenUtil.dp2px(12))
        }else{
            navigation.visibility = View.VISIBLE
            adapter?.setFullScreen(false)
            shop_recycler_view.setPadding(DimenUtil.dp2px(12), 0, DimenUtil.dp2px(12), 0)
        }
    }

    /**
     * Repeats the landscape scroll on each player resize before the base class handles the change.
     */
    override fun onPlayerSizeChanged(player: VideoPlayer, width: Int, height: Int) {
        layoutManager?.scrollToPositionWithOffset(1, -DimenUtil.dp2px(12))
        super.onPlayerSizeChanged(player, width, height)
    }

    /**
     * Holds the last home given to setHome. moveUp, sortList, sortedHome and canAddModule all work
     * from this state.
     */
    private var editState = ShopEditor.create()
    private var firstLoad = true

    /**
     * Adapter row views carry their data in the view tag, and this listener dispatches on view id.
     * The when takes the first matching branch, and the up and delete branches also need a
     * ShopMode tag to match.
     */
    override fun onClick(v: View?) {
        when{
            v?.id==R.id.navigation_iv_left->finish()
            v?.id==R.id.navigation_title->scrollToTop()
            v?.id==R.id.navigation_tv_right->ShareActivity.startShopShare(this)
            v?.id==R.id.navigation_tv_right_2->ShopActivity.launch(this, UserManager.UserSession.currentUser().userId)
            // The tag's type picks the editor: shop info, material or module. A null module id is
            // sent as 0.
            v?.id==R.id.shop_tv_modify_name->{
                val mode = v?.tag
                if(mode is ShopInfo)ShopInfoActivity.start(this,mode.id, shopInfoRequestCode)
                else if(mode is ShopStuff)ShopStuffActivity.start(this,mode.id, shopStuffRequestCode)
                else if(mode is ShopMode)ShopModuleActivity.start(this, mode.id?:0L, shopModuleRequestCode)
            }
            // Two views share this action. Only a ShopStuff tag triggers a toggle.
            v?.id == R.id.shop_tv_toggle_display||v?.id == R.id.shop_tv_display_state->{
                if(v?.tag is ShopStuff)toggleDisplay(v?.tag as ShopStuff)
            }
            // The order changes locally first, and saveModuleSort then sends the full new order.
            v?.id==R.id.shop_tv_up && v?.tag is ShopMode->{
                val id = (v?.tag as ShopMode).id
                editState.moveUp(id?:0L)
                saveModuleSort()
            }
            // The module limit is checked locally from editState. Without a ShopResp.ShopModule
            // tag, id 0 is passed to the module editor.
            v?.id == R.id.shop_iv_add->{
                if(editState.canAddModule()){
                    val id = if(v?.tag is ShopResp.ShopModule) (v?.tag as ShopResp.ShopModule).shopMode.id?:0L else 0L
                    ShopModuleActivity.start(this,id, shopModuleRequestCode)
                }else ToastHelper.Toaster.show(AppHolder.AppDataSourceFactory.application(),"已达到自定义模块上限")
            }
            v?.id == R.id.shop_iv_delete && v?.tag is ShopMode->{
                val id = (v?.tag as ShopMode).id
                removeModule(id?:0L)
            }
            v?.id == R.id.shop_tv_footer->{
                VipShopActivity.start(this)
            }
        }
    }

    private fun scrollToTop(){
        shop_recycler_view.smoothScrollToPosition(0)
    }

    private fun initViews(){
        setNavigation(navigation,navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_title.text = buildTitle()

        navigation_tv_right_2.text = "预览"
        navigation_tv_right_2.setOnClickListener(this)
        navigation_tv_right.text = "分享"
        navigation_tv_right.setOnClickListener(this)
        navigation_title.setOnClickListener(this)

        // The activity is the click listener for every item view the adapter binds.
        adapter = ShopAdapter(this,true)
        adapter?.setOnItemClickListener(this)

        layoutManager = LinearLayoutManager(this)
        shop_recycler_view.layoutManager = layoutManager
        shop_recycler_view.adapter = adapter
    }

    /**
     * A response without a shopHome body returns early, leaving editState and the list unchanged.
     */
    private fun loadShopHome(){
        ShopApi.ApiService.service().getShopHome(Empty).enqueue(object : ApiCallback<ShopResp>(this) {
            override fun onResult(call: Call<ShopResp?>?, response: Response<ShopResp?>?) {
                val shopHome = response?.body()?.shopHome?:return
                editState.setHome(shopHome)
                renderHome(shopHome)
            }
        })
    }

    /**
     * Sends the negation of the current flag, so display true requests false. The local flag flips
     * only after a non-null body, so a failed call leaves the row as it was.
     */
    private fun toggleDisplay(shopStuff: ShopStuff){
        val map = mutableMapOf<String,Any>()
        map["id"] = shopStuff.id
        map["display"] = !shopStuff.display
        ShopApi.ApiService.service().setStuffDisplay(map).enqueue(object : ApiCallback<Empty>(this) {
            override fun onResult(call: Call<Empty?>?, response: Response<Empty?>?) {
                if (response?.body() == null) return
                shopStuff.display = !shopStuff.display
                adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * On success the list is rebuilt from editState.sortedHome(). A full reload is the fallback
     * when that returns null.
     */
    private fun saveModuleSort(){
        val moduleSortReq = ModuleSortReq(editState.sortList())
        ShopApi.ApiService.service().sortModules(moduleSortReq).enqueue(object : ApiCallback<Empty>(this) {
            override fun onResult(call: Call<Empty?>?, response: Response<Empty?>?) {
                if(response?.body()==null)return
                val shopHome = editState.sortedHome()
                if(shopHome!=null)renderHome(shopHome)
                else loadShopHome()
            }
        })
    }

    /**
     * The id goes as a Pair, and a successful delete triggers a full reload.
     */
    private fun removeModule(id:Long){
        ShopApi.ApiService.service().deleteModule("id" to id).enqueue(object : ApiCallback<Empty>(this) {
            override fun onResult(call: Call<Empty?>?, response: Response<Empty?>?) {
                if(response?.body()==null)return
                loadShopHome()
            }
        })
    }

    /**
     * Builds the adapter rows in order: shop info first, then the material or a placeholder
     * ShopStuff with id 0, then for each module its ShopMode row followed by its product rows.
     */
    private fun renderHome(shopHome: ShopResp.ShopHome){
        val items = mutableListOf<Any> ()
        items.add(shopHome.shopInfo)
        if (shopHome.shopMaterial != null) {
            items.add(shopHome.shopMaterial!!)
        } else {
            // 添加素材
            items.add(
                ShopStuff(
                    0L, "请输入素材文案", true, 0L, "",
                    "", 0L, 0L, 0L, "", ""
                )
            )
        }
        if (shopHome.shopModeList != null) {
            for (module in shopHome.shopModeList!!) {
                items.add(module.shopMode)
                // True only when the item list is non-null and empty and the module has no url. A
                // null item list gives false.
                module.shopMode.showController =
                    ((module.shopItemList?.isEmpty() == true) && (module.shopMode.url.isNullOrEmpty()))
                // A banner module contributes exactly one row: its first product, or an empty
                // ShopProd when it has none. That row always shows the controller.
                if (module.shopMode.styleType == ProdStyle.TYPE_BANNER) {
                    val prod = if (module.shopItemList?.firstOrNull() == null) {
                        ShopProd(0, "", 0L, 0, 0, "")
                    } else {
                        module.shopItemList!!.first()
                    }
                    prod.showMode = module.shopMode
                    prod.showController = true
                    items.add(prod)
                } else if (module.shopMode.styleType == ProdStyle.TYPE_PROD) {
                    // Collects products for two-column rows, which are added as lists rather than
                    // as single products.
                    var items1 = mutableListOf<ShopProd>()
                    module.shopItemList?.forEachIndexed { index, shopProd ->
                        val position = index + 1
                        shopProd.showMode = module.shopMode
                        // Only the last product of a module shows the controller.
                        shopProd.showController =
                            position == module.shopItemList?.size
                        when {
                            module.shopMode.style == ProdStyle.row1Col2 -> {
                                items1.add(shopProd)
                                // Closes a pair at two items or at the final product. For example,
                                // five products give [1,2], [3,4] and [5].
                                if (items1.size == 2
                                    || position == module.shopItemList?.size
                                ) {
                                    items.add(items1)
                                    items1 = mutableListOf()
                                }
                            }
                            // These styles add one row per product. A style that matches no branch
                            // adds no product rows.
                            module.shopMode.style == ProdStyle.row1Col1
                                    || module.shopMode.style == ProdStyle.row2Col1 -> {
                                items.add(shopProd)
                            }
                        }
                    }
                }
            }
        }
        // Replaces the adapter's whole item list on each render.
        adapter?.setItems(items)
    }

    private fun buildTitle():String{
        // A null nickname leaves the title empty.
        val nickName = UserManager.UserSession.currentUser().nickName ?:return ""
        // Names longer than six characters are cut to six and marked. For example, ABCDEFGH
        // becomes ABCDEF** followed by the suffix.
        return if(nickName.length>6)nickName.substring(0,6)+"**"+"的店铺"
        else "${nickName}的店铺"
    }

}
