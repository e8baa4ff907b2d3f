// Stand-in backend: the shopping cart, order preview and submission (normal and 399 series),
// payment requests, order lists and details, sub-orders, cancel, confirm receipt, logistics and the
// delivery-address change of a paid order. Payments stay unpaid: only a test's markPaid call pays
// an order. The state is shared with the other areas through backend.extras["orders"] (this).
package com.zenletra.stub

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderRoutes : Routes() {

    companion object {
        // Order statuses, as the app's OrderStatus numbers them.
        const val CANCEL = 0
        const val PAY = 1
        const val SHIP = 3
        const val CLOSE = 4
        const val DELIVERY = 7
        const val SUCCESS = 15
        const val COMMENTED = 31

        /** Pay types: 1 Alipay, 2 WeChat. */
        const val ALIPAY = 1
        const val WECHAT = 2

        /** Freight of a sub-order holding any product without free freight, in cents. */
        const val FREIGHT = 1000L

        /** How long after payment the delivery address may still be changed. */
        const val EDIT_WINDOW = 30 * 60 * 1000L

        const val CART = "doc/api/common/auth/memberShoppingCart/"
        const val ORDER = "doc/api/common/auth/order/"
    }

    class CartLine(val id: Long, val memberId: Long, val skuId: Long, var amount: Int, val createTime: Long) {
        var editTime = createTime
    }

    /** A warehouse orders are split by: cross-border goods ship from their own. */
    class Supplier(val id: Long, val code: String, val name: String)

    class Line(val id: Long, val skuId: Long, val itemId: Long, val itemName: String, val skuValue: String,
               val skuGroup: String, val picUrl: String?, val marketPrice: Long, val price: Long, val quantity: Int) {
        var returnQuantity = 0
    }

    class Trace(val time: Long, val context: String)

    class SubOrder(val id: Long, val subOrderNo: String, val index: Int, val supplier: Supplier, val lines: List<Line>,
                   val freightPrice: Long) {
        var status = PAY
        var deliveryTime = 0L
        var confirmTime = 0L
        var expressCompany = ""
        var expressCode = ""
        var expressNo = ""
        val traces = ArrayList<Trace>()
        val itemPrice: Long get() = lines.sumOf { it.price * it.quantity }
        val count: Int get() = lines.sumOf { it.quantity }
    }

    class Order(val id: Long, val orderNo: String, val buyerId: Long, val type: String, val createTime: Long,
                val subs: List<SubOrder>, val couponId: Long?, val couponPrice: Long, val identityCard: String) {
        var payType = WECHAT
        var payTime = 0L
        var editTime = createTime
        var returnStatus = 0
        var consignee = Consignee()
        val itemPrice: Long get() = subs.sumOf { it.itemPrice }
        val freightPrice: Long get() = subs.sumOf { it.freightPrice }
        val payPrice: Long get() = maxOf(itemPrice + freightPrice - couponPrice, 0)
        /** The least advanced sub-order gives the order's status. */
        val status: Int get() = subs.minOf { it.status }
    }

    class Consignee {
        var addressId = 0L
        var name = ""
        var mobile = ""
        var province = ""
        var city = ""
        var area = ""
        var address = ""
    }

    val suppliers = listOf(Supplier(1, "ZY", "自营仓"), Supplier(2, "HW", "海外直邮仓"))
    val carts = ArrayList<CartLine>()
    val orders = ArrayList<Order>()
    var itemsPerPage = 10

    private lateinit var backend: Backend

    override fun register(backend: Backend) {
        this.backend = backend
        backend.extras["orders"] = this
        backend.cartCount = { memberId -> carts.filter { it.memberId == memberId }.sumOf { it.amount } }

        // ---- cart ----

        backend.post(CART + "findMemberShoppingCart") { req ->
            val m = backend.member(req)
            mapOf("list" to carts.filter { it.memberId == m.userId }.sortedByDescending { it.editTime }.map { cartJson(m, it) })
        }

        backend.post(CART + "saveOrUpdate") { req ->
            val m = backend.member(req)
            val skuId = req.long("itemSkuId") ?: 0
            val amount = req.int("amount") ?: 0
            catalogue().sku(skuId) ?: throw ApiError("CE-404", "商品不存在")
            if (amount < 1) throw ApiError("CE-400", "数量不能小于1")
            val line = carts.firstOrNull { it.memberId == m.userId && it.skuId == skuId }
            val now = System.currentTimeMillis()
            when {
                line == null -> carts.add(CartLine(backend.newId(), m.userId, skuId, amount, now))
                req.str("type") == "edit" -> line.amount = amount
                else -> line.amount += amount
            }
            line?.editTime = now
            null
        }

        backend.post(CART + "deleteId.json") { req ->
            val m = backend.member(req)
            val id = req.long("id") ?: 0
            if (!carts.removeAll { it.memberId == m.userId && it.id == id }) throw ApiError("CE-404", "购物车中没有该商品")
            null
        }

        backend.post(CART + "deleteIds.json") { req ->
            val m = backend.member(req)
            val ids = req.obj.getAsJsonArray("ids")?.map { it.asLong }?.toSet() ?: emptySet()
            carts.removeAll { it.memberId == m.userId && it.id in ids }
            null
        }

        // ---- preview, submit, pay ----

        backend.post(ORDER + "previewOrder.json") { req -> mapOf("previewOrder" to preview(req, false)) }
        backend.post(ORDER + "previewOrder399.json") { req -> mapOf("previewOrder" to preview(req, true)) }
        backend.post(ORDER + "submitOrder.json") { req -> mapOf("preview" to payJson(submit(req, false))) }
        backend.post(ORDER + "submitOrder399.json") { req -> mapOf("preview" to payJson(submit(req, true))) }

        backend.post(ORDER + "payOrder.json") { req ->
            val order = ownOrder(req, req.str("orderNo"))
            if (order.status != PAY) throw ApiError("CE-400", "订单已关闭或已支付")
            order.payType = payType(req.int("payType"))
            mapOf("preview" to payJson(order))
        }

        // ---- orders ----

        backend.post(ORDER + "query.json") { req ->
            val m = backend.member(req)
            val status = req.int("status")
            val all = orders.filter { it.buyerId == m.userId }.filter {
                val s = orderStatus(it)
                // The 交易成功 tab holds commented orders too.
                status == null || s == status || (status == SUCCESS && s == COMMENTED)
            }.sortedByDescending { it.createTime }
            val page = maxOf(req.int("page") ?: 1, 1)
            mapOf("itemsPerPage" to itemsPerPage, "page" to page, "total" to all.size,
                    "list" to all.drop((page - 1) * itemsPerPage).take(itemsPerPage).map { orderJson(it) })
        }

        backend.post(ORDER + "detail.json") { req ->
            mapOf("orderReturn" to orderJson(ownOrder(req, req.str("orderNo"))))
        }

        backend.post(ORDER + "querySubOrder.json") { req ->
            val m = backend.member(req)
            val (order, sub) = findSub(req.str("subOrderNo")) ?: throw ApiError("CE-404", "订单不存在")
            if (order.buyerId != m.userId) throw ApiError("CE-404", "订单不存在")
            mapOf("subOrder" to subJson(order, sub), "order" to orderJson(order))
        }

        backend.post(ORDER + "cancel.json") { req ->
            val order = ownOrder(req, req.str("orderNo"))
            if (order.status != PAY) throw ApiError("CE-400", "订单已支付或已关闭，无法取消")
            order.subs.forEach { it.status = CANCEL }
            order.editTime = System.currentTimeMillis()
            restock(order)
            releaseCoupon(order)
            null
        }

        backend.post(ORDER + "confirm.json") { req ->
            val order = ownOrder(req, req.str("orderNo"))
            if (order.subs.none { it.status == DELIVERY }) throw ApiError("CE-400", "订单尚未发货")
            receive(order.orderNo)
            null
        }

        backend.post(ORDER + "express.json") { req ->
            val m = backend.member(req)
            val (order, sub) = findSub(req.str("subOrderNo")) ?: throw ApiError("CE-404", "订单不存在")
            if (order.buyerId != m.userId) throw ApiError("CE-404", "订单不存在")
            val list = if (sub.expressNo.isEmpty()) emptyList() else listOf(mapOf("lastResult" to transportJson(sub), "destResult" to null))
            mapOf("address" to consigneeJson(order), "list" to list)
        }

        backend.post(ORDER + "updateOrder.json") { req ->
            val order = ownOrder(req, req.str("orderNo"))
            if (order.status != SHIP || System.currentTimeMillis() - order.payTime >= EDIT_WINDOW) {
                throw ApiError("CE-400", "订单已超过可修改地址的时间")
            }
            req.long("addressId")?.let { order.consignee = consignee(address(order.buyerId, it)) }
            order.editTime = System.currentTimeMillis()
            null
        }
    }

    // ---- what tests (and other areas) call ----

    fun order(orderNo: String): Order? = orders.firstOrNull { it.orderNo == orderNo }

    fun ordersOf(memberId: Long): List<Order> = orders.filter { it.buyerId == memberId }

    /** An order the member places as the app's submit call would (tests start from it). */
    fun place(m: Member, addressId: Long, vararg skus: Pair<Long, Int>, payType: Int = WECHAT, verifiedId: Long? = null,
              virtual: Boolean = false): Order {
        val data = com.google.gson.JsonObject()
        data.add("buySkus", backend.gson.toJsonTree(skus.map { mapOf("skuId" to it.first, "amount" to it.second) }))
        data.addProperty("addressId", addressId)
        data.addProperty("payType", payType)
        verifiedId?.let { data.addProperty("memberVerifiedId", it) }
        return submit(Request("", data, m.token ?: "", emptyMap()), virtual)
    }

    /** The payment platform's notice that the order was paid: its sub-orders wait for shipping. */
    fun markPaid(orderNo: String, time: Long = System.currentTimeMillis()) {
        val order = order(orderNo) ?: throw IllegalArgumentException("no order $orderNo")
        check(order.status == PAY) { "order $orderNo is not waiting for payment" }
        order.payTime = time
        order.subs.forEach { it.status = SHIP }
    }

    /** The warehouse ships a sub-order (all of the order's waiting ones when subOrderNo is null). */
    fun ship(orderNo: String, subOrderNo: String? = null, company: String = "顺丰速运", code: String = "shunfeng") {
        val order = order(orderNo) ?: throw IllegalArgumentException("no order $orderNo")
        val now = System.currentTimeMillis()
        order.subs.filter { it.status == SHIP && (subOrderNo == null || it.subOrderNo == subOrderNo) }.forEach {
            it.status = DELIVERY
            it.deliveryTime = now
            it.expressCompany = company
            it.expressCode = code
            it.expressNo = "SF" + it.id
            it.traces.add(Trace(now, "【${it.supplier.name}】已揽收"))
        }
    }

    /** The buyer has the goods: the order's shipped sub-orders are done. */
    fun receive(orderNo: String) {
        val order = order(orderNo) ?: throw IllegalArgumentException("no order $orderNo")
        val now = System.currentTimeMillis()
        order.subs.filter { it.status == DELIVERY }.forEach { it.status = SUCCESS; it.confirmTime = now }
        order.editTime = now
    }

    /** A new logistics event of a shipped sub-order. */
    fun addTrace(subOrderNo: String, context: String) {
        val (_, sub) = findSub(subOrderNo) ?: throw IllegalArgumentException("no sub-order $subOrderNo")
        sub.traces.add(Trace(System.currentTimeMillis(), context))
    }

    // ---- preview and submit ----

    private class Draft(val lines: List<Pair<ProductRoutes.Product, Line>>, val virtual: Boolean)

    private fun draft(req: Request, virtual: Boolean, member: Member): Draft {
        val cat = catalogue()
        val buy = req.obj.getAsJsonArray("buySkus") ?: throw ApiError("CE-400", "请选择商品")
        if (buy.size() == 0) throw ApiError("CE-400", "请选择商品")
        val gold = member.level >= 10
        val lines = buy.map { e ->
            val o = e.asJsonObject
            val skuId = o.get("skuId")?.asLong ?: 0
            val amount = o.get("amount")?.asInt ?: 0
            val sku = cat.sku(skuId) ?: throw ApiError("CE-404", "商品不存在")
            val p = cat.productOfSku(skuId) ?: throw ApiError("CE-404", "商品不存在")
            if (amount < 1) throw ApiError("CE-400", "数量不能小于1")
            if (sku.storageNum < amount) throw ApiError("CE-400", "${p.name}(${sku.skuValue})库存不足")
            if (virtual && !p.virtual) throw ApiError("CE-400", "${p.name}不是会员礼包")
            p to Line(backend.newId(), sku.id, p.id, p.name, sku.skuValue, p.skuGroup, sku.picUrl ?: p.picUrls.firstOrNull(),
                    sku.marketPrice, if (gold) sku.memberPrice else sku.marketPrice, amount)
        }
        return Draft(lines, virtual)
    }

    /** Sub-orders by warehouse: cross-border goods apart from the rest. */
    private fun split(d: Draft, orderNo: String): List<SubOrder> {
        return d.lines.groupBy { (p, _) -> if (p.itemType == "crossbordermail") suppliers[1] else suppliers[0] }
                .entries.sortedBy { it.key.id }.mapIndexed { i, (supplier, lines) ->
                    val freight = if (d.virtual || lines.all { it.first.freeFreight }) 0L else FREIGHT
                    SubOrder(backend.newId(), if (orderNo.isEmpty()) "" else "$orderNo-${i + 1}", i, supplier,
                            lines.map { it.second }, freight)
                }
    }

    private fun crossBorder(d: Draft) = d.lines.any { it.first.itemType == "crossbordermail" }

    private fun preview(req: Request, virtual: Boolean): Map<String, Any?> {
        val m = backend.member(req)
        val d = draft(req, virtual, m)
        val subs = split(d, "")
        val address = req.long("addressId")?.let { address(m.userId, it) } ?: defaultAddress(m.userId)
        val verified = if (crossBorder(d)) defaultVerified(m.userId) else null
        val now = System.currentTimeMillis()
        val draftOrder = Order(0, "", m.userId, if (virtual) "399" else "normal", now, subs, null, 0, "")
        address?.let { draftOrder.consignee = consignee(it) }
        return mapOf("address" to address?.let { addressJson(it) }, "verified" to verified?.let { verifiedJson(it) }, "flag" to if (crossBorder(d)) 1 else 0,
                "freightPrice" to draftOrder.freightPrice, "itemPrice" to draftOrder.itemPrice, "payType" to WECHAT,
                "mainOrder" to orderJson(draftOrder), "subOrderList" to subs.map { subWrapJson(draftOrder, it) },
                "memberCouponList" to usableCoupons(m.userId, d.lines.map { it.second }).map { couponJson(it) },
                "success" to true)
    }

    private fun submit(req: Request, virtual: Boolean): Order {
        val m = backend.member(req)
        val d = draft(req, virtual, m)
        val address = req.long("addressId")?.let { address(m.userId, it) } ?: throw ApiError("CE-400", "请选择收货地址")
        var identity = ""
        if (crossBorder(d)) {
            val id = req.long("memberVerifiedId") ?: throw ApiError("CE-400", "跨境商品需要实名认证")
            val record = account().verifiedOf(m.userId).firstOrNull { it.id == id }
                    ?: throw ApiError("CE-404", "实名认证信息不存在")
            identity = record.identityCard
        }
        val coupon = req.long("couponId")?.let { id ->
            usableCoupons(m.userId, d.lines.map { it.second }).firstOrNull { it.id == id }
                    ?: throw ApiError("CE-400", "优惠券不可用")
        }
        val now = System.currentTimeMillis()
        val id = backend.newId()
        val orderNo = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(now)) + id
        val order = Order(id, orderNo, m.userId, if (virtual) "399" else "normal", now, split(d, orderNo),
                coupon?.id, coupon?.coupon?.denomination ?: 0, identity)
        order.consignee = consignee(address)
        order.payType = payType(req.int("payType"))
        orders.add(order)
        coupon?.let { it.used = true; it.orderNo = orderNo }
        // The bought goods leave the stock and the buyer's cart.
        val cat = catalogue()
        for ((_, line) in d.lines) {
            cat.sku(line.skuId)?.let { it.storageNum -= line.quantity }
            carts.removeAll { it.memberId == m.userId && it.skuId == line.skuId }
        }
        return order
    }

    private fun restock(order: Order) {
        val cat = catalogue()
        order.subs.flatMap { it.lines }.forEach { line -> cat.sku(line.skuId)?.let { it.storageNum += line.quantity } }
    }

    private fun payType(value: Int?) = if (value == ALIPAY) ALIPAY else WECHAT

    // ---- lookups ----

    private fun catalogue(): ProductRoutes.Catalogue =
            backend.extras["products"] as? ProductRoutes.Catalogue ?: throw ApiError("500", "no product catalogue")

    /** The member's order, or the error the app shows. Unpaid orders past the pay window close here. */
    private fun ownOrder(req: Request, orderNo: String?): Order {
        val m = backend.member(req)
        val order = orders.firstOrNull { it.orderNo == orderNo && it.buyerId == m.userId }
                ?: throw ApiError("CE-404", "订单不存在")
        orderStatus(order)
        return order
    }

    private fun findSub(subOrderNo: String?): Pair<Order, SubOrder>? {
        for (o in orders) o.subs.firstOrNull { it.subOrderNo == subOrderNo }?.let { return o to it }
        return null
    }

    /** Addresses, real-name records and coupons are the account area's (AccountRoutes). */
    private fun account(): AccountRoutes =
            backend.extras["account"] as? AccountRoutes ?: throw ApiError("500", "no account data")

    private fun address(memberId: Long, addressId: Long): AccountRoutes.Address =
            account().addressesOf(memberId).firstOrNull { it.id == addressId } ?: throw ApiError("CE-404", "收货地址不存在")

    private fun defaultAddress(memberId: Long): AccountRoutes.Address? =
            account().addressesOf(memberId).let { list -> list.firstOrNull { it.defaultValue == 1 } ?: list.firstOrNull() }

    private fun defaultVerified(memberId: Long): AccountRoutes.Verified? =
            account().verifiedOf(memberId).let { list -> list.firstOrNull { it.defaultStatus == 1 } ?: list.firstOrNull() }

    /**
     * The member's unused, current coupons that the goods reach the threshold of: all-products
     * coupons (type 0) on the whole price, item coupons (type 1) on their items' price.
     */
    private fun usableCoupons(memberId: Long, lines: List<Line>): List<AccountRoutes.MemberCoupon> {
        val now = System.currentTimeMillis()
        return account().memberCoupons.filter { held ->
            val c = held.coupon
            val base = when (c.couponType) {
                0 -> lines.sumOf { it.price * it.quantity }
                1 -> {
                    val items = c.itemIds ?: catalogue().products.keys.take(1)
                    lines.filter { it.itemId in items }.sumOf { it.price * it.quantity }
                }
                else -> 0L
            }
            held.memberId == memberId && !held.used && c.startDate <= now && c.endDate >= now && base > 0 &&
                    base >= c.thresholdPrice
        }
    }

    private fun releaseCoupon(order: Order) {
        order.couponId?.let { id -> account().memberCoupons.firstOrNull { it.id == id }?.let { it.used = false; it.orderNo = "" } }
    }

    private fun consignee(a: AccountRoutes.Address) = Consignee().apply {
        addressId = a.id
        name = a.name; mobile = a.mobile
        province = a.province; city = a.city; area = a.area; address = a.address
    }

    private fun addressJson(a: AccountRoutes.Address) = mapOf("id" to a.id, "mid" to a.memberId, "type" to 2,
            "name" to a.name, "mobile" to a.mobile, "province" to a.province, "city" to a.city, "area" to a.area,
            "address" to a.address, "identityCard" to a.identityCard, "defaultValue" to a.defaultValue)

    private fun verifiedJson(v: AccountRoutes.Verified) = mapOf("id" to v.id, "mid" to v.memberId, "name" to v.name,
            "identityCard" to v.identityCard, "positiveUrl" to v.positiveUrl, "negativeUrl" to v.negativeUrl,
            "defaultStatus" to v.defaultStatus, "certificationStatus" to v.certificationStatus, "createTime" to v.createTime,
            "updateTime" to v.createTime, "reviewer" to "", "reviewerId" to 0L, "reviewerTime" to 0L)

    private fun couponJson(held: AccountRoutes.MemberCoupon): Map<String, Any?> {
        val c = held.coupon
        return mapOf("id" to held.id, "couponId" to c.id, "activityId" to c.activityId, "couponType" to c.couponType,
                "createTime" to c.createTime, "editTime" to c.createTime, "denomination" to c.denomination,
                "thresholdPrice" to c.thresholdPrice, "startDate" to c.startDate, "endDate" to c.endDate,
                "itemIds" to c.itemIds, "mid" to held.memberId, "name" to c.name, "orderNo" to held.orderNo,
                "remark" to c.remark, "received" to true, "used" to held.used)
    }

    // ---- JSON in the app's bean shapes ----

    private fun cartJson(m: Member, c: CartLine): Map<String, Any?> {
        val cat = catalogue()
        val sku = cat.sku(c.skuId)
        val p = cat.productOfSku(c.skuId)
        return mapOf(
                "cart" to mapOf("createTime" to c.createTime, "editTime" to c.editTime, "id" to c.id, "itemId" to (p?.id ?: 0L),
                        "itemName" to (p?.name ?: ""), "itemSkuId" to c.skuId, "itemType" to (p?.itemType ?: ""),
                        "marketPrice" to (sku?.marketPrice ?: 0L), "memberPrice" to (sku?.memberPrice ?: 0L), "mid" to m.userId,
                        "picUrl" to (sku?.picUrl ?: p?.picUrls?.firstOrNull() ?: ""), "supplierCode" to
                        (if (p?.itemType == "crossbordermail") suppliers[1] else suppliers[0]).code, "whCode" to "WH1",
                        "amount" to c.amount),
                // A SKU sold out or gone can't be bought: the app greys the row.
                "enabled" to (sku != null && p != null && sku.storageNum > 0),
                "itemSku" to sku?.let {
                    mapOf("barcode" to "BC${it.id}", "costPrice" to it.memberPrice, "createTime" to c.createTime,
                            "editTime" to c.createTime, "id" to it.id, "itemId" to it.itemId, "itemName" to (p?.name ?: ""),
                            "marketPrice" to it.marketPrice, "memberPrice" to it.memberPrice, "picUrl" to it.picUrl,
                            "skuGroupCode" to (p?.skuGroup ?: ""), "skuValue" to it.skuValue, "storageNum" to it.storageNum,
                            "weight" to 500, "amount" to c.amount)
                })
    }

    /** A sub-order's status as the app sees it: a received one whose goods the buyer has all commented is 31. */
    private fun subStatus(order: Order, sub: SubOrder): Int {
        if (sub.status != SUCCESS) return sub.status
        val comments = catalogue().comments
        val done = sub.lines.all { line -> comments.any { it.buyerId == order.buyerId && it.skuId == line.skuId && it.time >= sub.confirmTime } }
        return if (done) COMMENTED else SUCCESS
    }

    /** The order's status as the app is told it, after closing it if its pay window has passed. */
    fun orderStatus(order: Order): Int {
        if (order.status == PAY && order.id != 0L) {
            val window = ((backend.extras["config"] as? CoreRoutes.Config)?.expireDate ?: 1800L) * 1000
            if (System.currentTimeMillis() - order.createTime > window) {
                order.subs.forEach { it.status = CLOSE }
                restock(order)
                releaseCoupon(order)
            }
        }
        return order.subs.minOf { subStatus(order, it) }
    }

    private fun lineJson(order: Order, sub: SubOrder, l: Line): Map<String, Any?> = mapOf(
            "barcode" to "BC${l.skuId}", "buyerId" to order.buyerId,
            "commentFlag" to if (subStatus(order, sub) == COMMENTED) 1 else 0, "createTime" to order.createTime,
            "editTime" to order.editTime, "id" to l.id, "itemId" to l.itemId, "itemName" to l.itemName,
            "marketPrice" to l.marketPrice, "picUrl" to l.picUrl, "quantity" to l.quantity, "returnQuantity" to l.returnQuantity,
            "sellPrice" to l.price, "skuGroupCode" to l.skuGroup, "skuId" to l.skuId, "skuValue" to l.skuValue,
            "orderNo" to order.orderNo, "subOrderNo" to sub.subOrderNo, "weight" to 500)

    private fun subJson(order: Order, s: SubOrder): Map<String, Any?> = mapOf(
            "buyerId" to order.buyerId, "countNumber" to s.count, "createTime" to order.createTime,
            "deliveryTime" to s.deliveryTime, "freightPrice" to s.freightPrice, "id" to s.id, "itemPrice" to s.itemPrice,
            "itemWeight" to 500 * s.count, "orderItemSkuList" to s.lines.map { lineJson(order, s, it) },
            "orderNo" to order.orderNo, "orderNum" to s.index + 1, "orderStatus" to subStatus(order, s),
            "orderType" to order.type, "subOrderNo" to s.subOrderNo, "supplierId" to s.supplier.id, "whCode" to s.supplier.code)

    private fun subWrapJson(order: Order, s: SubOrder): Map<String, Any?> = mapOf(
            "subOrderDO" to subJson(order, s),
            "supplierDO" to mapOf("code" to s.supplier.code, "contactTele" to "400-000-0000", "contactUser" to "客服",
                    "createTime" to 0L, "description" to s.supplier.name, "editTime" to 0L, "id" to s.supplier.id,
                    "name" to s.supplier.name),
            "success" to true)

    fun orderJson(o: Order): Map<String, Any?> {
        val status = orderStatus(o)
        val c = o.consignee
        return mapOf(
                "buyerId" to o.buyerId, "buyerRemark" to "", "consigneeAddress" to c.address, "consigneeArea" to c.area,
                "consigneeCity" to c.city, "consigneeName" to c.name, "consigneeProvince" to c.province,
                "consigneeTele" to c.mobile, "couponPrice" to o.couponPrice, "createTime" to o.createTime,
                "deliveryTime" to (o.subs.maxOfOrNull { it.deliveryTime } ?: 0L), "editTime" to o.editTime,
                "freightPrice" to o.freightPrice, "id" to o.id, "identityCard" to o.identityCard, "itemPrice" to o.itemPrice,
                "memberCouponId" to (o.couponId ?: 0L), "orderAbstract" to o.subs.flatMap { it.lines }.joinToString(",") { it.itemName },
                "orderNo" to o.orderNo, "orderReturnStatus" to o.returnStatus, "orderStatus" to status, "orderType" to o.type,
                "payPrice" to o.payPrice, "payTime" to o.payTime, "payType" to o.payType,
                "subOrderList" to o.subs.map { subWrapJson(o, it) }, "subOrderNum" to o.subs.size, "taxPrice" to 0L)
    }

    /** What a payment request answers: the order and the pay type's request (never a paid one). */
    private fun payJson(o: Order): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val yuan = String.format(Locale.US, "%.2f", o.payPrice / 100.0)
        // Neither payment request here can complete a real payment. The Alipay string has no sign
        // or sign_type, and Alipay requires both for app payment. The WeChat request sends the
        // fixed text "unsigned" as its sign, while WeChat Pay checks a signature made with the
        // merchant key.
        return mapOf("flag" to 0, "freightPrice" to o.freightPrice, "itemPrice" to o.itemPrice,
                "payString" to if (o.payType == ALIPAY) "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8" +
                        "&biz_content={\"out_trade_no\":\"${o.orderNo}\",\"total_amount\":\"$yuan\",\"subject\":\"订单${o.orderNo}\"}" +
                        "&timestamp=$now" else "",
                "payType" to o.payType, "success" to true, "mainOrder" to orderJson(o),
                "subOrderList" to o.subs.map { subWrapJson(o, it) }, "memberCouponList" to emptyList<Any>(),
                "weixinBackVO" to if (o.payType == WECHAT) mapOf("appid" to "wx0000000000000000", "noncestr" to "n${o.id}$now",
                        "pack" to "Sign=WXPay", "partnerid" to "1900000000", "prepayid" to "wx$now${o.id}",
                        "sign" to "unsigned", "timestamp" to now / 1000) else null)
    }

    private fun consigneeJson(o: Order): Map<String, Any?> {
        val c = o.consignee
        return mapOf("id" to c.addressId, "name" to c.name, "mobile" to c.mobile, "mid" to o.buyerId, "type" to 2,
                "province" to c.province, "city" to c.city, "area" to c.area, "address" to c.address,
                "identityCard" to o.identityCard, "defaultValue" to 0)
    }

    private fun transportJson(s: SubOrder): Map<String, Any?> {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return mapOf("com" to s.expressCode, "comName" to s.expressCompany, "ischeck" to if (s.status >= SUCCESS) "1" else "0",
                "message" to "ok", "nu" to s.expressNo, "status" to "200",
                "data" to s.traces.sortedByDescending { it.time }.map {
                    val time = fmt.format(Date(it.time))
                    mapOf("context" to it.context, "areaCode" to "", "areaName" to "", "ftime" to time, "time" to time,
                            "status" to "在途")
                })
    }
}
