// Stand-in backend: the member's shop decoration — one shop per member (info, one material, custom
// modules in the member's order), the module styles to choose from, the product pools modules and
// materials take products from, and the public shop home others see. Tests reach it through
// backend.extras["shop"] (this class).
package com.zenletra.stub

import com.google.gson.JsonElement

/**
 * register must run before anything else: it sets backend, puts this instance under
 * extras["shop"], adds four styles and four pools, and binds the handlers, whose state lives only
 * in memory in the shops map keyed by member id. Handlers that touch a shop reach it through
 * shopOf, directly or through ownShop, so a shop is created the first time it is used, even when
 * someone else views it. Product checks and product JSON look up the catalogue under
 * extras["products"] each time. Without that catalogue, saving a module or material that names a
 * product fails with CE-404, and product lists come out empty.
 */
class ShopRoutes : Routes() {

    class Shop(val id: Long, val mid: Long, var name: String) {
        var introduction: String? = null
        var avatarUrl: String? = null
        var shopUrl: String? = null
        val createTime = System.currentTimeMillis()
        var editTime = createTime
        var material: Material? = null
        val modules = ArrayList<Module>()
    }

    class Material(val id: Long) {
        var description: String? = null
        var display = true
        var itemId = 0L
        var urlType = ""
        var url = ""
    }

    class Module(val id: Long, var styleId: Long, var name: String) {
        var url: String? = null
        val itemIds = ArrayList<Long>()
        var display = true
    }

    /** A module style: banner (a picture linking to at most one product) or products in a layout. */
    class Style(val styleId: Long, val styleName: String, val styleType: String, val style: String, val editItem: Boolean,
                val hasBanner: Boolean, val minItemNum: Int, val maxItemNum: Int, val searchType: String? = null)

    /** A product pool: a name and the searchType its products are found by. */
    class Pool(val display: String, val value: String)

    lateinit var backend: Backend

    val shops = HashMap<Long, Shop>()
    val styles = ArrayList<Style>()
    val pools = ArrayList<Pool>()

    /** The most custom modules a shop may have (the app's ShopEditor.MAX_MODULES). */
    var maxModules = 10

    private val catalogue: ProductRoutes.Catalogue?
        get() = backend.extras["products"] as? ProductRoutes.Catalogue

    /** The member's shop, opened with its default name the first time it is asked for. */
    fun shopOf(member: Member): Shop = shops.getOrPut(member.userId) {
        Shop(backend.newId(), member.userId, "${member.nickName ?: ""}的店铺")
    }

    override fun register(backend: Backend) {
        this.backend = backend
        backend.extras["shop"] = this
        styles.add(Style(1, "Banner", "banner", "oneRowOneColumn", true, true, 0, 1))
        styles.add(Style(2, "单列商品", "item", "oneRowOneColumn", true, false, 1, 10))
        styles.add(Style(3, "双列商品", "item", "oneRowTwoColumn", true, false, 2, 20))
        styles.add(Style(4, "新品推荐", "item", "twoRowOneColumn", false, false, 1, 4, "new"))
        pools.add(Pool("全部商品", "all"))
        pools.add(Pool("美妆护肤", "cat2"))
        pools.add(Pool("休闲食品", "cat3"))
        pools.add(Pool("新品", "new"))

        // ---- shop home ----

        backend.post("doc/api/app/auth/memberShop/getShopHome.json") { req ->
            mapOf("shopHome" to homeJson(shopOf(backend.member(req)), true))
        }

        backend.post("doc/api/app/memberShop/shopHome.json") { req ->
            val owner = backend.members[req.long("mid") ?: 0] ?: throw ApiError("CE-404", "店铺不存在")
            mapOf("shopHome" to homeJson(shopOf(owner), false))
        }

        // ---- shop info ----

        backend.post("doc/api/app/auth/memberShop/getShopInfo.json") { req ->
            mapOf("shopInfo" to infoJson(ownShop(req)))
        }

        backend.post("doc/api/app/auth/memberShop/updateShopInfo.json") { req ->
            val shop = ownShop(req)
            val name = req.str("name") ?: ""
            val intro = req.str("introduction") ?: ""
            if (name.isBlank()) throw ApiError("CE-031", "店铺名称不能为空")
            if (name.length > 15) throw ApiError("CE-032", "店铺名称不能超过15个字")
            if (intro.length > 50) throw ApiError("CE-033", "店铺简介不能超过50个字")
            shop.name = name
            shop.introduction = intro
            shop.avatarUrl = req.str("avatarUrl")?.takeIf { it.isNotEmpty() } ?: shop.avatarUrl
            shop.shopUrl = req.str("shopUrl")?.takeIf { it.isNotEmpty() } ?: shop.shopUrl
            shop.editTime = System.currentTimeMillis()
            null
        }

        // ---- material ----

        backend.post("doc/api/app/auth/memberShop/getMaterial.json") { req ->
            val shop = shopOf(backend.member(req))
            mapOf("shopMaterial" to shop.material?.takeIf { it.id == (req.long("id") ?: 0) || (req.long("id") ?: 0) == 0L }
                    ?.let { materialJson(it) })
        }

        backend.post("doc/api/app/auth/memberShop/updateMaterial.json") { req ->
            val shop = shopOf(backend.member(req))
            val description = req.str("description") ?: ""
            val url = req.str("url") ?: ""
            val urlType = req.str("urlType") ?: ""
            if (url.isEmpty() || (urlType != "video" && urlType != "pic")) throw ApiError("CE-034", "请选择关联素材")
            if (description.length > 50) throw ApiError("CE-035", "素材文案不能超过50个字")
            val itemId = req.long("itemId") ?: 0
            if (itemId > 0 && catalogue?.product(itemId) == null) throw ApiError("CE-404", "商品不存在")
            val material = shop.material ?: Material(backend.newId()).also { shop.material = it }
            material.description = description
            material.url = url
            material.urlType = urlType
            material.itemId = itemId
            null
        }

        backend.post("doc/api/app/auth/memberShop/setMaterialDisplay.json") { req ->
            val material = shopOf(backend.member(req)).material
            if (material == null || material.id != req.long("id")) throw ApiError("CE-404", "素材不存在")
            material.display = req.obj.get("display")?.asBoolean ?: true
            null
        }

        // ---- modules ----

        backend.post("doc/api/app/auth/memberShop/shopModeList.json") { _ ->
            mapOf("list" to styles.map { styleJson(it, null) })
        }

        backend.post("doc/api/app/auth/memberShop/getShopMode.json") { req ->
            val shop = shopOf(backend.member(req))
            val module = shop.modules.firstOrNull { it.id == req.long("id") } ?: throw ApiError("CE-404", "模块不存在")
            mapOf("mode" to moduleJson(shop, module, true))
        }

        backend.post("doc/api/app/auth/memberShop/saveShopMode.json") { req ->
            val shop = shopOf(backend.member(req))
            val style = styles.firstOrNull { it.styleId == req.long("styleId") } ?: throw ApiError("CE-036", "模块样式不存在")
            val name = req.str("name") ?: ""
            if (name.isBlank()) throw ApiError("CE-037", "请输入模块名称")
            val url = req.str("url")
            if (style.styleType == "banner" && url.isNullOrEmpty()) throw ApiError("CE-038", "请选择banner图片")
            val itemIds = req.obj.getAsJsonArray("itemList")?.mapNotNull { id: JsonElement ->
                id.takeIf { !it.isJsonNull }?.asLong
            } ?: emptyList()
            if (itemIds.size < style.minItemNum || itemIds.size > style.maxItemNum) {
                throw ApiError("CE-039", "该样式需选择${style.minItemNum}到${style.maxItemNum}个商品")
            }
            if (itemIds.any { catalogue?.product(it) == null }) throw ApiError("CE-404", "商品不存在")
            val id = req.long("id") ?: 0
            val module = if (id > 0) {
                shop.modules.firstOrNull { it.id == id } ?: throw ApiError("CE-404", "模块不存在")
            } else {
                if (shop.modules.size >= maxModules) throw ApiError("CE-040", "已达到自定义模块上限")
                Module(backend.newId(), style.styleId, name).also { shop.modules.add(it) }
            }
            module.styleId = style.styleId
            module.name = name
            module.url = url?.takeIf { it.isNotEmpty() }
            module.itemIds.clear()
            module.itemIds.addAll(itemIds)
            null
        }

        backend.post("doc/api/app/auth/memberShop/sortShopMode.json") { req ->
            val shop = shopOf(backend.member(req))
            val order = req.obj.getAsJsonArray("shopModeSortParam")?.associate {
                it.asJsonObject.get("id").asLong to it.asJsonObject.get("orderNum").asInt
            } ?: emptyMap()
            shop.modules.sortBy { order[it.id] ?: Int.MAX_VALUE }
            null
        }

        backend.post("doc/api/app/auth/memberShop/deleteShopMode.json") { req ->
            val shop = shopOf(backend.member(req))
            if (!shop.modules.removeAll { it.id == req.long("id") }) throw ApiError("CE-404", "模块不存在")
            null
        }

        // ---- product pools ----

        backend.post("doc/api/app/auth/memberShop/searchPools.json") { req ->
            backend.member(req)
            mapOf("searchList" to pools.map { mapOf("display" to it.display, "value" to it.value) })
        }

        backend.post("doc/api/app/auth/memberShop/searchItems.json") { req ->
            backend.member(req)
            val list = poolProducts(req.str("searchType") ?: "")
            mapOf("total" to list.size, "itemsPerPage" to list.size, "page" to 1, "list" to list.map { prodJson(it) })
        }
    }

    /** The caller's shop, checked against the id the app sends. */
    private fun ownShop(req: Request): Shop {
        val shop = shopOf(backend.member(req))
        val id = req.long("id") ?: 0
        if (id != 0L && id != shop.id) throw ApiError("CE-403", "只能编辑自己的店铺")
        return shop
    }

    /** The products of a pool: all, one top category ("cat<id>"), or the newest ("new"); no gift packages. */
    private fun poolProducts(searchType: String): List<ProductRoutes.Product> {
        val all = catalogue?.products?.values?.filter { !it.virtual } ?: emptyList()
        return when {
            searchType == "all" -> all
            searchType == "new" -> all.sortedByDescending { it.id }.take(4)
            searchType.startsWith("cat") -> all.filter { it.catId1 == searchType.removePrefix("cat").toLongOrNull() }
            else -> emptyList()
        }
    }

    private fun homeJson(shop: Shop, own: Boolean): Map<String, Any?> = mapOf(
            "shopInfo" to infoJson(shop),
            "shopMaterial" to shop.material?.let { materialJson(it) },
            "shopModeList" to shop.modules.map { moduleJson(shop, it, own) })

    private fun infoJson(shop: Shop): Map<String, Any?> = mapOf(
            "avatarUrl" to shop.avatarUrl, "createTime" to shop.createTime, "editTime" to shop.editTime, "id" to shop.id,
            "introduction" to shop.introduction, "mid" to shop.mid, "name" to shop.name, "shopUrl" to shop.shopUrl)

    private fun materialJson(m: Material): Map<String, Any?> {
        val p = catalogue?.product(m.itemId)
        return mapOf("id" to m.id, "description" to m.description, "display" to m.display, "itemId" to m.itemId,
                "itemName" to p?.name, "itemPicUrl" to p?.picUrls?.firstOrNull(), "marketPrice" to (p?.marketPrice ?: 0L),
                "memberPrice" to (p?.memberPrice ?: 0L), "showPrice" to (p?.showPrice ?: 0L), "urlType" to m.urlType, "url" to m.url)
    }

    private fun moduleJson(shop: Shop, module: Module, own: Boolean): Map<String, Any?> {
        val style = styles.first { it.styleId == module.styleId }
        // A style that picks its own products (searchType) shows the pool's current ones.
        val ids = if (style.searchType != null) poolProducts(style.searchType).map { it.id }.take(style.maxItemNum)
        else module.itemIds
        return mapOf("shopMode" to styleJson(style, module) + mapOf("mid" to shop.mid, "isFirst" to (shop.modules.firstOrNull() === module)),
                "shopItemList" to ids.mapNotNull { catalogue?.product(it) }.map { prodJson(it) })
    }

    private fun styleJson(style: Style, module: Module?): Map<String, Any?> = mapOf(
            "id" to module?.id, "styleId" to style.styleId, "buttonText" to "编辑", "editItem" to style.editItem,
            "hasBanner" to style.hasBanner, "maxItemNum" to style.maxItemNum, "minItemNum" to style.minItemNum,
            "searchList" to if (style.editItem) pools.filter { it.value != "new" }.map { mapOf("display" to it.display, "value" to it.value) } else null,
            "style" to style.style, "styleName" to style.styleName, "styleType" to style.styleType,
            "styleUrl" to "http://127.0.0.1:${backend.port}/pic/style${style.styleId}.png", "tagUrl" to null,
            "searchType" to style.searchType, "display" to (module?.display ?: true),
            "orderNum" to module?.let { shopIndex(it) }, "name" to module?.name, "url" to module?.url,
            "showController" to false)

    private fun shopIndex(module: Module): Int? = shops.values.firstOrNull { it.modules.contains(module) }?.modules?.indexOf(module)?.plus(1)

    private fun prodJson(p: ProductRoutes.Product): Map<String, Any?> = mapOf(
            "itemId" to p.id, "itemName" to p.name, "marketPrice" to p.marketPrice, "memberPrice" to p.memberPrice,
            "showPrice" to p.showPrice, "picUrl" to (p.picUrls.firstOrNull() ?: ""))
}
