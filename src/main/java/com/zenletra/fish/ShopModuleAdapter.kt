/*
 * Edits the module held by the shared ShopEditor.get(). Product rows are read from editor.items()
 * at every bind, shifted by one for the header, and the name field writes back into the editor as
 * the user types. Style choices come from setModes, and a choice only reaches the screen through
 * onModeSelected; the screen is expected to update the editor and refresh. ModeHolder lets a
 * module loaded from the server select its style. setEditItem switches the delete buttons and the
 * pool link. Because getItemCount reads the editor live, any change to its items must be followed
 * by a notify call.
 */
package com.zenletra.fish

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.ProdStyle
import com.zenletra.fish.http.entity.bean.ShopMode
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2
import com.zenletra.fish.vip.shop.ShopEditor

/**
 * The custom-module editor: a header (style choices, module name, banner picture, "add from the
 * product pools") and then the module's products from ShopEditor, each with its picture
 * (shop_item_img, tap to select or unselect) and a delete button (shop_item_iv_delete) when the
 * style lets products be edited. Both carry the ShopProd as tag; the banner (shop_image) and the
 * pool link (shop_more) go to the click listener too.
 */
class ShopModuleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types: the header sits only at position 0; every other position is a product.
     */
    private val typeHeader = 1
    private val typeProd = 2

    /**
     * Shared editor state; getItemCount and bind read it directly, so changing its items without a
     * notify call leaves the RecyclerView out of step.
     */
    private val editor = ShopEditor.get()
    private val modes = mutableListOf<ShopMode>()
    /**
     * When true, shows each product's delete button and the pool link.
     */
    private var editItem = false
    private var clickListener: View.OnClickListener? = null
    /**
     * Called both when a style chip is tapped and from ModeHolder.bind.
     */
    private var onModeSelected: ((ShopMode) -> Unit)? = null
    /**
     * Read when each text event fires, so it can be set before or after the header holder exists.
     */
    private var textWatcher: TextWatcher? = null
    private val modeHolder = ModeHolder()

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setOnModeSelected(listener: (ShopMode) -> Unit) {
        onModeSelected = listener
    }

    fun setTextWatcher(watcher: TextWatcher) {
        textWatcher = watcher
    }

    fun setModes(list: List<ShopMode>) {
        modes.clear()
        modes.addAll(list)
        notifyDataSetChanged()
    }

    fun setEditItem(edit: Boolean) {
        editItem = edit
        notifyDataSetChanged()
    }

    /**
     * Always returns the single ModeHolder created with the adapter.
     */
    fun getModeHolder(): ModeHolder? = modeHolder

    /**
     * The header's style choice: bind selects the style with this id (as a module loaded from the
     * server has it) and gives it the module's banner picture.
     */
    inner class ModeHolder {
        fun bind(styleId: Long, url: String?) {
            // An unknown styleId, or an empty mode list, does nothing and fires no callback.
            val mode = modes.firstOrNull { it.styleId == styleId } ?: return
            // Writes into the shared ShopMode. The header's banner reads url from
            // editor.getMode(), so it shows this picture once that mode is the editor's current
            // one.
            mode.url = url
            onModeSelected?.invoke(mode)
            notifyDataSetChanged()
        }
    }

    /**
     * The header plus one row per product; an empty editor list shows the header alone.
     */
    override fun getItemCount(): Int = 1 + editor.items().size

    override fun getItemViewType(position: Int): Int = if (position == 0) typeHeader else typeProd

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeHeader) {
            HeaderHolder(parent.inflate2(R.layout.item_shop_module_header))
        } else {
            object : RecyclerView.ViewHolder(parent.inflate2(R.layout.item_shop_module_prod)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder.bind()
        } else {
            // Position 1 maps to editor item 0 because the header takes position 0.
            bindProd(holder.itemView, editor.items()[position - 1])
        }
    }

    private fun bindProd(view: View, prod: ShopProd) {
        val image = view.findViewById<ImageView>(R.id.shop_item_img)
        image.tag = prod
        image.setOnClickListener(clickListener)
        ImageLoader.loadUrlWithPlaceholder(view.context, ImageUrls.appendSuffix(prod.picUrl, ImageUrls.suffix200), image,
                R.drawable.ic_ph_large, circleCrop = false)
        // The "selected" label follows prod.isSelected, which the click listener is expected to
        // toggle before refreshing.
        view.findViewById<View>(R.id.shop_item_tv_selected).visibility = if (prod.isSelected) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.shop_item_tv_name).text = prod.itemName
        view.findViewById<TextView>(R.id.shop_item_tv_price).text =
                "￥${PriceFormatter.getDefaultFormatter().format(prod.showPrice / 100f)}"
        val delete = view.findViewById<ImageView>(R.id.shop_item_iv_delete)
        delete.tag = prod
        delete.setOnClickListener(clickListener)
        // The button is hidden, not removed, when products can't be edited.
        delete.visibility = if (editItem) View.VISIBLE else View.GONE
    }

    private inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val nameView = view.findViewById<EditText>(R.id.shop_ed_module_name)

        /**
         * The watcher is attached once per holder. Attaching it in bind would stack a new watcher
         * on every rebind.
         */
        init {
            // Typing goes into the editor's name, then to the screen's watcher.
            nameView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    textWatcher?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    textWatcher?.onTextChanged(s, start, before, count)
                }

                override fun afterTextChanged(s: Editable) {
                    // The editor is updated before the screen's watcher runs, so that watcher
                    // already sees the new name.
                    editor.setName(s.toString())
                    textWatcher?.afterTextChanged(s)
                }
            })
        }

        fun bind() {
            val current = editor.getMode()
            val styles = itemView.findViewById<LinearLayout>(R.id.shop_ly_styles)
            // The style chips are rebuilt on every bind; the old ones are removed first so they
            // aren't duplicated.
            styles.removeAllViews()
            modes.forEach { mode ->
                val style = styles.inflate2(R.layout.item_shop_style) as TextView
                style.text = mode.styleName
                // With no current mode, no chip is highlighted.
                val selected = current?.styleId == mode.styleId
                style.setBackgroundColor(Color.parseColor(if (selected) "#FF7D0F" else "#F5F5F5"))
                style.setTextColor(Color.parseColor(if (selected) "#FFFFFF" else "#333333"))
                // A tap only reports the mode; the highlight changes after the screen updates the
                // editor and refreshes.
                style.setOnClickListener { onModeSelected?.invoke(mode) }
                styles.addView(style)
            }
            // setText would fire the watcher and move the cursor, so it runs only when the
            // editor's name differs. For example, a rebind during typing finds the same text and
            // leaves the field alone.
            if (nameView.text.toString() != editor.getName()) {
                nameView.setText(editor.getName())
            }
            val banner = itemView.findViewById<ImageView>(R.id.shop_image)
            // The banner shows when the current mode has a banner or is of the banner type; with
            // no current mode it is hidden.
            banner.visibility = if (current != null && (current.hasBanner || current.styleType == ProdStyle.TYPE_BANNER))
                View.VISIBLE else View.GONE
            banner.setOnClickListener(clickListener)
            ImageLoader.loadUrlWithPlaceholder(itemView.context, ImageUrls.appendSuffix(current?.url, ImageUrls.suffix1080), banner,
                    R.drawable.ic_ph_large, circleCrop = false)
            val more = itemView.findViewById<TextView>(R.id.shop_more)
            // The pool link needs edit mode and a current mode whose searchList is not empty; a
            // null mode hides it.
            more.visibility = if (editItem && !current?.searchList.isNullOrEmpty()) View.VISIBLE else View.GONE
            more.setOnClickListener(clickListener)
        }
    }
}
