// Stand-in backend: products (catalogue by category, detail, category recommend picture, suggested
// items), home banners, product comments (list, latest, publish, report) and members' favourites.
// The catalogue is shared with the other areas through backend.extras["products"] (a Catalogue).
package com.zenletra.stub

/**
 * Builds one Catalogue in register, stores it under backend.extras["products"] and seeds it, and
 * every route closure then reads or changes that same catalogue, so anything another area or a
 * test changes there shows up in the next response. The product list and the favourites page
 * through the shared page helper using the catalogue's itemsPerPage, while the comment list does
 * its own paging. Products, SKUs and comments are turned into response maps by itemJson, skuJson
 * and commentJson.
 */
class ProductRoutes : Routes() {

    class Sku(val id: Long, val itemId: Long, var skuValue: String, var marketPrice: Long, var memberPrice: Long,
              var storageNum: Int, var picUrl: String? = null)

    class Product(val id: Long, var name: String, var title: String, val catId1: Long, val catId: Long,
                  var marketPrice: Long, var memberPrice: Long, var showPrice: Long) {
        var description = ""
        var itemType = "normal"          // "crossbordermail" for cross-border products
        var countryCode = "CN"
        var brand = "自营"
        var freeFreight = false
        var skuGroup = "规格"            // the name of the SKU row (skuGroupCode)
        var features = listOf<Pair<String, String>>()
        var picUrls = listOf<String>()
        var contextPics = listOf<String>()
        val skus = ArrayList<Sku>()
        var sellNum = 0
        val createTime = System.currentTimeMillis()

        /** catId1 1 holds the membership packages, bought through the 399 (virtual) order. */
        val virtual: Boolean get() = catId1 == 1L
        val storageNum: Int get() = skus.sumOf { it.storageNum }
    }

    class Comment(val id: Long, val itemId: Long, val skuId: Long, val buyerId: Long, val nickName: String,
                  val avatar: String, val type: Int, val content: String, val time: Long) {
        var display = true
    }

    class Banner(val id: Long, val categoryId: Long, val name: String, val img: String, val url: String,
                 val colorStyle: String? = null) {
        var enabled = true
    }

    class Favourite(val id: Long, val memberId: Long, val itemId: Long, val time: Long)

    class Report(val commentId: Long, val memberId: Long?)

    /** The stand-in's product data; other areas and tests read and change it through these members. */
    class Catalogue(private val backend: Backend) {
        val products = LinkedHashMap<Long, Product>()
        val categories = LinkedHashMap<Long, String>()
        /** catId → (picture, title) shown at the top of that category's list. */
        val recommends = LinkedHashMap<Long, Pair<String, String>>()
        /** Suggested item lists by code (e.g. "index_member_item_suggest"). */
        val suggestions = LinkedHashMap<String, MutableList<Long>>()
        val banners = ArrayList<Banner>()
        val comments = ArrayList<Comment>()
        val favourites = ArrayList<Favourite>()
        val reports = ArrayList<Report>()
        var itemsPerPage = 10

        fun product(id: Long): Product? = products[id]

        fun sku(skuId: Long): Sku? = products.values.asSequence().flatMap { it.skus.asSequence() }.firstOrNull { it.id == skuId }

        fun productOfSku(skuId: Long): Product? = products.values.firstOrNull { p -> p.skus.any { it.id == skuId } }

        fun addProduct(name: String, catId1: Long, catId: Long, marketPrice: Long, memberPrice: Long = marketPrice,
                       showPrice: Long = marketPrice, vararg skus: Pair<String, Int>): Product {
            val id = backend.newId()
            val p = Product(id, name, "$name · 精选", catId1, catId, marketPrice, memberPrice, showPrice)
            p.picUrls = listOf(picture("item$id-1"), picture("item$id-2"))
            p.contextPics = listOf(picture("item$id-detail"))
            for ((value, stock) in skus) p.skus.add(Sku(backend.newId(), id, value, marketPrice, memberPrice, stock))
            products[id] = p
            return p
        }

        /** Makes itemId a favourite of the member (the app has no call that adds one). */
        fun collect(memberId: Long, itemId: Long): Favourite {
            favourites.removeAll { it.memberId == memberId && it.itemId == itemId }
            val time = maxOf(System.currentTimeMillis(), (favourites.maxOfOrNull { it.time } ?: 0) + 1)
            return Favourite(backend.newId(), memberId, itemId, time).also { favourites.add(it) }
        }

        fun addComment(itemId: Long, skuId: Long, buyer: Member?, nickName: String, type: Int, content: String): Comment {
            // Later comments always sort after earlier ones, even within one millisecond.
            val time = maxOf(System.currentTimeMillis(), (comments.maxOfOrNull { it.time } ?: 0) + 1)
            val c = Comment(backend.newId(), itemId, skuId, buyer?.userId ?: 0, nickName,
                    buyer?.avatar ?: picture("avatar"), type, content, time)
            comments.add(c)
            return c
        }

        fun picture(name: String) = "http://127.0.0.1:${backend.port}/pic/$name.png"
    }

    override fun register(backend: Backend) {
        val cat = Catalogue(backend)
        backend.extras["products"] = cat
        seed(cat)

        // ---- products ----

        backend.post("doc/api/common/pageHome/findItemByCatId.json") { req ->
            val catId = req.long("catId") ?: 0
            // catId 0 (the home tab) is the whole catalogue.
            val all = cat.products.values.filter { catId == 0L || it.catId == catId || it.catId1 == catId }
            page(all, req.int("page") ?: 1, cat.itemsPerPage) { itemJson(it, backend.memberOrNull(req)) }
        }

        backend.post("doc/api/common/suggest_item/catRecommendPicByCatId.json") { req ->
            val catId = req.long("catId") ?: 0
            val rec = cat.recommends[catId]
            mapOf("recommend" to rec?.let {
                mapOf("cateId" to catId, "createTime" to 0L, "editTime" to 0L, "id" to catId, "picUrl" to it.first,
                        "title" to it.second, "itemIds" to cat.products.values.filter { p -> p.catId == catId }
                        .joinToString(",") { p -> p.id.toString() })
            })
        }

        backend.post("doc/api/app/item/detail.json") { req ->
            val p = cat.product(req.long("id") ?: 0) ?: throw ApiError("CE-404", "商品不存在")
            val member = backend.memberOrNull(req)
            val now = p.createTime
            mapOf("detail" to mapOf(
                    "comment" to null,
                    "country" to mapOf("code" to p.countryCode, "createTime" to now, "description" to countryName(p.countryCode),
                            "dictionaryType" to "country", "editTime" to now, "id" to p.countryCode.hashCode().toLong(), "orderNum" to 0),
                    "brand" to mapOf("createTime" to now, "editTime" to now, "enabled" to true, "id" to p.brand.hashCode().toLong(),
                            "name" to p.brand, "orderNum" to 0, "picUrl" to cat.picture("brand")),
                    "freightPrice" to if (p.freeFreight) 0L else 1000L,
                    "item" to itemJson(p, member),
                    "itemArticle" to mapOf("contextPics" to p.contextPics, "createTime" to now, "editTime" to now, "id" to p.id,
                            "itemId" to p.id, "title" to p.name),
                    "skuGroupDO" to mapOf("code" to p.skuGroup, "createTime" to now, "description" to p.skuGroup, "editTime" to now,
                            "id" to p.id, "name" to p.skuGroup, "skuContent" to p.skus.joinToString(",") { it.skuValue }),
                    "skuList" to p.skus.map { skuJson(p, it) },
                    "hasCollect" to (member != null && cat.favourites.any { it.memberId == member.userId && it.itemId == p.id })))
        }

        backend.post("doc/api/common/suggestItem/suggestItem.json") { req ->
            val ids = cat.suggestions[req.str("code") ?: ""] ?: mutableListOf()
            val list = ids.mapNotNull { cat.product(it) }
            mapOf("total" to list.size, "itemsPerPage" to list.size, "page" to 1,
                    "list" to list.map { itemJson(it, backend.memberOrNull(req)) })
        }

        // ---- home banners ----

        backend.post("doc/api/common/bannerSuggest/suggestBanner.json") { req ->
            val categoryId = req.long("categoryId") ?: 0
            mapOf("member" to backend.memberOrNull(req)?.level?.toLong(),
                    "list" to cat.banners.filter { it.enabled && it.categoryId == categoryId }.mapIndexed { i, b ->
                        mapOf("categoryId" to b.categoryId, "createTime" to 0L, "editTime" to 0L, "enabled" to b.enabled,
                                "colorStyle" to b.colorStyle, "id" to b.id, "img" to b.img, "name" to b.name, "orderNum" to i,
                                "showType" to 1, "url" to b.url)
                    })
        }

        // ---- comments ----

        backend.post("doc/api/common/itemComment/comments.json") { req ->
            val itemId = req.long("itemId") ?: 0
            val type = req.int("type") ?: 0
            val list = cat.comments.filter { it.itemId == itemId && it.display && (type == 0 || it.type == type) }
                    .sortedByDescending { it.time }
            val page = maxOf(req.int("page") ?: 1, 1)
            val size = cat.itemsPerPage
            mapOf("pageInfo" to mapOf("itemsPerPage" to size, "page" to page, "pages" to (list.size + size - 1) / size,
                    "total" to list.size),
                    "list" to list.drop((page - 1) * size).take(size).map { commentJson(cat, it) })
        }

        backend.post("doc/api/common/itemComment/itemLatestCommentAndCount.json") { req ->
            val itemId = req.long("itemId") ?: 0
            val list = cat.comments.filter { it.itemId == itemId && it.display }
            mapOf("commentVO" to mapOf("commentCount" to list.size,
                    "itemComment" to list.maxByOrNull { it.time }?.let { commentJson(cat, it) }))
        }

        backend.post("doc/api/common/itemComment/addItemComment.json") { req ->
            val m = backend.member(req)
            val skus = req.obj.getAsJsonArray("commentSkus") ?: throw ApiError("CE-400", "请填写评价")
            for (e in skus) {
                val o = e.asJsonObject
                val skuId = o.get("skuId")?.asLong ?: 0
                val content = o.get("content")?.asString ?: ""
                if (content.isBlank()) throw ApiError("CE-400", "请填写评价内容")
                val p = cat.productOfSku(skuId) ?: throw ApiError("CE-404", "商品不存在")
                cat.addComment(p.id, skuId, m, m.nickName ?: "", o.get("type")?.asInt ?: 1, content)
            }
            mapOf("message" to "评价成功")
        }

        backend.post("doc/api/common/itemComment/commentReport.json") { req ->
            val id = req.long("commentId") ?: 0
            if (cat.comments.none { it.id == id }) throw ApiError("CE-404", "评论不存在")
            cat.reports.add(Report(id, backend.memberOrNull(req)?.userId))
            null
        }

        // ---- favourites ----

        backend.post("doc/api/app/auth/memberCollect/searchCollect.json") { req ->
            val m = backend.member(req)
            val list = cat.favourites.filter { it.memberId == m.userId }.sortedByDescending { it.time }
                    .mapNotNull { f -> cat.product(f.itemId)?.let { f to it } }
            page(list, req.int("page") ?: 1, cat.itemsPerPage) { (f, p) ->
                mapOf("createTime" to f.time, "editTime" to f.time, "id" to f.id, "itemIcon" to p.picUrls.firstOrNull(),
                        "itemId" to p.id, "itemName" to p.name, "itemPrice" to p.memberPrice, "marketPrice" to p.marketPrice,
                        "mid" to m.userId)
            }
        }

        backend.post("doc/api/app/auth/memberCollect/deleteCollect.json") { req ->
            val m = backend.member(req)
            val itemId = req.long("itemId") ?: 0
            if (!cat.favourites.removeAll { it.memberId == m.userId && it.itemId == itemId }) {
                throw ApiError("CE-404", "收藏不存在")
            }
            null
        }
    }

    /** One page of a list in the app's ProdListResp / CollectionListResp shape. */
    private fun <T> page(all: List<T>, page: Int, size: Int, json: (T) -> Any?): Map<String, Any?> {
        val p = maxOf(page, 1)
        return mapOf("total" to all.size, "itemsPerPage" to size, "page" to p,
                "list" to all.drop((p - 1) * size).take(size).map(json))
    }

    private fun itemJson(p: Product, member: Member?): Map<String, Any?> = mapOf(
            "id" to p.id, "brandId" to p.brand.hashCode().toLong(), "catId" to p.catId, "catId1" to p.catId1, "catId2" to p.catId,
            "commentNum" to 0, "countrycode" to p.countryCode, "createTime" to p.createTime, "description" to p.description,
            "displayGood" to true, "editTime" to p.createTime, "enabled" to true, "favoriteNum" to 0,
            "freeFreight" to p.freeFreight, "freightTemplateId" to 0, "huiTag" to "", "itemType" to p.itemType,
            "marketPrice" to p.marketPrice, "memberPrice" to p.memberPrice, "name" to p.name, "picUrls" to p.picUrls,
            "promotionUrl" to (p.picUrls.firstOrNull() ?: ""),
            "itemFeaturesArray" to p.features.map { mapOf("key" to it.first, "value" to it.second) },
            "sellNum" to p.sellNum, "showPrice" to p.showPrice, "skuCode1" to p.skuGroup, "storageNum" to p.storageNum,
            "supplierId" to 1L, "title" to p.title, "virtualNum" to 0, "weight" to 500, "whCode" to "WH1")

    private fun skuJson(p: Product, s: Sku): Map<String, Any?> = mapOf(
            "barcode" to "BC${s.id}", "costPrice" to s.memberPrice, "createTime" to p.createTime, "editTime" to p.createTime,
            "id" to s.id, "itemId" to p.id, "itemName" to p.name, "marketPrice" to s.marketPrice, "memberPrice" to s.memberPrice,
            "picUrl" to s.picUrl, "skuGroupCode" to p.skuGroup, "skuValue" to s.skuValue, "storageNum" to s.storageNum,
            "weight" to 500, "amount" to 1)

    private fun commentJson(cat: Catalogue, c: Comment): Map<String, Any?> {
        val p = cat.product(c.itemId)
        return mapOf("id" to c.id, "buyerId" to c.buyerId, "itemId" to c.itemId, "createTime" to c.time, "commentTime" to c.time,
                "editTime" to c.time, "content" to c.content, "display" to c.display, "itemName" to (p?.name ?: ""),
                "nickName" to c.nickName, "skuId" to c.skuId, "skuGroupCode" to (p?.skuGroup ?: ""),
                "skuValue" to (cat.sku(c.skuId)?.skuValue ?: ""), "type" to c.type, "userAvatar" to c.avatar)
    }

    private fun countryName(code: String) = when (code) {
        "JP" -> "日本"; "KR" -> "韩国"; "AU" -> "澳大利亚"; else -> "中国"
    }

    /** A small catalogue: a membership package (virtual), skin care (one cross-border), snacks. */
    private fun seed(cat: Catalogue) {
        cat.categories[1] = "会员礼包"; cat.categories[2] = "美妆护肤"; cat.categories[3] = "休闲食品"
        cat.categories[21] = "面部护理"; cat.categories[31] = "坚果炒货"

        val cream = cat.addProduct("保湿面霜", 2, 21, 19900, 15900, 25900, "50g" to 20, "100g" to 0)
        cream.itemType = "crossbordermail"; cream.countryCode = "JP"; cream.brand = "Hada"
        cream.description = "温和保湿，敏感肌可用"
        cream.features = listOf("产地" to "日本", "保质期" to "3年")
        cream.skus[1].marketPrice = 29900; cream.skus[1].memberPrice = 25900
        val cleanser = cat.addProduct("氨基酸洁面乳", 2, 21, 8900, 6900, 12900, "120ml" to 50)
        cleanser.freeFreight = true
        val nuts = cat.addProduct("每日坚果礼盒", 3, 31, 12800, 9900, 15800, "混合装" to 30, "原味" to 5)
        nuts.freeFreight = true; nuts.skuGroup = "口味"
        val gift = cat.addProduct("金卡会员礼包", 1, 1, 39900, 39900, 39900, "年卡" to 999)
        gift.description = "开通金卡会员，享会员价"

        cat.recommends[21] = cat.picture("cat21") to "面部护理"
        cat.recommends[31] = cat.picture("cat31") to "坚果炒货"
        cat.suggestions["index_member_item_suggest"] = mutableListOf(gift.id)
        cat.suggestions["index_item_suggest"] = mutableListOf(cream.id, nuts.id)

        cat.banners.add(Banner(900, 0, "护肤节", cat.picture("banner1"), "fish://app?page=prodList&categoryId=21", "#E91E63"))
        cat.banners.add(Banner(901, 0, "坚果上新", cat.picture("banner2"), "fish://app?page=prodDetail&prodId=${nuts.id}"))

        cat.addComment(cream.id, cream.skus[0].id, null, "小鱼", 1, "很滋润，会回购")
        cat.addComment(cream.id, cream.skus[0].id, null, "阿青", 2, "一般般，味道有点重")
        cat.addComment(cream.id, cream.skus[0].id, null, "路人甲", 3, "用了过敏")
    }
}
