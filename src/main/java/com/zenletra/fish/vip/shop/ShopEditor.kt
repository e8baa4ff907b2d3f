package com.zenletra.fish.vip.shop

import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.ProdStyle
import com.zenletra.fish.http.entity.bean.ShopMode
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.req.ModuleSortReq
import com.zenletra.fish.http.entity.resp.ShopResp

/**
 * The shop editor's working state, shared by the decoration screen, the module editor, the material
 * editor and the product-pool pages: one instance for the process, so what a pool page picks is
 * what the screen that opened it reads back.
 *
 * - home: the shop home being decorated, whose module order moveUp changes.
 * - prods: the products of the module or material being edited; the selected ones are kept.
 */
class ShopEditor private constructor() {

    companion object {
        /** The most custom modules a shop may have. */
        const val MAX_MODULES = 10

        private val shared = ShopEditor()

        fun create() = shared
        fun get() = shared

        // The form the module editor uses: ShopEditor.instance.get().
        val instance: Companion get() = this
    }

    private var home: ShopResp.ShopHome? = null
    private val modules = mutableListOf<ShopResp.ShopModule>()

    private var mode: ShopMode? = null
    private var name = ""
    private val prods = mutableListOf<ShopProd>()

    // Shop home

    fun setHome(shopHome: ShopResp.ShopHome) {
        home = shopHome
        modules.clear()
        shopHome.shopModeList?.let { modules.addAll(it) }
    }

    /** Swaps the module with the one above it; the first module stays where it is. */
    fun moveUp(id: Long) {
        val index = modules.indexOfFirst { (it.shopMode.id ?: 0L) == id }
        if (index > 0) {
            val module = modules.removeAt(index)
            modules.add(index - 1, module)
        }
    }

    fun canAddModule(): Boolean = modules.size < MAX_MODULES

    /** The current module order, numbered from 1. */
    fun sortList(): MutableList<ModuleSortReq.ModuleSort> {
        val list = mutableListOf<ModuleSortReq.ModuleSort>()
        modules.forEachIndexed { index, module ->
            list.add(ModuleSortReq.ModuleSort(module.shopMode.id ?: 0L, index + 1))
        }
        return list
    }

    /** The home with its modules in the current order, or null before a home was set. */
    fun sortedHome(): ShopResp.ShopHome? {
        val current = home ?: return null
        current.shopModeList = modules.toList()
        return current
    }

    // Module or material being edited

    fun clear() {
        prods.clear()
    }

    fun setName(value: String) {
        name = value
    }

    fun getName() = name

    fun setMode(shopMode: ShopMode) {
        mode = shopMode
    }

    fun getMode() = mode

    /** All products shown, selected or not. */
    fun items(): List<ShopProd> = prods

    /** The products kept: the selected ones, in order. */
    fun getProds(): List<ShopProd?> = prods.filter { it.isSelected }

    fun getSelected(): List<ShopProd> = prods.filter { it.isSelected }

    fun contains(prod: ShopProd) = prods.any { it.itemId == prod.itemId }

    /** Adds the products not shown yet, selected. */
    fun addProds(list: List<ShopProd>) {
        list.forEach { prod ->
            if (!contains(prod)) {
                prod.isSelected = true
                prods.add(prod)
            }
        }
    }

    /** Makes this product the only one, selected: a single pick such as a material's product. */
    fun select(prod: ShopProd) {
        prods.clear()
        prod.isSelected = true
        prods.add(prod)
    }

    fun removeProd(prod: ShopProd) {
        prods.removeAll { it.itemId == prod.itemId }
    }

    /** Selects or unselects a shown product; selecting needs room in the style. */
    fun pickProd(prod: ShopProd) {
        val shown = prods.firstOrNull { it.itemId == prod.itemId } ?: return
        if (shown.isSelected) {
            shown.isSelected = false
        } else if (canPick()) {
            shown.isSelected = true
        }
    }

    /** Whether another product may be selected: below the style's maximum, or no style at all. */
    fun canPick(): Boolean {
        val max = mode?.maxItemNum ?: return true
        return prods.count { it.isSelected } < max
    }

    /**
     * The module can be saved: it has a name, a banner style has its picture, and a product style
     * has between its minimum and maximum of products. Tells the user what is missing.
     */
    fun validate(): Boolean {
        val current = mode
        val message = when {
            current == null -> "请选择模块样式"
            name.isBlank() -> "请输入模块名称"
            current.styleType == ProdStyle.TYPE_BANNER && current.url.isNullOrEmpty() -> "请选择banner图片"
            current.styleType == ProdStyle.TYPE_PROD && getProds().size < current.minItemNum ->
                "请至少选择${current.minItemNum}个商品"
            current.styleType == ProdStyle.TYPE_PROD && getProds().size > current.maxItemNum ->
                "最多选择${current.maxItemNum}个商品"
            else -> null
        }
        if (message != null) {
            ToastUtils.showText(AppGlobals.accessor.getAppContext(), message)
            return false
        }
        return true
    }
}
