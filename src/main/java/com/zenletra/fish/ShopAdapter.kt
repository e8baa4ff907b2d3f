/*
 * Flattens a shop page into RecyclerView rows. setItems takes a prepared list, and getItemViewType
 * picks a layout from each element's class and, for a product, from its module's style.
 * onBindViewHolder dispatches by the same tests to one bind method per part. Every clickable view
 * passes through bindClick, which sets the part it edits as the tag and attaches the one shared
 * listener, so the listener tells actions apart by view id. editMode is fixed at construction and
 * adds the footer row, while fullScreen can change at run time and rebinds all rows so the
 * material's video player resizes.
 */
package com.zenletra.fish

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.BaseVideoActivity
import com.zenletra.fish.http.entity.bean.ProdStyle
import com.zenletra.fish.http.entity.bean.ShopInfo
import com.zenletra.fish.http.entity.bean.ShopMode
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.bean.ShopStuff
import com.zenletra.fish.player.VideoInfo
import com.zenletra.fish.player.WGExoPlayer
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

/**
 * A member's shop home as one list: the shop info, the material, then each module (its title row,
 * then its banner, its products one per row, or its products two per row as a List<ShopProd>).
 *
 * In edit mode every part carries its controls, each tagged with the part it edits: the info and
 * material "编辑" (shop_tv_modify_name), the material's show/hide (shop_tv_toggle_display,
 * shop_tv_display_state), and at the end of each module (on the row whose showController is set) up,
 * edit and delete, tagged with the module's ShopMode; a footer adds a module (shop_iv_add) or opens
 * the shop's products (shop_tv_footer). Outside edit mode a hidden material is not shown.
 */
class ShopAdapter(private val context: Context, private val editMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids; getItemViewType, onCreateViewHolder and onBindViewHolder must agree on them,
     * and typeFooter is used only for the extra edit-mode row.
     */
    private val typeInfo = 1
    private val typeStuff = 2
    private val typeMode = 3
    private val typeBanner = 4
    private val typeProd = 5
    private val typeFooter = 6

    /**
     * Mixed element types in display order: ShopInfo, ShopStuff, ShopMode, ShopProd, or a List of
     * ShopProd for a two-per-row line.
     */
    private val items = mutableListOf<Any>()
    private var clickListener: View.OnClickListener? = null
    /**
     * True while the material's video fills the screen; it hides the edit header, the description
     * and the linked product card.
     */
    private var fullScreen = false

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setOnItemClickListener(listener: View.OnClickListener?) = setClickListener(listener)

    /**
     * Copies the given list, so later changes to the caller's list are not seen until setItems is
     * called again.
     */
    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** In landscape the material's video fills the screen. */
    fun setFullScreen(full: Boolean) {
        // Rebinds only on an actual change, because every rebind resizes the player.
        if (fullScreen != full) {
            fullScreen = full
            notifyDataSetChanged()
        }
    }

    fun setLandscape(landscape: Boolean) = setFullScreen(landscape)

    /**
     * Edit mode adds one footer row after all items, at the position equal to items.size.
     */
    override fun getItemCount(): Int = items.size + if (editMode) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (position >= items.size) return typeFooter
        val item = items[position]
        return when {
            item is ShopInfo -> typeInfo
            item is ShopStuff -> typeStuff
            item is ShopMode -> typeMode
            // Banner-style products get their own layout; a non-banner ShopProd, a List and any
            // other element all fall to typeProd.
            item is ShopProd && item.showMode?.styleType == ProdStyle.TYPE_BANNER -> typeBanner
            else -> typeProd
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            typeInfo -> R.layout.item_shop_info
            typeStuff -> R.layout.item_shop_stuff
            typeMode -> R.layout.item_shop_mode
            typeBanner -> R.layout.item_shop_banner
            typeFooter -> R.layout.item_shop_footer
            else -> R.layout.item_shop_prod
        }
        // A bare holder: each bind looks its views up again with findViewById.
        return object : RecyclerView.ViewHolder(parent.inflate2(layout)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position >= items.size) {
            // Footer controls carry a null tag, so the listener knows them by view id alone.
            bindClick(view.findViewById(R.id.shop_iv_add), null)
            bindClick(view.findViewById(R.id.shop_tv_footer), null)
            return
        }
        // Each branch mirrors getItemViewType; a single non-banner product is bound as a
        // one-element row.
        when (val item = items[position]) {
            is ShopInfo -> bindInfo(view, item)
            is ShopStuff -> bindStuff(view, item)
            is ShopMode -> bindMode(view, item)
            is ShopProd -> if (item.showMode?.styleType == ProdStyle.TYPE_BANNER) bindBanner(view, item)
            else bindProds(view, listOf(item))
            is List<*> -> bindProds(view, item.filterIsInstance<ShopProd>())
        }
    }

    private fun bindClick(view: View, tag: Any?) {
        // Every clickable view gets its tag and the shared listener this way, so a rebound view
        // drops its previous tag.
        view.tag = tag
        view.setOnClickListener(clickListener)
    }

    private fun bindInfo(view: View, info: ShopInfo) {
        ImageLoader.loadUrlWithPlaceholder(context, ImageUrls.appendSuffix(info.shopUrl, ImageUrls.suffix1080),
                view.findViewById(R.id.shop_iv_bg), R.drawable.ic_ph_large, circleCrop = false)
        ImageLoader.loadUrlWithOptions(context, ImageUrls.appendSuffix(info.avatarUrl, ImageUrls.suffix200),
                view.findViewById(R.id.shop_iv_avatar), RequestOptions().circleCrop())
        view.findViewById<TextView>(R.id.shop_tv_name).text = info.name
        view.findViewById<TextView>(R.id.shop_tv_intro).text = info.introduction ?: ""
        val modify = view.findViewById<TextView>(R.id.shop_tv_modify_name)
        modify.visibility = if (editMode) View.VISIBLE else View.GONE
        // The edit button is tagged even while it is hidden.
        bindClick(modify, info)
    }

    private fun bindStuff(view: View, stuff: ShopStuff) {
        // Outside edit mode a hidden material takes no space.
        val shown = editMode || stuff.display
        view.visibility = if (shown) View.VISIBLE else View.GONE
        // The height also drops to 0, and returns to WRAP_CONTENT when the row shows again, since
        // the same row view may be reused.
        view.layoutParams = view.layoutParams.apply {
            height = if (shown) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        }
        val modify = view.findViewById<TextView>(R.id.shop_tv_modify_name)
        val toggle = view.findViewById<TextView>(R.id.shop_tv_toggle_display)
        val state = view.findViewById<TextView>(R.id.shop_tv_display_state)
        // The edit header appears only in edit mode and never while the video is full screen.
        view.findViewById<View>(R.id.shop_ly_header).visibility = if (editMode && !fullScreen) View.VISIBLE else View.GONE
        // A material not saved yet (id 0) can only be edited, not shown or hidden.
        val saved = stuff.id > 0
        // E.g. id 0 hides the toggle and leaves the state text empty; id 12 with display true
        // shows the toggle as 隐藏 and the state as 已显示.
        toggle.visibility = if (saved) View.VISIBLE else View.GONE
        toggle.text = if (stuff.display) "隐藏" else "显示"
        state.text = if (!saved) "" else if (stuff.display) "已显示" else "已隐藏"
        bindClick(modify, stuff)
        bindClick(toggle, stuff)
        bindClick(state, stuff)

        view.findViewById<TextView>(R.id.shop_tv_desc).text = stuff.description ?: ""
        view.findViewById<TextView>(R.id.shop_tv_desc).visibility = if (fullScreen) View.GONE else View.VISIBLE

        val media = view.findViewById<FrameLayout>(R.id.shop_ly_media)
        val pic = view.findViewById<ImageView>(R.id.shop_iv_pic)
        // The player is found by the id set below, so a recycled row reuses the one already added.
        var player = media.findViewById<WGExoPlayer>(R.id.shop_player)
        if (stuff.urlType == ShopStuff.getURL_VIDEO() && stuff.url.isNotEmpty()) {
            pic.visibility = View.GONE
            // Created once per row; it is tied to the activity only when the context is a
            // BaseActivity or a BaseVideoActivity.
            if (player == null) {
                player = WGExoPlayer(context)
                player.id = R.id.shop_player
                media.addView(player)
                (context as? BaseActivity)?.let { player.setActivity(it) }
                (context as? BaseVideoActivity)?.let { player.addPlayerCallback(null, null, null, it, null) }
            }
            // The video is replaced only when the url changes, so a rebind such as a fullScreen
            // toggle does not reload it.
            if (player.getVideoInfo()?.url != stuff.url) {
                player.setVideoInfo(VideoInfo(stuff.url))
            }
            // 16:9 in portrait; the whole screen height in landscape.
            val width = context.resources.displayMetrics.widthPixels
            // E.g. a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607 in integer math; full screen
            // takes the display height instead.
            val height = if (fullScreen) context.resources.displayMetrics.heightPixels else width * 9 / 16
            player.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            player.visibility = View.VISIBLE
        } else {
            // Leaving video mode stops and hides any player the recycled row already holds.
            player?.let {
                it.stopPlayer()
                it.visibility = View.GONE
            }
            // An empty url hides the picture, though the load call below still runs.
            pic.visibility = if (stuff.url.isNotEmpty()) View.VISIBLE else View.GONE
            ImageLoader.loadUrlWithPlaceholder(context, ImageUrls.appendSuffix(stuff.url, ImageUrls.suffix1080), pic,
                    R.drawable.ic_ph_large, circleCrop = false)
        }

        val prod = view.findViewById<View>(R.id.shop_ly_prod)
        // The linked product card needs an itemId above 0 and is hidden in full screen.
        prod.visibility = if (stuff.itemId > 0 && !fullScreen) View.VISIBLE else View.GONE
        ImageLoader.loadUrlWithPlaceholder(context, ImageUrls.appendSuffix(stuff.itemPicUrl, ImageUrls.suffix200),
                view.findViewById(R.id.shop_iv_prod), R.drawable.ic_ph_large, circleCrop = false)
        view.findViewById<TextView>(R.id.shop_tv_prod).text = stuff.itemName ?: ""
        // showPrice is in cents: 2500 is formatted as 25 after ￥.
        view.findViewById<TextView>(R.id.shop_tv_price).text = "￥${PriceFormatter.getDefaultFormatter().format(stuff.showPrice / 100f)}"
    }

    private fun bindMode(view: View, mode: ShopMode) {
        // Falls back to styleName when the module has no name.
        view.findViewById<TextView>(R.id.shop_tv_mode_name).text = mode.name ?: mode.styleName
        // The hint shows only in edit mode, on a module title row that itself carries the
        // controls.
        view.findViewById<View>(R.id.shop_tv_mode_empty).visibility =
                if (editMode && mode.showController) View.VISIBLE else View.GONE
        bindController(view, mode, mode.showController)
    }

    private fun bindBanner(view: View, prod: ShopProd) {
        val mode = prod.showMode
        ImageLoader.loadUrlWithPlaceholder(context, ImageUrls.appendSuffix(mode?.url, ImageUrls.suffix1080),
                view.findViewById(R.id.shop_iv_banner), R.drawable.ic_ph_large, circleCrop = false)
        // A banner tap carries the product, while the controller below carries its module.
        bindClick(view.findViewById(R.id.shop_iv_banner), prod)
        bindController(view, mode, prod.showController)
    }

    /** One row of products: one product, or two side by side. */
    private fun bindProds(view: View, prods: List<ShopProd>) {
        val cells = view.findViewById<LinearLayout>(R.id.shop_ly_cells)
        // A one-product row of a two-per-row module keeps the second half empty.
        val columns = if (prods.firstOrNull()?.showMode?.style == ProdStyle.Row1Col2) 2 else 1
        // Columns come from the first product's style, and a recycled row may hold another cell
        // count, so cells are added or removed until they match; e.g. a one-cell row reused for a
        // two-per-row line gains a cell.
        while (cells.childCount < columns) cells.addView(cells.inflate2(R.layout.item_shop_prod_cell))
        while (cells.childCount > columns) cells.removeViewAt(cells.childCount - 1)
        for (i in 0 until columns) {
            val cell = cells.getChildAt(i)
            val prod = prods.getOrNull(i)
            // INVISIBLE rather than GONE keeps the empty cell's space.
            cell.visibility = if (prod == null) View.INVISIBLE else View.VISIBLE
            if (prod == null) continue
            bindClick(cell, prod)
            ImageLoader.loadUrlWithPlaceholder(context, ImageUrls.appendSuffix(prod.picUrl, ImageUrls.suffix600),
                    cell.findViewById(R.id.item_iv_prod), R.drawable.ic_ph_large, circleCrop = false)
            cell.findViewById<TextView>(R.id.item_tv_title).text = prod.itemName
            cell.findViewById<TextView>(R.id.item_tv_price).text =
                    "￥${PriceFormatter.getDefaultFormatter().format(prod.showPrice / 100f)}"
        }
        // The controller follows the row's last product, so it appears only where that product has
        // showController set.
        bindController(view, prods.lastOrNull()?.showMode, prods.lastOrNull()?.showController == true)
    }

    private fun bindController(view: View, mode: ShopMode?, show: Boolean) {
        val controller = view.findViewById<View>(R.id.shop_ly_controller)
        // Shown only in edit mode, on a row flagged to show it, with a known module; the three
        // controls are tagged either way, with null when mode is null.
        controller.visibility = if (editMode && show && mode != null) View.VISIBLE else View.GONE
        bindClick(view.findViewById(R.id.shop_tv_up), mode)
        bindClick(view.findViewById(R.id.shop_tv_modify_name), mode)
        bindClick(view.findViewById(R.id.shop_iv_delete), mode)
    }
}
