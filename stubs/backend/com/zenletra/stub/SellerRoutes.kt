// Stand-in backend: the seller side. Real-name status, shop applications (submitted, reviewed,
// deposit paid), the seller's shop and account, membership orders, the seller's products (publish,
// modify, lists, shop home; on sale, each is the catalogue's product of its id), freight templates and
// the areas they name, and shipping a sub-order.
// Review and payments have no app screen: tests do them through review(), markDepositPaid() and
// markVipPaid(); until then a payment stays unpaid. Tests and other areas reach this class through
// backend.extras["seller"].
package com.zenletra.stub

import com.google.gson.JsonObject

/**
 * Keeps shops, items, freight templates and payments in its own maps, and publish copies each item
 * saved on sale into the ProductRoutes catalogue. That catalogue must therefore be in
 * extras["products"] whenever an item is uploaded or modified, and the account and shipping routes
 * read OrderRoutes from extras["orders"]. An application starts at WAITING. review moves it to PAY
 * or FAIL. A FAIL or WAITING application goes back to WAITING when it is updated. markDepositPaid
 * moves PAY to SUCCESS, and only a SUCCESS shop passes openShop, which the product,
 * template-detail and shipping routes require.
 */
class SellerRoutes : Routes() {

    class Shop(val shopId: Long, val ownerId: Long) {
        var shopName = ""
        var shopType = 1
        var mainCategory = ""
        var mainCategoryId = 0L
        var consumerHotline = ""
        var shopLicensePics = ""
        var provinceId = ""
        var cityId = ""
        var areaId = ""
        var areaString = ""
        var shopAvatar: String? = null
        var shopCover: String? = null
        var shopSummary: String? = null
        var verifyStatus = WAITING
        var refuseReason: String? = null
        var depositPaid = false
        var liveStatus = 0
        var liveingId = 0L
    }

    class Sku(val skuId: Long, val skuValue: String, val price: Float, val storageNum: Int, val weight: Float)

    /** A seller's product; status 0 is on sale (submitted), 1 a draft in the warehouse. */
    class Item(val itemId: Long, val shopId: Long) {
        var catId2 = 0L
        var catId3 = 0L
        var name = ""
        var picUrls = listOf<String>()
        var contextPics = listOf<String>()
        var description = ""
        var skuGroup = ""
        var skus = listOf<Sku>()
        var status = 1
        var freightTemplateId = 0L
        val storageNum: Int get() = skus.sumOf { it.storageNum }
        /** The lowest SKU price, in cents. */
        val showPrice: Long get() = ((skus.minOfOrNull { it.price } ?: 0f) * 100).toLong()
    }

    /** An extra-fee rule of a template: these provinces cost extraFreight (cents) more. */
    class AreaRule(val addressIds: List<String>, val extraFreight: Long)

    class Template(val id: Long, val shopId: Long, var name: String, var fixFreight: Long, var type: Int,
                   var rules: List<AreaRule>)

    /** A payment request: the shop's deposit or a member's membership. */
    class Payment(val tradeNo: String, val memberId: Long, val shopId: Long?, val amount: String) {
        var paid = false
    }

    class Category(val id: Long, val level: Int, val name: String, val children: List<Category>?)

    private lateinit var backend: Backend

    /** Members who gave their real name: memberId to (name, ID-card number). */
    val identities = LinkedHashMap<Long, Pair<String, String>>()
    val shops = LinkedHashMap<Long, Shop>()
    val items = LinkedHashMap<Long, Item>()
    val templates = LinkedHashMap<Long, Template>()
    val payments = ArrayList<Payment>()
    var deposit = "500.00"
    var vipPrice = "399.00"
    var itemsPerPage = 10

    /** Main categories a shop applies with. */
    val shopCategories = listOf(Category(11, 1, "服饰鞋包", null), Category(12, 1, "美妆个护", null),
            Category(13, 1, "食品生鲜", null))

    /** The category tree products are published under: one root, its second and third levels. */
    val itemCategories = Category(100, 1, "全部类目", listOf(
            Category(110, 2, "女装", listOf(Category(111, 3, "连衣裙", null), Category(112, 3, "T恤", null))),
            Category(120, 2, "零食", listOf(Category(121, 3, "坚果", null), Category(122, 3, "饼干", null)))))

    /** Regions and their provinces, as freight templates name them. */
    val regions = linkedMapOf(
            "华东" to linkedMapOf("310000" to "上海市", "320000" to "江苏省", "330000" to "浙江省"),
            "华南" to linkedMapOf("440000" to "广东省", "350000" to "福建省"),
            "华北" to linkedMapOf("110000" to "北京市", "120000" to "天津市"))

    fun shopOf(memberId: Long): Shop? = shops.values.firstOrNull { it.ownerId == memberId }

    /** Opens a shop for member at once, as if applied, reviewed and paid. */
    fun openShop(member: Member, name: String = "小店${member.userId}"): Shop {
        val shop = Shop(backend.newId(), member.userId)
        shop.shopName = name
        shop.verifyStatus = SUCCESS
        shop.depositPaid = true
        shops[shop.shopId] = shop
        member.shopId = shop.shopId
        return shop
    }

    /** The platform's review of a waiting application: passed (deposit next) or refused with a reason. */
    fun review(shopId: Long, pass: Boolean, reason: String = "") {
        val shop = shops[shopId]?.takeIf { it.verifyStatus == WAITING } ?: throw IllegalStateException("no application to review")
        shop.verifyStatus = if (pass) PAY else FAIL
        shop.refuseReason = if (pass) null else reason
    }

    /** Alipay's notice that the shop's deposit was paid: the shop is open. */
    fun markDepositPaid(shopId: Long) {
        val shop = shops[shopId]?.takeIf { it.verifyStatus == PAY } ?: throw IllegalStateException("no deposit to pay")
        payments.last { it.shopId == shopId }.paid = true
        shop.depositPaid = true
        shop.verifyStatus = SUCCESS
    }

    /** Alipay's notice that a membership order was paid: the member is a gold member. */
    fun markVipPaid(tradeNo: String) {
        val p = payments.firstOrNull { it.tradeNo == tradeNo && it.shopId == null } ?: throw IllegalStateException("no order $tradeNo")
        p.paid = true
        backend.members[p.memberId]?.let { it.level = maxOf(it.level, 10) }
    }

    override fun register(backend: Backend) {
        this.backend = backend
        backend.extras["seller"] = this

        // ---- real name ----

        backend.post("doc/api/common/auth/member/verifyInfo.json") { req -> verifyJson(backend.member(req)) }

        backend.post("doc/api/common/auth/member/submitIdentity.json") { req ->
            val m = backend.member(req)
            val name = req.str("realName")?.trim().orEmpty()
            val idCard = req.str("idCardNo")?.trim().orEmpty()
            if (name.isEmpty() || !Regex("\\d{17}[\\dXx]").matches(idCard)) throw ApiError("CE-501", "身份信息有误")
            identities[m.userId] = name to idCard
            verifyJson(m)
        }

        // ---- application ----

        backend.post("doc/api/common/auth/shop/categoryList.json") { mapOf("list" to shopCategories.map { categoryJson(it) }) }

        backend.post("doc/api/common/auth/shop/joinVerify.json") { req ->
            val m = backend.member(req)
            if (!identities.containsKey(m.userId)) throw ApiError("CE-502", "请先完成实名认证")
            if (shopOf(m.userId) != null) throw ApiError("CE-503", "已提交过入驻申请")
            val shop = Shop(backend.newId(), m.userId)
            fillApplication(shop, req.obj)
            shops[shop.shopId] = shop
            m.shopId = shop.shopId
            null
        }

        backend.post("doc/api/common/auth/shop/joinVerifyUpdate.json") { req ->
            val shop = ownShop(req, req.long("shopId"))
            if (shop.verifyStatus != FAIL && shop.verifyStatus != WAITING) throw ApiError("CE-504", "当前状态不能修改申请")
            fillApplication(shop, req.obj)
            shop.verifyStatus = WAITING
            shop.refuseReason = null
            null
        }

        backend.post("doc/api/common/auth/shop/payDeposit.json") { req ->
            val shop = ownShop(req, req.long("shopId"))
            if (shop.verifyStatus != PAY) throw ApiError("CE-505", "当前无需缴纳保证金")
            mapOf("payString" to payment(shop.ownerId, shop.shopId, deposit, "开店保证金"))
        }

        // ---- seller centre ----

        backend.post("doc/api/common/auth/seller/vipInfo.json") { req ->
            val m = backend.member(req)
            mapOf("shopList" to shops.values.filter { it.ownerId == m.userId }.map { shopJson(it) }, "todayStatistics" to null)
        }

        backend.post("doc/api/common/auth/seller/account.json") { req ->
            val m = backend.member(req)
            val shop = shopOf(m.userId)
            // What the shop's products sold in paid orders, in yuan.
            val sold = (backend.extras["orders"] as OrderRoutes).orders.filter { it.payTime > 0 }.flatMap { o -> o.subs.flatMap { it.lines } }
                    .filter { line -> items[line.itemId]?.let { it.shopId == shop?.shopId } == true }.sumOf { it.price * it.quantity }
            val balance = String.format(java.util.Locale.US, "%.2f", sold / 100.0)
            mapOf("account" to mapOf("accountBalance" to balance, "withdrawableAmount" to balance, "userId" to m.userId,
                    "securityDeposit" to if (shop?.depositPaid == true) deposit else "0.00"))
        }

        backend.post("doc/api/common/auth/vip/createVipOrder.json") { req ->
            val m = backend.member(req)
            mapOf("payString" to payment(m.userId, null, vipPrice, "会员"))
        }

        // ---- shop ----

        backend.post("doc/api/common/shop/detail.json") { req ->
            val shop = shops[req.long("shopId")]?.takeIf { it.verifyStatus == SUCCESS } ?: throw ApiError("CE-506", "店铺不存在")
            mapOf("shop" to shopJson(shop))
        }

        backend.post("doc/api/common/shop/items.json") { req ->
            val page = maxOf(req.int("page") ?: 1, 1)
            val list = items.values.filter { it.shopId == req.long("shopId") && it.status == 0 }
                    .drop((page - 1) * itemsPerPage).take(itemsPerPage)
            mapOf("list" to list.map { prodItemJson(it) })
        }

        backend.post("doc/api/common/auth/shop/update.json") { req ->
            val shop = ownShop(req, req.long("shopId"))
            val o = req.obj
            fun s(name: String) = o.get(name)?.takeIf { !it.isJsonNull }?.asString
            s("consumerHotline")?.let { shop.consumerHotline = it }
            s("provinceId")?.let { shop.provinceId = it }
            s("cityId")?.let { shop.cityId = it }
            s("areaId")?.let { shop.areaId = it }
            s("areaString")?.let { shop.areaString = it }
            s("shopSummary")?.let { shop.shopSummary = it }
            // An empty picture keeps the one the shop has.
            s("shopCover")?.takeIf { it.isNotEmpty() }?.let { shop.shopCover = it }
            s("shopAvatar")?.takeIf { it.isNotEmpty() }?.let { shop.shopAvatar = it }
            null
        }

        // ---- products ----

        backend.post("doc/api/common/auth/item/categoryAll.json") { mapOf("shopCategory" to categoryJson(itemCategories)) }

        backend.post("doc/api/common/auth/item/upload.json") { req ->
            val shop = openShop(req)
            val item = Item(backend.newId(), shop.shopId)
            fillItem(item, shop, req.obj)
            items[item.itemId] = item
            null
        }

        backend.post("doc/api/common/auth/item/modify.json") { req ->
            val shop = openShop(req)
            val item = items[req.long("itemId")]?.takeIf { it.shopId == shop.shopId } ?: throw ApiError("CE-507", "商品不存在")
            fillItem(item, shop, req.obj)
            null
        }

        backend.post("doc/api/common/auth/item/sellerItems.json") { req ->
            val shop = openShop(req)
            val own = items.values.filter { it.shopId == shop.shopId }
            mapOf("list" to own.filter { it.status == (req.int("type") ?: 0) }.map { prodItemJson(it) },
                    "itemCount" to mapOf("shopItemCount" to own.count { it.status == 0 }, "warehouseCount" to own.count { it.status == 1 }))
        }

        backend.post("doc/api/common/auth/item/sellerItemDetail.json") { req ->
            val shop = openShop(req)
            val item = items[req.long("itemId")]?.takeIf { it.shopId == shop.shopId } ?: throw ApiError("CE-507", "商品不存在")
            mapOf("detail" to itemDetailJson(item))
        }

        // ---- freight templates ----

        backend.post("doc/api/common/auth/freightTemplate/areas.json") {
            mapOf("list" to regions.map { (name, provinces) ->
                mapOf("areaName" to name, "provinceList" to provinces.map { mapOf("provinceId" to it.key, "provinceName" to it.value) })
            })
        }

        backend.post("doc/api/common/auth/freightTemplate/list.json") { req ->
            backend.member(req)
            mapOf("list" to templates.values.filter { it.shopId == req.long("shopId") && it.type == (req.int("type") ?: 1) }
                    .map { templateJson(it) })
        }

        backend.post("doc/api/common/auth/freightTemplate/detail.json") { req ->
            mapOf("template" to templateJson(ownTemplate(req)))
        }

        backend.post("doc/api/common/auth/freightTemplate/add.json") { req ->
            val shop = ownShop(req, req.long("shopId"))
            val t = Template(backend.newId(), shop.shopId, "", 0, 1, emptyList())
            fillTemplate(t, req.obj)
            templates[t.id] = t
            null
        }

        backend.post("doc/api/common/auth/freightTemplate/edit.json") { req ->
            fillTemplate(ownTemplate(req), req.obj)
            null
        }

        backend.post("doc/api/common/auth/freightTemplate/delete.json") { req ->
            val t = ownTemplate(req)
            templates.remove(t.id)
            // Products of the template ship free from now on.
            items.values.filter { it.freightTemplateId == t.id }.forEach { it.freightTemplateId = FREE_SHIPPING }
            null
        }

        // ---- shipping ----

        backend.post("doc/api/common/auth/order/writeLogistics.json") { req ->
            openShop(req)
            val w = req.obj.getAsJsonObject("writeLogistics") ?: throw ApiError("CE-400", "缺少物流信息")
            fun s(name: String) = w.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            val orders = backend.extras["orders"] as? OrderRoutes ?: throw ApiError("500", "no orders")
            val sub = orders.orders.flatMap { it.subs }.firstOrNull { it.subOrderNo == s("subOrderNo") }
                    ?: throw ApiError("CE-404", "订单不存在")
            if (sub.status != OrderRoutes.SHIP) throw ApiError("CE-508", "该订单不是待发货状态")
            val express = s("logisticsType") == "0"
            if (express && (s("logisticsNo").isEmpty() || s("logisticsCode").isEmpty())) throw ApiError("CE-509", "请填写物流信息")
            val now = System.currentTimeMillis()
            sub.status = OrderRoutes.DELIVERY
            sub.deliveryTime = now
            sub.expressCompany = if (express) s("logisticsName") else "到店自取"
            sub.expressCode = s("logisticsCode")
            sub.expressNo = s("logisticsNo")
            sub.traces.add(OrderRoutes.Trace(now, if (express) "【卖家】已发货" else "【卖家】待买家到店自取"))
            null
        }
    }

    // ---- helpers ----

    private fun verifyJson(m: Member) = mapOf("verify" to mapOf("hasIdentityInfo" to identities.containsKey(m.userId),
            "verifyStatus" to if (identities.containsKey(m.userId)) 1 else 0))

    private fun ownShop(req: Request, shopId: Long?): Shop {
        val m = backend.member(req)
        return shops[shopId]?.takeIf { it.ownerId == m.userId } ?: throw ApiError("CE-506", "店铺不存在")
    }

    /** The caller's shop, which must be open. */
    private fun openShop(req: Request): Shop {
        val m = backend.member(req)
        return shopOf(m.userId)?.takeIf { it.verifyStatus == SUCCESS } ?: throw ApiError("CE-510", "店铺未开通")
    }

    private fun ownTemplate(req: Request): Template {
        val shop = openShop(req)
        return templates[req.long("freightTemplateId")]?.takeIf { it.shopId == shop.shopId }
                ?: throw ApiError("CE-511", "运费模板不存在")
    }

    private fun fillApplication(shop: Shop, o: JsonObject) {
        fun s(name: String) = o.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val type = s("shopType").toIntOrNull() ?: 0
        if (s("shopName").length < 2) throw ApiError("CE-512", "请输入店铺名称")
        if (type != 1 && type != 2) throw ApiError("CE-513", "请选择店铺类型")
        if (type == 2 && s("shopLicensePics").isEmpty()) throw ApiError("CE-514", "请上传营业执照")
        if (!Regex("1\\d{10}").matches(s("consumerHotline"))) throw ApiError("CE-515", "客服电话需要输入手机号")
        val category = shopCategories.firstOrNull { it.id == s("mainCategoryId").toLongOrNull() }
                ?: throw ApiError("CE-516", "请选择主营类目")
        if (s("areaId").isEmpty()) throw ApiError("CE-517", "请选择所在地区")
        shop.shopName = s("shopName")
        shop.shopType = type
        shop.mainCategory = category.name
        shop.mainCategoryId = category.id
        shop.consumerHotline = s("consumerHotline")
        shop.shopLicensePics = s("shopLicensePics")
        shop.provinceId = s("provinceId")
        shop.cityId = s("cityId")
        shop.areaId = s("areaId")
        shop.areaString = s("areaString")
    }

    private fun fillItem(item: Item, shop: Shop, o: JsonObject) {
        fun s(name: String) = o.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        fun list(name: String) = o.getAsJsonArray(name)?.map { it.asString } ?: emptyList()
        val third = itemCategories.children.orEmpty().flatMap { c -> c.children.orEmpty().map { c to it } }
                .firstOrNull { it.second.id == s("catId3").toLongOrNull() } ?: throw ApiError("CE-520", "请选择商品分类")
        if (s("name").isEmpty()) throw ApiError("CE-521", "请输入商品标题")
        if (list("picUrls").isEmpty()) throw ApiError("CE-522", "请上传商品图片")
        val skus = o.getAsJsonArray("skuData")?.map { it.asJsonObject }.orEmpty()
        if (skus.isEmpty()) throw ApiError("CE-523", "请设置商品规格和价格")
        val freight = s("freightTemplateId").toLongOrNull() ?: 0
        if (freight != FREE_SHIPPING && templates[freight]?.shopId != shop.shopId) throw ApiError("CE-524", "请选择运费模板")
        item.catId2 = third.first.id
        item.catId3 = third.second.id
        item.name = s("name")
        item.picUrls = list("picUrls")
        item.contextPics = list("contextPics")
        item.description = s("description")
        item.skuGroup = s("skuGroup")
        item.skus = skus.map {
            Sku(backend.newId(), it.get("skuValue").asString, it.get("skuPrice").asFloat, it.get("storageNum").asInt,
                    it.get("weight").asFloat)
        }
        item.status = if (s("status") == "0") 0 else 1
        item.freightTemplateId = freight
        publish(item)
    }

    /** A product on sale is the catalogue's product of the same id (ProductRoutes); off sale it leaves the catalogue. */
    private fun publish(i: Item) {
        val cat = backend.extras["products"] as ProductRoutes.Catalogue
        if (i.status != 0) { cat.products.remove(i.itemId); return }
        val p = ProductRoutes.Product(i.itemId, i.name, i.name, itemCategories.id, i.catId3, i.showPrice, i.showPrice, i.showPrice)
        p.description = i.description; p.freeFreight = i.freightTemplateId == FREE_SHIPPING
        p.picUrls = i.picUrls; p.contextPics = i.contextPics
        for (k in i.skus) p.skus.add(ProductRoutes.Sku(k.skuId, i.itemId, k.skuValue, (k.price * 100).toLong(), (k.price * 100).toLong(), k.storageNum))
        cat.products[i.itemId] = p
    }

    private fun fillTemplate(t: Template, o: JsonObject) {
        fun s(name: String) = o.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        if (s("templateName").isEmpty()) throw ApiError("CE-530", "请输入模板名称")
        val fee = s("fixFreight").toLongOrNull() ?: 0
        if (fee <= 0) throw ApiError("CE-531", "请输入基础运费")
        t.name = s("templateName")
        t.fixFreight = fee
        t.type = s("type").toIntOrNull() ?: 1
        t.rules = o.getAsJsonArray("specifyAreaFreghtList")?.map { it.asJsonObject }?.map { r ->
            AreaRule(r.getAsJsonArray("addressIdList")?.map { it.asString } ?: emptyList(),
                    r.get("extraFreight")?.asLong ?: 0)
        } ?: emptyList()
    }

    private fun payment(memberId: Long, shopId: Long?, amount: String, subject: String): String {
        val p = Payment("T${backend.newId()}", memberId, shopId, amount)
        payments.add(p)
        // Unlike a real Alipay app-pay order string, this one carries no sign, sign_type,
        // timestamp or biz_content and does not URL-encode its values, and it puts out_trade_no
        // and total_amount at the top level.
        return "app_id=stub&method=alipay.trade.app.pay&out_trade_no=${p.tradeNo}&subject=$subject&total_amount=$amount"
    }

    private fun categoryJson(c: Category): Map<String, Any?> =
            mapOf("id" to c.id, "level" to c.level, "name" to c.name, "childrenList" to c.children?.map { categoryJson(it) })

    private fun shopJson(s: Shop): Map<String, Any?> {
        val owner = backend.members[s.ownerId]
        return mapOf("shopTags" to emptyList<Int>(), "consumerHotline" to s.consumerHotline, "mainCategory" to s.mainCategory,
                "mainCategoryId" to s.mainCategoryId, "securityDeposit" to deposit, "shopArea" to s.areaString,
                "areaString" to s.areaString, "provinceId" to s.provinceId, "cityId" to s.cityId, "areaId" to s.areaId,
                "shopAvatar" to s.shopAvatar, "shopCover" to s.shopCover, "shopId" to s.shopId,
                "shopLicensePics" to s.shopLicensePics, "shopName" to s.shopName, "shopSummary" to s.shopSummary,
                "shopType" to s.shopType, "verifyStatus" to s.verifyStatus, "refuseReason" to s.refuseReason,
                "shopOwnerId" to s.ownerId, "liveStatus" to s.liveStatus, "liveingId" to s.liveingId,
                "shopOwnerAvatar" to (owner?.avatar ?: ""))
    }

    private fun prodItemJson(i: Item) = mapOf("itemId" to i.itemId, "name" to i.name, "picUrl" to i.picUrls.firstOrNull(),
            "showPrice" to i.showPrice, "storageNum" to i.storageNum)

    private fun itemDetailJson(i: Item): Map<String, Any?> {
        val free = i.freightTemplateId == FREE_SHIPPING
        return mapOf(
                "item" to mapOf("id" to i.itemId, "name" to i.name, "title" to i.name, "catId1" to itemCategories.id,
                        "catId2" to i.catId2, "catId" to i.catId3, "picUrls" to i.picUrls, "description" to i.description,
                        "freeFreight" to free, "freightTemplateId" to if (free) 0 else i.freightTemplateId,
                        "showPrice" to i.showPrice, "memberPrice" to i.showPrice, "marketPrice" to i.showPrice,
                        "storageNum" to i.storageNum),
                "itemArticle" to mapOf("contextPics" to i.contextPics, "itemId" to i.itemId, "title" to i.name),
                "skuGroupDO" to mapOf("skuContent" to i.skuGroup, "name" to "规格"),
                "skuList" to i.skus.map {
                    mapOf("id" to it.skuId, "itemId" to i.itemId, "itemName" to i.name, "skuValue" to it.skuValue,
                            "storageNum" to it.storageNum, "memberPrice" to (it.price * 100).toLong(),
                            "marketPrice" to (it.price * 100).toLong(), "weight" to it.weight.toInt())
                },
                "freightPrice" to 0, "hasCollect" to false)
    }

    private fun templateJson(t: Template): Map<String, Any?> {
        val names = regions.values.fold(HashMap<String, String>()) { all, m -> all.apply { putAll(m) } }
        return mapOf("fixFreight" to t.fixFreight, "freightTemplateId" to t.id, "shopId" to t.shopId,
                "templateName" to t.name, "type" to t.type,
                "templateAreaList" to t.rules.map { r ->
                    mapOf("addressIds" to r.addressIds.joinToString(","),
                            "addressStrs" to r.addressIds.joinToString(",") { names[it] ?: it },
                            "chargeUnit" to 1, "defaultCharge" to 1, "defaultChargePrice" to r.extraFreight,
                            "freightTemplateId" to t.id.toString(), "freightUpperLimit" to 0, "nextCharge" to 0,
                            "nextChargePrice" to 0, "quotationType" to 1)
                })
    }

    companion object {
        // Application statuses, as SellerResp.VerifyStatus numbers them.
        const val WAITING = 0
        const val FAIL = 5
        const val PAY = 15
        const val SUCCESS = 20

        /** freightTemplateId of a product that ships free. */
        const val FREE_SHIPPING = 1L
    }
}
