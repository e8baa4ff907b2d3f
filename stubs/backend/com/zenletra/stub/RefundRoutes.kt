// Stand-in backend: after-sales (refunds). A member applies for a refund of a SKU line of one of
// their sub-orders, lists and reads their refunds, cancels one, and enters the return logistics;
// also the sub-order detail the application screen reads and the express company list (the
// seller's shipping screen reads it too). Refunds are kept per sub-order and SKU; sub-orders are
// the order area's (OrderRoutes, through backend.extras["orders"]), whose lines and order are told
// the quantity and status in refund. The shop's side (approve or reject, pay the money back) has no
// app screen: tests do it through review() and complete(). Tests and other areas reach this class
// through backend.extras["refunds"].
package com.zenletra.stub

class RefundRoutes : Routes() {

    /** The refund of one SKU line of a sub-order, within the application (returnId) that asked it. */
    class Refund(val returnId: Long, val id: Long, val order: OrderRoutes.Order, val sub: OrderRoutes.SubOrder,
                 val line: OrderRoutes.Line, val returnType: Int, val quantity: Int, val goodsStatus: String,
                 val reasonOption: String, val reason: String?, val pics: List<String>, val createTime: Long) {
        var status = CHECK
        var checkMessage = ""
        var operateTime = createTime
        var editTime = createTime
        var actualPrice: Long? = null
        var logisticsCompany: String? = null
        var logisticsCompanyCode: String? = null
        var logisticsNo: String? = null
        val memberId: Long get() = order.buyerId
        val returnPrice: Long get() = line.price * quantity
        /** A goods return approved: the buyer is shown where to send the goods. */
        val reachWaitingBuyerReturnGoods: Boolean get() = returnType == RETURN_GOODS && status in listOf(PASS, WAIT_PAY, SUCCESS)
        /** Approved and no logistics yet: the buyer is to send the goods back. */
        val waitingBuyerReturnGoods: Boolean get() = returnType == RETURN_GOODS && status == PASS && logisticsNo == null
        val writeLogisticsNo: Boolean get() = logisticsNo != null
        /** Still counts against the line (not cancelled or rejected). */
        val active: Boolean get() = status != NO_RETURN && status != REJECT
    }

    class ReturnAddress(var name: String, var tele: String, var address: String)

    private lateinit var backend: Backend

    /** Every refund, oldest first; a line has at most one active refund. */
    val refunds = ArrayList<Refund>()
    val companies = linkedMapOf("SF" to "顺丰速运", "ZTO" to "中通快递", "YTO" to "圆通速递", "YD" to "韵达快递",
            "STO" to "申通快递", "EMS" to "邮政EMS", "JD" to "京东物流")
    val returnAddress = ReturnAddress("鱼乐售后", "400-800-1234", "浙江省杭州市余杭区文一西路998号 售后仓")
    var itemsPerPage = 10

    private val orders: OrderRoutes
        get() = backend.extras["orders"] as? OrderRoutes ?: throw ApiError("500", "no order data")

    /** The line's newest refund. */
    fun refundOf(subOrderNo: String, skuId: Long): Refund? =
            refunds.lastOrNull { it.sub.subOrderNo == subOrderNo && it.line.skuId == skuId }

    /** A refund of the whole line as the app's application asks it (waiting for review). */
    fun addRefund(order: OrderRoutes.Order, sub: OrderRoutes.SubOrder, line: OrderRoutes.Line,
                  returnType: Int = RETURN_GOODS, reasonOption: String = "商品质量问题", goodsStatus: String = "received"): Refund =
            store(Refund(backend.newId(), backend.newId(), order, sub, line, returnType, line.quantity, goodsStatus,
                    reasonOption, null, emptyList(), System.currentTimeMillis()))

    /** The shop's review of a waiting refund: approved (PASS) or rejected with a message. */
    fun review(subOrderNo: String, skuId: Long, pass: Boolean, message: String = "") {
        val r = refundOf(subOrderNo, skuId)?.takeIf { it.status == CHECK } ?: throw IllegalStateException("no refund to review")
        change(r, if (pass) PASS else REJECT)
        r.checkMessage = message
        r.operateTime = r.editTime
    }

    /** The shop pays the money back: an approved refund (with the goods back if they were to come back) is done. */
    fun complete(subOrderNo: String, skuId: Long) {
        val r = refundOf(subOrderNo, skuId)?.takeIf { it.status == WAIT_PAY || (it.status == PASS && it.returnType != RETURN_GOODS) }
                ?: throw IllegalStateException("no refund to complete")
        change(r, SUCCESS)
        r.actualPrice = r.returnPrice
        r.operateTime = r.editTime
    }

    override fun register(backend: Backend) {
        this.backend = backend
        backend.extras["refunds"] = this

        backend.post("doc/api/common/auth/order/subOrderDetail.json") { req ->
            val (order, sub) = ownSub(req, req.str("subOrderId"))
            val c = order.consignee
            // The sub-order as the order list shows it: subOrderDO, supplierDO, success.
            @Suppress("UNCHECKED_CAST")
            val wraps = orders.orderJson(order)["subOrderList"] as List<Map<String, Any?>>
            mapOf("memberAddress" to mapOf("id" to c.addressId, "name" to c.name, "mobile" to c.mobile,
                    "province" to c.province, "city" to c.city, "area" to c.area, "address" to c.address),
                    "subOrder" to wraps[order.subs.indexOf(sub)])
        }

        backend.post("doc/api/common/auth/order/refunds.json") { req ->
            val m = backend.member(req)
            val order = orders.orders.firstOrNull { it.orderNo == req.str("orderNo") && it.buyerId == m.userId }
                    ?: throw ApiError("CE-404", "订单不存在")
            val reasonOption = req.str("reasonOption") ?: ""
            if (reasonOption.isEmpty()) throw ApiError("CE-301", "请选择退款原因")
            val returnType = req.int("returnType") ?: RETURN_GOODS
            val skuList = req.obj.getAsJsonArray("skuList")?.map { it.asJsonObject } ?: emptyList()
            if (skuList.isEmpty()) throw ApiError("CE-302", "请选择退款商品")
            val pics = req.obj.getAsJsonArray("pics")?.map { it.asString } ?: emptyList()
            // Every line is checked before any refund is stored.
            val wanted = skuList.map { s ->
                val skuId = s.get("skuId")?.asLong ?: 0
                val sub = order.subs.firstOrNull { it.lines.any { l -> l.skuId == skuId } } ?: throw ApiError("CE-404", "订单不存在")
                if (sub.status !in listOf(OrderRoutes.SHIP, OrderRoutes.DELIVERY, OrderRoutes.SUCCESS)) {
                    throw ApiError("CE-303", "当前订单状态不能退款")
                }
                if (returnType == RETURN_GOODS && sub.status == OrderRoutes.SHIP) throw ApiError("CE-304", "商品未发货，请申请退款")
                val line = sub.lines.first { it.skuId == skuId }
                val quantity = s.get("quantity")?.asInt ?: line.quantity
                if (quantity < 1 || quantity > line.quantity) throw ApiError("CE-305", "退款数量不正确")
                if (refundOf(sub.subOrderNo, skuId)?.active == true) throw ApiError("CE-306", "该商品已申请退款")
                Triple(sub, line, Pair(quantity, s.get("goodsStatus")?.takeIf { !it.isJsonNull }?.asString ?: ""))
            }
            val returnId = backend.newId()
            val now = System.currentTimeMillis()
            val made = wanted.map { (sub, line, q) ->
                store(Refund(returnId, backend.newId(), order, sub, line, returnType, q.first, q.second, reasonOption,
                        req.str("reason"), pics, now))
            }
            mapOf("orderReturn" to returnJson(made, withDetails = true))
        }

        backend.post("doc/api/common/auth/order/queryReturnOrder.json") { req ->
            val m = backend.member(req)
            val page = maxOf(req.int("page") ?: 1, 1)
            val all = refunds.filter { it.memberId == m.userId }.groupBy { it.returnId }.values.reversed()
            mapOf("itemsPerPage" to itemsPerPage, "page" to page, "total" to all.size,
                    "list" to all.drop((page - 1) * itemsPerPage).take(itemsPerPage).map { returnJson(it, withDetails = true) })
        }

        backend.post("doc/api/common/auth/order/returnDetail.json") { req ->
            val r = ownRefund(req)
            mapOf("orderReturnDetail" to detailJson(r), "orderReturn" to returnJson(listOf(r), withDetails = false))
        }

        backend.post("doc/api/common/auth/order/progress.json") { req ->
            val m = backend.member(req)
            val r = refunds.lastOrNull { it.memberId == m.userId && it.order.orderNo == req.str("orderNo") }
                    ?: throw ApiError("CE-404", "售后单不存在")
            mapOf("orderReturn" to returnJson(refunds.filter { it.returnId == r.returnId }, withDetails = true))
        }

        backend.post("doc/api/common/auth/order/cancelReturn.json") { req ->
            val r = ownRefund(req)
            // Once the goods are on their way back, or the money is, the request stands.
            if (r.status != CHECK && r.status != PASS) throw ApiError("CE-307", "当前状态不能撤销申请")
            change(r, NO_RETURN)
            null
        }

        backend.post("doc/api/common/auth/order/expressCompany.json") {
            mapOf("list" to companies.map { (code, name) -> mapOf("display" to name, "value" to code) })
        }

        backend.post("doc/api/common/auth/order/returnLogistics.json") { req ->
            val r = ownRefund(req)
            // Entered once the return is approved, and changed until the money is paid back.
            if (r.returnType != RETURN_GOODS || !(r.status == PASS || (r.status == WAIT_PAY && r.logisticsNo != null))) {
                throw ApiError("CE-308", "当前状态不能填写物流")
            }
            val code = req.str("logisticsCompanyCode") ?: ""
            val name = companies[code] ?: throw ApiError("CE-309", "请选择物流公司")
            val no = req.str("logisticsNo")?.trim() ?: ""
            if (no.isEmpty()) throw ApiError("CE-310", "请填写物流单号")
            r.logisticsCompany = name
            r.logisticsCompanyCode = code
            r.logisticsNo = no
            // The goods are on their way back: the money is being paid back.
            change(r, WAIT_PAY)
            null
        }
    }

    private fun store(r: Refund): Refund {
        refunds.add(r)
        r.line.returnQuantity += r.quantity
        r.order.returnStatus = r.status
        return r
    }

    /** A new status; a cancelled or rejected refund gives its quantity back to the line. */
    private fun change(r: Refund, status: Int) {
        if (r.active && (status == NO_RETURN || status == REJECT)) r.line.returnQuantity -= r.quantity
        r.status = status
        r.editTime = System.currentTimeMillis()
        r.order.returnStatus = status
    }

    private fun ownSub(req: Request, subOrderNo: String?): Pair<OrderRoutes.Order, OrderRoutes.SubOrder> {
        val m = backend.member(req)
        for (o in orders.orders) {
            if (o.buyerId != m.userId) continue
            o.subs.firstOrNull { it.subOrderNo == subOrderNo }?.let { return o to it }
        }
        throw ApiError("CE-404", "订单不存在")
    }

    private fun ownRefund(req: Request): Refund {
        val m = backend.member(req)
        return refundOf(req.str("subOrderNo") ?: "", req.long("skuId") ?: 0)?.takeIf { it.memberId == m.userId }
                ?: throw ApiError("CE-404", "售后单不存在")
    }

    /** RefundSkuInfo: the SKU line with its refund. */
    private fun detailJson(r: Refund): Map<String, Any?> {
        val l = r.line
        val shown = r.reachWaitingBuyerReturnGoods
        return mapOf("id" to l.id, "buyerId" to r.memberId, "commentFlag" to 0, "createTime" to r.createTime,
                "operateTime" to r.operateTime, "editTime" to r.editTime, "itemId" to l.itemId, "itemName" to l.itemName,
                "memberPrice" to l.price, "marketPrice" to l.marketPrice, "picUrl" to l.picUrl, "quantity" to l.quantity,
                "itemPrice" to l.price, "sellPrice" to l.price, "skuGroupCode" to l.skuGroup, "skuId" to l.skuId,
                "skuValue" to l.skuValue, "orderNo" to r.order.orderNo, "subOrderNo" to r.sub.subOrderNo, "weight" to 500,
                "actualPrice" to r.actualPrice, "goodsStatus" to r.goodsStatus, "reason" to r.reason,
                "reasonOption" to r.reasonOption, "checkMessage" to r.checkMessage, "writeLogisticsNo" to r.writeLogisticsNo,
                "reachWaitingBuyerReturnGoods" to shown, "waitingBuyerReturnGoods" to r.waitingBuyerReturnGoods,
                "returnAddress" to (if (shown) returnAddress.address else null),
                "consigneeName" to (if (shown) returnAddress.name else null),
                "consigneeTele" to (if (shown) returnAddress.tele else null),
                "returnPrice" to r.returnPrice, "returnQuantity" to r.quantity, "returnStatus" to r.status,
                "returnType" to r.returnType, "logisticsCompany" to r.logisticsCompany,
                "logisticsCompanyCode" to r.logisticsCompanyCode, "logisticsNo" to r.logisticsNo, "pics" to r.pics)
    }

    /** RefundInfo (and OrderRefund): one application, its state that of its first line. */
    private fun returnJson(lines: List<Refund>, withDetails: Boolean): Map<String, Any?> {
        val r = lines.first()
        return mapOf("id" to r.returnId, "actualPrice" to r.actualPrice, "checkMessage" to r.checkMessage,
                "itemPrice" to lines.sumOf { it.returnPrice }, "createTime" to r.createTime, "operateTime" to r.operateTime,
                "editTime" to r.editTime, "operateUser" to "", "orderNo" to r.order.orderNo, "payType" to r.order.payType,
                "reason" to r.reason, "reasonOption" to r.reasonOption, "returnStatus" to r.status,
                "returnType" to r.returnType, "subOrderNo" to r.sub.subOrderNo,
                "orderReturnDetailList" to (if (withDetails) lines.map { detailJson(it) } else null))
    }

    companion object {
        // RefundStatus codes.
        const val REJECT = -1
        const val NO_RETURN = 0
        const val CHECK = 1
        const val PASS = 3
        const val WAIT_PAY = 7
        const val SUCCESS = 15

        // returnType: the goods go back and then the money, or the money only.
        const val RETURN_GOODS = 1
        const val REFUND_ONLY = 2
    }
}
