// Stand-in backend: the account area — SMS codes and phone login, WeChat code login, phone binding
// and change, inviter, member profile updates, pay password, addresses, real-name records, picture
// upload, coupons and the message centre. Its state lives in this instance; tests and other areas
// reach it through backend.extras["account"] (SMS codes, WeChat codes, coupons, messages).
// Uploaded files are kept in backend.extras["files"] (name → bytes) under /files/<name>.
package com.zenletra.stub


class AccountRoutes : Routes() {

    class Address(val id: Long, val memberId: Long) {
        var name = ""
        var mobile = ""
        var province = ""
        var city = ""
        var area = ""
        var address = ""
        var identityCard: String? = null
        var defaultValue = 0
    }

    class Verified(val id: Long, val memberId: Long, val name: String, val identityCard: String,
                   val positiveUrl: String, val negativeUrl: String, val createTime: Long) {
        var defaultStatus = 0
        var certificationStatus = 0
    }

    /** A coupon offered to members: couponType 0 all products, 1 the items listed, 2 one activity. */
    class Coupon(val id: Long, val name: String, val couponType: Int, val denomination: Long, val thresholdPrice: Long,
                 val startDate: Long, val endDate: Long, val remark: String) {
        var itemIds: List<Long>? = null
        var activityId: Long? = null
        val createTime = System.currentTimeMillis()
    }

    /** A coupon a member holds. */
    class MemberCoupon(val id: Long, val coupon: Coupon, val memberId: Long, val createTime: Long) {
        var used = false
        var orderNo = ""
    }

    class Message(val id: Long, val memberId: Long, val msgType: String, val title: String, val content: String,
                  val createTime: Long, val imgUrl: String?) {
        var readStatus = 0
    }

    private lateinit var backend: Backend

    /** The last code sent to each mobile; a code is used up by the call that accepts it. */
    private val smsCodes = HashMap<String, String>()
    /** WeChat authorisation codes not yet used → (openId, nickName, avatar). */
    private val wechatCodes = HashMap<String, Triple<String, String, String?>>()
    private val wechatMembers = HashMap<String, Long>()
    private val payPasswords = HashMap<Long, String>()
    val addresses = ArrayList<Address>()
    val verified = ArrayList<Verified>()
    val coupons = ArrayList<Coupon>()
    val memberCoupons = ArrayList<MemberCoupon>()
    val messages = ArrayList<Message>()
    val files = LinkedHashMap<String, ByteArray>()
    var couponsPerPage = 10
    var messagesPerPage = 10
    private val random = java.util.Random()

    // ---- what tests and other areas use ----

    /** The code last sent to this mobile (nothing is really sent). */
    fun smsCode(mobile: String): String? = smsCodes[mobile]

    /** What WeChat would hand the app after the user approves the login: a one-time code. */
    fun wechatCode(openId: String, nickName: String, avatar: String? = null): String {
        val code = "wx" + (100000 + random.nextInt(900000))
        wechatCodes[code] = Triple(openId, nickName, avatar)
        return code
    }

    fun payPassword(userId: Long): String? = payPasswords[userId]

    fun addressesOf(userId: Long) = addresses.filter { it.memberId == userId }

    fun verifiedOf(userId: Long) = verified.filter { it.memberId == userId }

    fun addAddress(userId: Long, name: String, mobile: String, province: String, city: String, area: String,
                   address: String, default: Boolean = false): Address =
            Address(backend.newId(), userId).also {
                it.name = name; it.mobile = mobile; it.province = province; it.city = city; it.area = area
                it.address = address; it.defaultValue = if (default) 1 else 0
                addresses.add(it)
            }

    fun addVerified(userId: Long, name: String, identityCard: String, default: Boolean = false): Verified =
            Verified(backend.newId(), userId, name, identityCard, "", "", System.currentTimeMillis()).also {
                it.defaultStatus = if (default) 1 else 0
                verified.add(it)
            }

    fun sendMessage(userId: Long, msgType: String, title: String, content: String, imgUrl: String? = null): Message {
        val time = maxOf(System.currentTimeMillis(), (messages.maxOfOrNull { it.createTime } ?: 0) + 1)
        return Message(backend.newId(), userId, msgType, title, content, time, imgUrl).also { messages.add(it) }
    }

    fun addCoupon(name: String, couponType: Int, denomination: Long, thresholdPrice: Long,
                  startDate: Long = System.currentTimeMillis() - DAY, endDate: Long = System.currentTimeMillis() + 30 * DAY,
                  remark: String = ""): Coupon =
            Coupon(backend.newId(), name, couponType, denomination, thresholdPrice, startDate, endDate, remark).also { coupons.add(it) }

    fun giveCoupon(userId: Long, coupon: Coupon): MemberCoupon =
            MemberCoupon(backend.newId(), coupon, userId, System.currentTimeMillis()).also { memberCoupons.add(it) }

    /** The coupons a product page offers (all-products coupons and those naming the item), as CouponInfo. */
    fun couponsFor(itemId: Long, member: Member?): List<Map<String, Any?>> =
            coupons.filter { it.endDate >= System.currentTimeMillis() && (it.couponType == 0 || itemIdsOf(it).contains(itemId)) }
                    .map { c -> couponJson(c, null, member?.let { m -> memberCoupons.any { it.memberId == m.userId && it.coupon === c } } ?: false) }

    // ---- endpoints ----

    override fun register(backend: Backend) {
        this.backend = backend
        backend.extras["account"] = this
        backend.extras["files"] = files
        seedCoupons()

        backend.post("member/verification/getVerificationCode") { req ->
            val mobile = req.str("mobile") ?: ""
            if (mobile.isEmpty()) throw ApiError("CE-201", "请输入手机号")
            smsCodes[mobile] = (100000 + random.nextInt(900000)).toString()
            null
        }

        backend.post("member/login/loginByMobileAndVerificationCode") { req ->
            val mobile = req.str("mobile") ?: ""
            checkCode(mobile, req.str("code"))
            val m = backend.members.values.firstOrNull { it.mobile == mobile } ?: newMember(mobile, "用户" + mobile.takeLast(4))
            backend.login(m)
            mapOf("member" to view(m))
        }

        backend.post("member/login/loginAPPByWxCode") { req ->
            val wx = wechatCodes.remove(req.str("code") ?: "") ?: throw ApiError("CE-202", "微信授权失败")
            val m = wechatMembers[wx.first]?.let { backend.members[it] } ?: newMember(null, wx.second).also {
                it.avatar = wx.third
                wechatMembers[wx.first] = it.userId
            }
            backend.login(m)
            mapOf("member" to view(m))
        }

        backend.post("member/auth/setMobile") { req ->
            val m = backend.member(req)
            val mobile = req.str("mobile") ?: ""
            if (backend.members.values.any { it !== m && it.mobile == mobile }) throw ApiError("CE-203", "该手机号已被其他账号绑定")
            checkCode(mobile, req.str("code"))
            m.mobile = mobile
            mapOf("member" to view(m))
        }

        backend.post("member/auth/updateMobile") { req ->
            val m = backend.member(req)
            if ((req.str("oldMobile") ?: "") != (m.mobile ?: "")) throw ApiError("CE-204", "原手机号不正确")
            checkCode(m.mobile ?: "", req.str("oldCode"))
            val mobile = req.str("mobile") ?: ""
            if (backend.members.values.any { it !== m && it.mobile == mobile }) throw ApiError("CE-203", "该手机号已被其他账号绑定")
            checkCode(mobile, req.str("code"))
            m.mobile = mobile
            mapOf("member" to view(m))
        }

        backend.post("member/login/getMemberById") { req ->
            mapOf("member" to findByCode(req.str("memberId") ?: "")?.let { view(it, withToken = false) })
        }

        backend.post("member/auth/update/frdInviteId") { req ->
            val m = backend.member(req)
            val inviter = findByCode(req.str("frdInviteId") ?: "")
            if (inviter === m) throw ApiError("CE-205", "不能填写自己的邀请码")
            if (inviter != null) {
                if (m.shopId != null || m.level >= 20) throw ApiError("CE-206", "店主无法修改邀请人")
                m.inviter = inviter
            }
            mapOf("member" to inviter?.let { view(m) })
        }

        backend.post("member/auth/updateMember") { req ->
            val m = backend.member(req)
            if (req.long("udid") != m.userId) throw ApiError("CE-207", "无权修改该会员")
            req.str("nickName")?.let {
                if (it.length !in 2..16) throw ApiError("CE-208", "昵称为2-16个字符")
                m.nickName = it
            }
            req.str("weiXin")?.let { m.weiXin = it }
            req.str("avatar")?.let { m.avatar = it }
            mapOf("member" to view(m))
        }

        backend.post("member/auth/setPayPassword") { req ->
            val m = backend.member(req)
            val password = req.str("password") ?: ""
            if ((req.str("mobile") ?: "") != (m.mobile ?: "")) throw ApiError("CE-204", "手机号不正确")
            checkCode(m.mobile ?: "", req.str("code"))
            if (!Regex("\\d{6}").matches(password)) throw ApiError("CE-209", "支付密码为6位数字")
            if (password != req.str("confirm")) throw ApiError("CE-210", "两次输入的密码不一致")
            payPasswords[m.userId] = password
            null
        }

        // ---- addresses ----

        backend.post("member/auth/searchMemberAddressByMemberId") { req ->
            val m = backend.member(req)
            mapOf("memberAddress" to addressesOf(m.userId).map { addressJson(it) })
        }

        backend.post("member/auth/addOrUpdateMemberAddress") { req ->
            val m = backend.member(req)
            val body = req.obj
            val a = if ((req.int("type") ?: 1) == 1) {
                Address(backend.newId(), m.userId).also { addresses.add(it) }
            } else {
                addresses.firstOrNull { it.id == req.long("id") && it.memberId == m.userId } ?: throw ApiError("CE-211", "地址不存在")
            }
            a.name = req.str("name") ?: ""
            a.mobile = req.str("mobile") ?: ""
            a.province = req.str("province") ?: ""
            a.city = req.str("city") ?: ""
            a.area = req.str("area") ?: ""
            a.address = req.str("address") ?: ""
            a.identityCard = body.get("identityCard")?.takeIf { !it.isJsonNull }?.asString
            a.defaultValue = req.int("defaultValue") ?: 0
            if (a.defaultValue == 1) addressesOf(m.userId).filter { it !== a }.forEach { it.defaultValue = 0 }
            mapOf("memberAddress" to addressJson(a))
        }

        backend.post("member/auth/deleteMemberAddressById") { req ->
            val m = backend.member(req)
            if (!addresses.removeIf { it.id == req.long("addressId") && it.memberId == m.userId }) throw ApiError("CE-211", "地址不存在")
            null
        }

        backend.post("member/auth/updateMemberDefaultAddress") { req ->
            val m = backend.member(req)
            val a = addresses.firstOrNull { it.id == req.long("memberAddressId") && it.memberId == m.userId }
                    ?: throw ApiError("CE-211", "地址不存在")
            addressesOf(m.userId).forEach { it.defaultValue = if (it === a) 1 else 0 }
            null
        }

        // ---- real-name records ----

        backend.post("member/auth/verified/queryMemberVerified") { req ->
            val m = backend.member(req)
            mapOf("list" to verifiedOf(m.userId).map { verifiedJson(it) })
        }

        backend.post("member/auth/verified/add") { req ->
            val m = backend.member(req)
            val name = req.str("name") ?: ""
            val id = req.str("identityCard") ?: ""
            if (name.isEmpty() || id.isEmpty()) throw ApiError("CE-212", "请填写姓名和身份证号")
            if (!Regex("\\d{17}[\\dXx]").matches(id)) throw ApiError("CE-213", "身份证号格式不正确")
            val v = Verified(backend.newId(), m.userId, name, id, req.str("positiveUrl") ?: "", req.str("negativeUrl") ?: "",
                    System.currentTimeMillis())
            if (verifiedOf(m.userId).none { it.defaultStatus == 1 }) v.defaultStatus = 1
            verified.add(v)
            mapOf("memberVerifiedId" to v.id)
        }

        backend.post("member/auth/verified/deleteMemberVerified") { req ->
            val m = backend.member(req)
            if (!verified.removeIf { it.id == req.long("memberVerifiedId") && it.memberId == m.userId }) throw ApiError("CE-214", "实名信息不存在")
            null
        }

        backend.post("member/auth/verified/setMemberVerifiedDefaultStatus") { req ->
            val m = backend.member(req)
            val v = verified.firstOrNull { it.id == req.long("memberVerifiedId") && it.memberId == m.userId }
                    ?: throw ApiError("CE-214", "实名信息不存在")
            verifiedOf(m.userId).forEach { it.defaultStatus = if (it === v) 1 else 0 }
            null
        }

        // ---- upload ----

        backend.post("doc/api/common/upload.json") { req ->
            backend.member(req)
            val bytes = req.files["file"] ?: throw ApiError("CE-215", "没有上传文件")
            val name = "${backend.newId()}.${if (bytes.size > 4 && bytes[1] == 'P'.toByte()) "png" else "jpg"}"
            files[name] = bytes
            mapOf("path" to "http://127.0.0.1:${backend.port}/files/$name")
        }

        // ---- coupons ----

        backend.post("doc/api/common/auth/coupon/coupons.json") { req ->
            val m = backend.member(req)
            val now = System.currentTimeMillis()
            val held = memberCoupons.filter { it.memberId == m.userId }.filter {
                when (req.int("queryFlag") ?: 1) {
                    1 -> !it.used && it.coupon.endDate >= now
                    2 -> it.used
                    else -> !it.used && it.coupon.endDate < now
                }
            }.sortedByDescending { it.createTime }
            page(held, req.int("page") ?: 1, couponsPerPage) { couponJson(it.coupon, it, true) }
        }

        backend.post("doc/api/common/coupon/findCoupons.json") { req ->
            val (received, offered) = couponsFor(req.long("itemId") ?: 0, backend.memberOrNull(req)).partition { it["received"] == true }
            mapOf("receivedCouponVO" to received, "notReceiveCouponVO" to offered)
        }

        backend.post("doc/api/common/auth/coupon/addMemberCoupon.json") { req ->
            val m = backend.member(req)
            val c = coupons.firstOrNull { it.id == req.long("couponId") } ?: throw ApiError("CE-216", "优惠券不存在")
            if (c.endDate < System.currentTimeMillis()) throw ApiError("CE-217", "优惠券已过期")
            if (memberCoupons.any { it.memberId == m.userId && it.coupon === c }) throw ApiError("CE-218", "您已领取过该优惠券")
            giveCoupon(m.userId, c)
            mapOf("message" to "领取成功")
        }

        // ---- messages ----

        backend.post("message/auth/queryMessageAndCountByType") { req ->
            val m = backend.member(req)
            val mine = messages.filter { it.memberId == m.userId }
            val list = mine.groupBy { it.msgType }.map { (type, list) ->
                mapOf("messageDO" to messageJson(list.maxByOrNull { it.createTime }!!),
                        "messageCountVO" to mapOf("msgType" to type, "msgCount" to list.count { it.readStatus == 0 }))
            }
            page(list, 1, list.size) { it }
        }

        backend.post("message/auth/countUnreadMessageById") { req ->
            val m = backend.member(req)
            mapOf("unReadCount" to messages.count { it.memberId == m.userId && it.readStatus == 0 })
        }

        backend.post("message/auth/queryMessageByType") { req ->
            val m = backend.member(req)
            val list = messages.filter { it.memberId == m.userId && it.msgType == req.str("msgType") }.sortedByDescending { it.createTime }
            page(list, req.int("page") ?: 1, messagesPerPage) { messageJson(it) }
        }

        backend.post("message/auth/updateMessageRead") { req ->
            val m = backend.member(req)
            val ids = req.obj.getAsJsonArray("ids")?.map { it.asLong }?.toSet() ?: emptySet()
            messages.filter { it.memberId == m.userId && it.id in ids }.forEach { it.readStatus = 1 }
            null
        }
    }

    // ---- helpers ----

    private fun seedCoupons() {
        val now = System.currentTimeMillis()
        addCoupon("全场通用券", 0, 1000, 10000, remark = "全场商品满100元可用")
        addCoupon("指定商品券", 1, 500, 5000, remark = "指定商品满50元可用")
        addCoupon("活动专享券", 2, 2000, 20000, remark = "活动商品满200元可用").activityId = 3001
        addCoupon("往期优惠券", 0, 800, 8000, now - 60 * DAY, now - 30 * DAY, "已结束的活动券")
    }

    /** A code sent to this mobile must match; it can be used once. */
    private fun checkCode(mobile: String, code: String?) {
        if (code.isNullOrEmpty() || smsCodes[mobile] != code) throw ApiError("CE-200", "验证码错误")
        smsCodes.remove(mobile)
    }

    private fun newMember(mobile: String?, nickName: String): Member {
        val m = Member(backend.newId(), nickName, mobile)
        backend.members[m.userId] = m
        sendMessage(m.userId, "system", "欢迎加入", "欢迎加入示例商城，祝您购物愉快！")
        return m
    }

    /** A member by their invite code (or their id, as the invite code is derived from it). */
    private fun findByCode(code: String): Member? =
            backend.members.values.firstOrNull { it.inviteCode.equals(code, true) || it.userId.toString() == code }

    /** A member as AccountInfo; other members' views never carry a token. */
    fun view(m: Member, withToken: Boolean = true): Map<String, Any?> = mapOf(
            "userId" to m.userId, "token" to (if (withToken) m.token else null), "isLogin" to withToken,
            "nickName" to m.nickName, "avatar" to m.avatar, "mobile" to (if (withToken) m.mobile else null),
            "weiXin" to m.weiXin, "inviteCode" to m.inviteCode, "level" to m.level, "shopId" to m.shopId,
            "inviter" to m.inviter?.let { view(it, withToken = false) })

    private fun addressJson(a: Address) = mapOf("id" to a.id, "mid" to a.memberId, "type" to 2, "name" to a.name,
            "mobile" to a.mobile, "province" to a.province, "city" to a.city, "area" to a.area, "address" to a.address,
            "identityCard" to a.identityCard, "defaultValue" to a.defaultValue)

    private fun verifiedJson(v: Verified) = mapOf("id" to v.id, "mid" to v.memberId, "name" to v.name,
            "identityCard" to v.identityCard, "positiveUrl" to v.positiveUrl, "negativeUrl" to v.negativeUrl,
            "defaultStatus" to v.defaultStatus, "certificationStatus" to v.certificationStatus, "createTime" to v.createTime,
            "updateTime" to v.createTime, "reviewer" to "", "reviewerId" to 0, "reviewerTime" to 0)

    private fun itemIdsOf(c: Coupon): List<Long> = c.itemIds ?: if (c.couponType == 1) {
        (backend.extras["products"] as? ProductRoutes.Catalogue)?.products?.keys?.take(1) ?: emptyList()
    } else emptyList()

    private fun couponJson(c: Coupon, held: MemberCoupon?, received: Boolean) = mapOf(
            "id" to (held?.id ?: c.id), "couponId" to c.id, "activityId" to c.activityId, "couponType" to c.couponType,
            "createTime" to c.createTime, "editTime" to c.createTime, "denomination" to c.denomination,
            "thresholdPrice" to c.thresholdPrice, "startDate" to c.startDate, "endDate" to c.endDate,
            "itemIds" to (if (c.couponType == 1) itemIdsOf(c) else null), "mid" to (held?.memberId ?: 0),
            "name" to c.name, "orderNo" to (held?.orderNo ?: ""), "remark" to c.remark,
            "received" to received, "used" to (held?.used ?: false))

    private fun messageJson(m: Message) = mapOf("id" to m.id, "msgType" to m.msgType, "title" to m.title,
            "content" to m.content, "createTime" to m.createTime, "imgUrl" to m.imgUrl, "readStatus" to m.readStatus)

    private fun <T> page(all: List<T>, page: Int, size: Int, json: (T) -> Any?): Map<String, Any?> =
            mapOf("itemsPerPage" to size, "page" to page, "total" to all.size,
                    "list" to all.drop((page - 1).coerceAtLeast(0) * size).take(size).map(json))

    companion object {
        const val DAY = 24 * 3600 * 1000L
    }
}
