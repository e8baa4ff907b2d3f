/*
 * Hosts a screen that edits one shop module: its name, its display mode, an optional banner image
 * and an ordered list of products. On start it clears the shared `editor` and loads the available
 * modes. If a module id was passed, it then loads that module's saved detail; otherwise it applies
 * the first mode. The adapter, the product pool screen, the image picker, the cropper and the
 * upload all change `editor`, `shopMode` or `dirty`, and the list is redrawn from `editor`.
 * Pressing "done" sends everything to `saveModule`, and a successful save closes the screen with
 * `RESULT_OK`.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CacheFiles
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.ScreenUtilsHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.UploadApi
import com.zenletra.fish.ShopApi
import com.zenletra.fish.ShopModuleAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ShopMode
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.ShopModeResp
import com.zenletra.fish.http.entity.resp.ShopModuleResp
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zenletra.fish.widget.SimpleTextWatcher
import com.zenletra.fish.R
import com.zenletra.network.base.Empty
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import kotlin.Pair

import retrofit2.Call
import retrofit2.Response

class ShopModuleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in `initView`, so it is null only before `onCreate` has run; every use goes through
     * safe calls.
     */
    private var adapter: ShopModuleAdapter? = null

    /**
     * Set only by `applyMode`. `saveModule` does nothing while it is null, and the uploaded banner
     * path is stored on it.
     */
    private var shopMode: ShopMode? = null
    /**
     * Zero means a new module. Any value above zero makes `loadShopModes` fetch that module
     * instead of applying a default mode, and the value is sent as `id` on save.
     */
    private var moduleId: Long = 0L
    /**
     * Stays false until 200 ms after the first mode or the module detail is applied. Until then
     * the text watcher ignores changes, so text filled in by the code does not count as an edit.
     */
    private var ready = false
    /**
     * Set by any product, pool, image or text change. It makes `confirmExit` ask before leaving.
     */
    private var dirty = false

    private val REQUEST_POOL = BaseActivity.nextRequestCode()
    /**
     * The pick and crop codes are saved in `onSaveInstanceState` and read back in `onCreate`, so a
     * result that arrives after the activity is recreated still matches the code it was started
     * with.
     */
    private var REQUEST_PICK = BaseActivity.nextRequestCode()
    private var REQUEST_CROP = BaseActivity.nextRequestCode()

    /**
     * This instance is reached through `ShopEditor.instance`, not created here. That is why
     * `onCreate` resets it before use.
     */
    private val editor = ShopEditor.instance.get()
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            REQUEST_PICK = savedInstanceState.getInt("REQUEST_PICK", REQUEST_PICK)
            REQUEST_CROP = savedInstanceState.getInt("REQUEST_CROP", REQUEST_CROP)
        }
        setContentView(R.layout.activity_shop_module)

        this.moduleId = intent.getLongExtra(IntentKeys.RouterKeys.keyId(), 0L)

        // Clearing and blanking the name first stops products or a name from a previous visit from
        // showing up in this one.
        editor.clear()
        editor.setName("")

        initView()
        loadShopModes()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("REQUEST_PICK", REQUEST_PICK)
        outState.putInt("REQUEST_CROP", REQUEST_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                // The pool screen's result carries no data that is read here. The list and the
                // pick area are simply redrawn from the editor's current state.
                REQUEST_POOL -> {
                    dirty = true
                    adapter?.notifyDataSetChanged()
                    findViewById<FrameLayout>(R.id.shop_ly_pick).visibility = if (editor.canPick()) View.VISIBLE else View.GONE
                }

                REQUEST_PICK -> if (resultCode == Activity.RESULT_OK) {
                    cropPickedImage(data, REQUEST_CROP)
                }

                REQUEST_CROP -> if (resultCode == Activity.RESULT_OK) {
                    uploadCroppedImage(data, REQUEST_CROP)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * No call to super, so the back key always passes through the unsaved-changes check.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.navigation_iv_left -> confirmExit()

            view?.id == R.id.navigation_tv_right -> {
                // Nothing is sent unless the editor's own validation passes.
                if (editor.validate()) {
                    saveModule()
                }
            }

            view?.id == R.id.shop_tv_pick || view?.id == R.id.shop_image -> pickImage(REQUEST_PICK)

            view?.id == R.id.shop_item_iv_delete -> {
                // The delete icon carries its product in the view tag. Any other tag is ignored.
                if (view?.tag is ShopProd) {
                    dirty = true
                    editor.removeProd((view?.tag as ShopProd))
                    adapter?.notifyDataSetChanged()
                }
            }

            view?.id == R.id.shop_item_img -> {
                dirty = true
                editor.pickProd((view?.tag as ShopProd))
                adapter?.notifyDataSetChanged()
                findViewById<FrameLayout>(R.id.shop_ly_pick).visibility = if (editor.canPick()) View.VISIBLE else View.GONE
            }

            // Opens the pool with the current mode's search list. Nothing happens if no mode is
            // applied or the mode has no list.
            view?.id == R.id.shop_more -> {
                shopMode?.let {
                    it.searchList?.let { it0 -> ShopPoolActivity.start(this, it0, REQUEST_POOL, true) }
                }
            }
        }
    }

    private fun confirmExit() {
        if (dirty) {
            // The dialog listener is attached only to the right-hand button, which finishes the
            // activity. The other button just closes the dialog.
            WGDialog(this@ShopModuleActivity).apply {
                setContent("该页面尚未保存，是否返回？")
                setLeftText("取消")
                setRightText("确定")
                setListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                    override fun onAction(pos: Int, isCancel: Boolean) = finish()
                })
                show()
            }
        } else {
            finish()
        }
    }

    private fun initView() {
        removeWhiteArea(findViewById<LinearLayout>(R.id.navigation),
                findViewById<RelativeLayout>(R.id.navigation_rl))

        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_title).text = "编辑模块"
        findViewById<TextView>(R.id.navigation_tv_right).text = "完成"
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        findViewById<TextView>(R.id.shop_tv_pick).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.shop_recycler_view).let {
            it.layoutManager = LinearLayoutManager(this)
            adapter = ShopModuleAdapter()

            adapter?.setClickListener(this)
            adapter?.setOnModeSelected { mode -> applyMode(mode) }
            // One watcher is shared by the adapter's text fields. It only sets `dirty`, and only
            // once `ready` is true.
            adapter?.setTextWatcher(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    if (ready) {
                        dirty = true
                    }
                }
            })

            it.adapter = adapter
        }
    }

    private fun loadShopModes() {
        ShopApi.instance.service().getShopModes(com.zenletra.network.base.Empty).enqueue(object : ApiCallback<ShopModeResp>(this@ShopModuleActivity) {
            override fun onSuccess(call: Call<ShopModeResp>?, response: Response<ShopModeResp>?) {
                response?.body()?.list?.let { shopModes ->
                    adapter?.setModes(shopModes)

                    // An existing module takes its mode from its saved detail, so the first mode
                    // is applied only for a new module. If the list is empty and no id was given,
                    // `ready` never becomes true and text edits never mark the page as changed.
                    if (moduleId > 0L) {
                        loadModuleDetail()
                    } else if (!shopModes.isEmpty()) {
                        applyMode(shopModes.get(0))

                        // Text changes made while the first mode is filled in are not user edits
                        handler.postDelayed({
                            ready = true
                        }, 200)
                    }
                }
            }
        })
    }

    private fun loadModuleDetail() {
        ShopApi.instance.service().getShopModule(Pair("id", moduleId)).enqueue(object : ApiCallback<ShopModuleResp>(this@ShopModuleActivity) {
            override fun onSuccess(call: Call<ShopModuleResp>?, response: Response<ShopModuleResp>?) {
                response?.body()?.mode?.let {
                    // Fills the name, products and mode view from the saved module. Products are
                    // added to whatever the editor already holds.
                    editor.setName(it.shopMode.name ?: "")

                    it.shopItemList?.let { items -> editor.addProds(items) }

                    findViewById<FrameLayout>(R.id.shop_ly_pick).visibility = if (editor.canPick()) View.VISIBLE else View.GONE

                    // The saved style id and URL go straight to the adapter's mode holder. This
                    // path does not call `applyMode`.
                    adapter?.getModeHolder()?.bind(it.shopMode.styleId, it.shopMode.url)

                    handler.postDelayed({
                        ready = true
                    }, 200)
                }
            }
        })
    }

    private fun saveModule() {
        // With no applied mode, the save request is not sent.
        shopMode?.let { mode ->
            val params = LinkedHashMap<String, Any>()
            // Zero is sent for a new module.
            params["id"] = moduleId
            params["name"] = editor.getName()
            params["styleId"] = mode.styleId
            params["styleType"] = mode.styleType
            // The URL and its type are included only when a non-empty URL is set, for example
            // after `UploadPicCallback` stored the uploaded banner path.
            mode.url?.let {
                if (!it.isEmpty()) {
                    params["urlType"] = "banner"
                    params["url"] = it
                }
            }

            // Product ids are sent in the editor's order, and null ids are kept. For example,
            // products with ids 5 and 9 give itemList [5, 9].
            val items = ArrayList<Long?>()
            editor.getProds().run {
                this.forEach {
                    items.add(it?.itemId)
                }
            }
            params["itemList"] = items

            ShopApi.instance.service().saveShopModule(params).enqueue(SaveModuleCallback(this@ShopModuleActivity, this@ShopModuleActivity))
        }
    }

    /**
     * Records the mode in both the activity and the editor, then shows or hides the product pick
     * area according to the mode's `editItem` flag.
     */
    private fun applyMode(mode: ShopMode) {
        shopMode = mode
        editor.setMode(mode)

        if (mode.editItem) {
            adapter?.setEditItem(true)
            findViewById<FrameLayout>(R.id.shop_ly_pick).visibility = View.VISIBLE
        } else {
            adapter?.setEditItem(false)
            findViewById<FrameLayout>(R.id.shop_ly_pick).visibility = View.GONE
        }

        adapter?.notifyDataSetChanged()

        val search = mode.searchType
        // Modes with a search type get their products from the server. The response replaces the
        // editor's product list; it is not merged with it.
        if (!search.isNullOrEmpty()) {
            ShopApi.instance.service().getSearchProds(Pair("searchType", search)).enqueue(object : ApiCallback<CommonList<ShopProd>>(this@ShopModuleActivity) {
                override fun onSuccess(call: Call<CommonList<ShopProd>>?, response: Response<CommonList<ShopProd>>?) {
                    response?.body()?.list?.let {
                        editor.clear()
                        editor.addProds(it)
                        adapter?.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    /**
     * Opens a picker that allows one image, using the given request code. The result reaches
     * `onActivityResult` as `REQUEST_PICK`.
     */
    fun pickImage(requestCode: Int) {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(1)
            .imageEngine(ImageEngineImpl())
            .showSingleMediaType(true)
            .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
            .theme(R.style.Matisse_wgFish)
            .forResult(requestCode)
    }

    private fun cropPickedImage(data: Intent?, requestCode: Int) {
        if (data != null) {
            val mSelected = Matisse.obtainPathResult(data)
            if (mSelected != null) {
                // Only one image can be selected, so only the first path is used.
                val path = mSelected.get(0)
                if (path != null) {
                    val context = this@ShopModuleActivity
                    // The crop output goes to a cache file made from the source path. The picked
                    // file itself is not written to.
                    val cacheFile = CacheFiles.createCacheFile(context, path)

                    val source = Uri.fromFile(File(path))
                    val dest = Uri.fromFile(File(cacheFile.absolutePath))

                    val options = UCrop.Options()

                    // Crops to a 2:1 ratio and caps both sides at the screen width. On a screen
                    // 1080 px wide, the result is at most 1080 × 540.
                    UCrop.of(source, dest)
                            .withAspectRatio(2f, 1f)
                            .withOptions(options.apply {
                                this.setToolbarColor(ColorResolver.getColor(context, R.color.wg_color_bg_black))
                                this.setStatusBarColor(ColorResolver.getColor(context, R.color.wg_color_bg_black))
                                this.setActiveWidgetColor(ColorResolver.getColor(context, R.color.wg_color_bg_black))
                                this.setHideBottomControls(true)
                            })
                            .withMaxResultSize(ScreenUtilsHelper.getScreenWidth(context), ScreenUtilsHelper.getScreenWidth(context))
                            .start(this, requestCode)
                }
            }
        }
    }

    private fun uploadCroppedImage(data: Intent?, requestCode: Int) {
        if (data != null) {
            val output = UCrop.getOutput(data)
            val file = File(output?.path)
            // The page counts as changed as soon as a cropped file exists, before the upload
            // finishes.
            if (file.exists()) {
                dirty = true
                UploadApi.instance.service().uploadPic(FileUtils.PathUtilCompanion.toImagePart(file.path)).enqueue(UploadPicCallback(this@ShopModuleActivity, this@ShopModuleActivity))
            }
        }
    }

    companion object Launcher {
        /**
         * Started for a result, so the caller learns of a successful save through `RESULT_OK`.
         * Pass zero as `moduleId` to create a new module.
         */
        fun start(activity: Activity, moduleId: Long, reqCode: Int) {
            Intent(activity, ShopModuleActivity::class.java).apply {
                this.putExtra(IntentKeys.RouterKeys.keyId(), moduleId)
            }.also {
                activity.startActivityForResult(it, reqCode)
            }
        }
    }

    /**
     * Holds the activity so it can report the save and close the screen.
     */
    class SaveModuleCallback(context: Context, activity: ShopModuleActivity) : ApiCallback<Empty>(context) {

        private var activity: ShopModuleActivity = activity

        override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
            // An empty body counts as not saved: no toast is shown and the screen stays open.
            if (response?.body() != null) {
                ToastHelper.Toaster.show(activity, "编辑自定义模块成功")
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    /**
     * Stores the uploaded image's path so that `saveModule` sends it as the banner URL.
     */
    class UploadPicCallback(context: Context, activity: ShopModuleActivity) : ApiCallback<UploadPicInfo>(context) {

        private var activity: ShopModuleActivity = activity

        override fun onSuccess(call: Call<UploadPicInfo>?, response: Response<UploadPicInfo>?) {
            response?.body()?.let {
                // If no mode has been applied yet, the returned path is dropped.
                activity.shopMode?.let { it1 -> it1.url = it.path }

                activity.adapter?.notifyDataSetChanged()
            }
        }
    }
}
