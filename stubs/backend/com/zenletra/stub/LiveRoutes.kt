// Stand-in backend: live rooms (the LiveApi of the app). Lives with their anchors, reservations,
// follows, product lists, living info (notice, info card, recommended product), mutes, managers,
// viewer counts and likes, reports and the chat history kept for replays. What a room must hear
// (a viewer came in, likes, follows, mutes, managers, the end, changed living info) is sent to its
// chat group through the IM service (TIMServer), as the real backend does through the IM REST API;
// the IM service calls back with each chat message, which is kept for the replay.
// State is shared with tests and other areas through backend.extras["live"] (this).
package com.zenletra.stub

import com.google.gson.JsonObject
import com.tencent.imsdk.v2.TIMServer

class LiveRoutes : Routes() {

    class Live(val id: Long, val anchorId: Long, var name: String, var cover: String) {
        var status = RESERVE
        var isReservation = 0
        var startTime = 0L
        var endTime = 0L
        var chatGroupId = ""
        val pushUrl get() = "rtmp://push.zenletra.stub/live/s$id?txSecret=k$id"
        val pullUrl get() = "rtmp://play.zenletra.stub/live/s$id"
        var playbackUrl = ""
        val items = ArrayList<Long>()
        val offSale = HashSet<Long>()
        var recommendItemId: Long? = null
        var announce: String? = null
        var infoCard: Card? = null
        val viewers = HashSet<Long>()
        var viewCount = 0L
        var maxWatchCount = 0L
        var likeCount = 0L
        var shareCount = 0L
        var attentionIncrease = 0L
        val reservedBy = HashSet<Long>()
        val banned = LinkedHashSet<Long>()
        val comments = ArrayList<Comment>()

        /** Forbidden by the platform: the stream status answers forbidden. */
        var forbidden = false
    }

    class Card(val templateId: Int, val infoTitle: String, val infoContent: String)

    class Template(val templateId: Int, val backgroundUrl: String, val textColor: String)

    class Comment(val chatContent: String, val operatorName: String, val operatorAdverImg: String, val userType: Int)

    class Report(val memberId: Long, val liveId: Long, val reportType: Int, val reportProof: String, val reportReason: String)

    val lives = LinkedHashMap<Long, Live>()

    /** anchorId → followers. */
    val follows = HashMap<Long, MutableSet<Long>>()

    /** anchorId → managers. */
    val managers = HashMap<Long, MutableSet<Long>>()
    val reports = ArrayList<Report>()
    val templates = ArrayList<Template>()
    val hotWords = ArrayList<String>()
    val reportTypes = linkedMapOf(1 to "色情低俗", 2 to "违法违规", 3 to "虚假宣传", 4 to "其他")
    var itemsPerPage = 10

    private lateinit var backend: Backend

    /** A live of the anchor with the given status (a LIVE one has its chat group). */
    fun addLive(anchor: Member, name: String, status: Int = RESERVE, vararg itemIds: Long): Live {
        val live = Live(backend.newId(), anchor.userId, name, picture("cover${lives.size + 1}"))
        live.status = status
        live.startTime = System.currentTimeMillis() + if (status == RESERVE) 3600_000L else 0L
        if (status != RESERVE) live.chatGroupId = "grp${live.id}"
        if (status == END) live.playbackUrl = playback(live)
        live.items.addAll(itemIds.toList())
        lives[live.id] = live
        return live
    }

    /** Ends the live; a live that had started gets its replay and tells its room. */
    fun end(live: Live, endTime: Long = System.currentTimeMillis()) {
        if (live.status == END) return
        val started = live.status == LIVE
        live.status = END
        live.endTime = endTime
        if (started) {
            live.playbackUrl = playback(live)
            tell(live, TYPE_LIVE_END, 0, null)
        }
    }

    /** Mutes a member in the live's chat and tells the room. */
    fun ban(live: Live, userId: Long) {
        if (live.banned.add(userId)) {
            if (live.chatGroupId.isNotEmpty()) TIMServer.forbidSendMsg(live.chatGroupId, userId.toString(), 365 * 24 * 3600L)
            tell(live, TYPE_FORBIDDEN, 0, null, userId)
        }
    }

    fun followers(anchorId: Long): MutableSet<Long> = follows.getOrPut(anchorId) { LinkedHashSet() }

    fun managersOf(anchorId: Long): MutableSet<Long> = managers.getOrPut(anchorId) { LinkedHashSet() }

    override fun register(backend: Backend) {
        this.backend = backend
        backend.extras["live"] = this
        TIMServer.reset()
        TIMServer.afterSendGroupMsg = { group, sender, data -> keepComment(group, sender, data) }
        for (i in 1..6) templates.add(Template(i, picture("card$i"), if (i % 2 == 0) "#333333" else "#FFFFFF"))
        hotWords.addAll(listOf("好物直播", "新品", "美妆", "零食"))

        // ---- the room ----

        backend.post("doc/api/common/live/detail.json") { req ->
            val live = live(req)
            val viewer = backend.memberOrNull(req)
            if (live.status == LIVE && viewer != null && viewer.userId != live.anchorId && live.viewers.add(viewer.userId)) {
                live.viewCount++
                live.maxWatchCount = maxOf(live.maxWatchCount, live.viewCount)
                tell(live, TYPE_DO_WATCH, live.viewCount, viewer)
            }
            val detail = liveJson(live, viewer)
            detail.add("live", liveJson(live, viewer))
            detail.add("member", backend.gson.toJsonTree(memberJson(backend.members[live.anchorId])))
            mapOf("detail" to detail, "verifyContent" to "")
        }

        backend.post("doc/api/common/auth/live/create.json") { req ->
            val m = backend.member(req)
            val name = req.str("name")?.trim().orEmpty()
            val cover = req.str("adverImgUrl").orEmpty()
            if (name.isEmpty()) throw ApiError("CE-601", "请输入直播标题")
            if (cover.isEmpty()) throw ApiError("CE-602", "请选择直播封面")
            val live = Live(backend.newId(), m.userId, name, cover)
            live.isReservation = req.int("isReservation") ?: 0
            val now = System.currentTimeMillis()
            if (live.isReservation == 1) {
                val time = req.long("reservationTime") ?: 0
                if (time <= now + 30 * 60_000L) throw ApiError("CE-603", "创建直播需在当前时间半小时后")
                if (time > now + 7 * 24 * 3600_000L) throw ApiError("CE-604", "预约时间不能超过7天")
                live.startTime = time
            } else {
                live.startTime = now
            }
            req.obj.getAsJsonArray("itemIdList")?.forEach { id -> if (!live.items.contains(id.asLong)) live.items.add(id.asLong) }
            req.obj.getAsJsonObject("liveInfoCard")?.let { card ->
                live.infoCard = Card(card.get("templateId")?.asInt ?: 0, card.get("infoTitle")?.asString.orEmpty(),
                        card.get("infoContent")?.asString.orEmpty())
            }
            lives[live.id] = live
            mapOf("live" to liveJson(live, m))
        }

        backend.post("doc/api/common/auth/live/start.json") { req ->
            val live = anchorLive(req)
            if (live.status == END) throw ApiError("CE-605", "直播已结束")
            if (live.status == RESERVE) {
                live.status = LIVE
                live.chatGroupId = "grp${live.id}"
                live.startTime = System.currentTimeMillis()
            }
            mapOf("live" to mapOf("chatGroupId" to live.chatGroupId, "pushUrl" to live.pushUrl, "pullUrl" to live.pullUrl,
                    "playbackUrl" to live.playbackUrl, "liveStatus" to live.status))
        }

        backend.post("doc/api/common/auth/live/streamStatus.json") { req ->
            val live = anchorLive(req)
            val status = when {
                live.forbidden -> STREAM_FORBIDDEN
                live.status == LIVE -> STREAM_ACTIVE
                live.status == END -> STREAM_END
                else -> STREAM_NOT_ACTIVE
            }
            mapOf("streamStatus" to status)
        }

        backend.post("doc/api/common/auth/live/end.json") { req ->
            val live = anchorLive(req)
            end(live, req.long("endTime")?.takeIf { it > 0 } ?: System.currentTimeMillis())
            mapOf("live" to mapOf("attentionIncrease" to live.attentionIncrease, "shareCount" to live.shareCount,
                    "likeCount" to live.likeCount, "viewCount" to live.viewCount,
                    "liveTime" to maxOf(0L, live.endTime - live.startTime)))
        }

        backend.post("doc/api/common/auth/live/event.json") { req ->
            val m = backend.member(req)
            val live = live(req)
            if (live.status != LIVE) throw ApiError("CE-606", "直播未开始")
            val count = (req.long("count") ?: 1).coerceAtLeast(1)
            when (val type = req.int("msgType") ?: 0) {
                TYPE_DO_LIKE -> {
                    live.likeCount += count
                    tell(live, type, live.likeCount, m)
                }
                TYPE_DO_SHARE -> {
                    live.shareCount++
                    tell(live, type, live.shareCount, m)
                }
                TYPE_DO_ATTENTION -> tell(live, type, followers(live.anchorId).size.toLong(), m)
                TYPE_DO_ORDER, TYPE_ADD_CART -> tell(live, type, 0, m)
                else -> throw ApiError("CE-607", "不支持的事件")
            }
            null
        }

        backend.post("doc/api/common/auth/live/reserve.json") { req ->
            val m = backend.member(req)
            val live = live(req)
            if (live.status != RESERVE) throw ApiError("CE-608", "直播已开始")
            live.reservedBy.add(m.userId)
            null
        }

        val follow: (Request) -> Any? = { req ->
            val m = backend.member(req)
            val anchorId = req.long("anchorId") ?: 0
            if (anchorId == m.userId) throw ApiError("CE-609", "不能关注自己")
            if (backend.members[anchorId] == null) throw ApiError("CE-404", "主播不存在")
            if (followers(anchorId).add(m.userId)) {
                lives.values.filter { it.anchorId == anchorId && it.status == LIVE }.forEach { it.attentionIncrease++ }
            }
            null
        }
        backend.post("doc/api/common/auth/live/follow.json", follow)

        // ---- lists and search ----

        backend.post("doc/api/common/auth/live/mine.json") { req ->
            val m = backend.member(req)
            val status = req.int("liveStatus") ?: LIVE
            page(lives.values.filter { it.anchorId == m.userId && it.status == status }.sortedByDescending { it.startTime },
                    req.int("page") ?: 1) { listJson(it, null) }
        }

        backend.post("doc/api/common/live/anchorLives.json") { req ->
            val anchorId = req.long("anchorId") ?: 0
            page(lives.values.filter { it.anchorId == anchorId }.sortedByDescending { it.startTime },
                    req.int("page") ?: 1) { listJson(it, null) }
        }

        backend.post("doc/api/common/live/hotWords.json") {
            mapOf("itemsPerPage" to hotWords.size, "page" to 1, "total" to hotWords.size,
                    "list" to hotWords.mapIndexed { i, w ->
                        mapOf("hotWord" to w, "id" to (i + 1).toLong(), "wordUrl" to null,
                                "tagColor" to if (i == 0) "#FF5656" else null, "tagWord" to if (i == 0) "热" else null)
                    })
        }

        backend.post("doc/api/common/live/searchLives.json") { req ->
            val word = req.str("searchValue")?.trim().orEmpty()
            val found = lives.values.filter { word.isNotEmpty() && it.name.contains(word) }
                    .sortedWith(compareBy<Live> { order(it.status) }.thenByDescending { it.startTime })
            page(found, req.int("page") ?: 1) { listJson(it, word) }
        }

        backend.post("doc/api/common/live/searchAnchors.json") { req ->
            val word = req.str("searchValue")?.trim().orEmpty()
            val viewer = backend.memberOrNull(req)
            val anchors = lives.values.map { it.anchorId }.distinct().mapNotNull { backend.members[it] }
                    .filter { word.isNotEmpty() && (it.nickName ?: "").contains(word) }
            page(anchors, req.int("page") ?: 1) { anchorJson(it, viewer) }
        }

        // ---- products ----

        val prods: (Request) -> Any? = { req ->
            val live = live(req)
            val viewer = backend.memberOrNull(req)
            val list = live.items.mapNotNull { prodJson(live, it, viewer) }
            mapOf("itemsPerPage" to list.size, "page" to 1, "total" to list.size, "list" to list)
        }
        backend.post("doc/api/common/live/prods.json", prods)

        backend.post("doc/api/common/auth/live/saveProds.json") { req ->
            val live = anchorLive(req)
            val ids = req.str("itemIdList").orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
            if (ids.isEmpty()) throw ApiError("CE-610", "必须存在商品")
            live.items.clear()
            live.items.addAll(ids.distinct())
            live.offSale.retainAll(live.items)
            if (live.recommendItemId != null && live.recommendItemId !in live.items) live.recommendItemId = null
            if (live.status == LIVE) tell(live, TYPE_UPDATE_PROD, 0, null)
            null
        }

        backend.post("doc/api/common/auth/live/prodState.json") { req ->
            val live = managedLive(req)
            val itemId = req.long("itemId") ?: 0
            if (itemId !in live.items) throw ApiError("CE-404", "商品不在直播中")
            req.obj.get("onSale")?.let { onSale ->
                if (onSale.asBoolean) live.offSale.remove(itemId) else live.offSale.add(itemId)
                if (!onSale.asBoolean && live.recommendItemId == itemId) {
                    live.recommendItemId = null
                    tell(live, TYPE_LIVING_INFO_CANCEL, INFO_HOT_PROD, null)
                }
                tell(live, TYPE_UPDATE_PROD, 0, null)
            }
            req.obj.get("recommend")?.let { recommend ->
                if (recommend.asBoolean) {
                    if (itemId in live.offSale) throw ApiError("CE-611", "商品已下架")
                    live.recommendItemId = itemId
                    tell(live, TYPE_LIVING_INFO_MODIFY, INFO_HOT_PROD, null)
                } else if (live.recommendItemId == itemId) {
                    live.recommendItemId = null
                    tell(live, TYPE_LIVING_INFO_CANCEL, INFO_HOT_PROD, null)
                }
            }
            null
        }

        // ---- living info ----

        backend.post("doc/api/common/live/livingInfo.json") { req ->
            val live = live(req)
            val type = req.long("type") ?: 0
            val info = HashMap<String, Any?>()
            if (type == 0L || type == INFO_NOTICE) info["announce"] = live.announce
            if (type == 0L || type == INFO_CARD) info["liveInfoCard"] = live.infoCard?.let { cardJson(it) }
            if (type == 0L || type == INFO_HOT_PROD) info["recommendItem"] = live.recommendItemId?.let { recommendJson(it) }
            mapOf("livingInfo" to info)
        }

        backend.post("doc/api/common/auth/live/saveNotice.json") { req ->
            val live = managedLive(req)
            val notice = req.str("announce")?.trim().orEmpty()
            if (notice.isEmpty()) throw ApiError("CE-612", "请输入公告内容")
            live.announce = notice
            tell(live, TYPE_LIVING_INFO_MODIFY, INFO_NOTICE, null)
            null
        }

        backend.post("doc/api/common/auth/live/cancelLivingInfo.json") { req ->
            val live = managedLive(req)
            when (val type = req.long("type") ?: 0) {
                INFO_NOTICE -> live.announce = null
                INFO_CARD -> live.infoCard = null
                INFO_HOT_PROD -> live.recommendItemId = null
                else -> throw ApiError("CE-613", "type $type")
            }
            tell(live, TYPE_LIVING_INFO_CANCEL, req.long("type") ?: 0, null)
            null
        }

        backend.post("doc/api/common/live/infoCardTemplates.json") {
            mapOf("list" to templates.map { mapOf("backgroundUrl" to it.backgroundUrl, "textColor" to it.textColor,
                    "infoContent" to null, "infoTitle" to null, "templateId" to it.templateId) })
        }

        backend.post("doc/api/common/auth/live/saveInfoCard.json") { req ->
            val live = managedLive(req)
            val templateId = req.int("templateId") ?: 0
            if (templates.none { it.templateId == templateId }) throw ApiError("CE-614", "请选择信息卡样式")
            val title = req.str("infoTitle")?.trim().orEmpty()
            val content = req.str("infoContent")?.trim().orEmpty()
            if (title.isEmpty() || content.isEmpty()) throw ApiError("CE-615", "请输入信息卡内容")
            live.infoCard = Card(templateId, title, content)
            null
        }

        // ---- mutes and managers ----

        backend.post("doc/api/common/auth/live/ban.json") { req ->
            val live = managedLive(req)
            val caller = backend.member(req)
            val ids = req.obj.getAsJsonArray("bannerUserIdList")?.map { it.asLong } ?: emptyList()
            for (id in ids) {
                if (id == live.anchorId) throw ApiError("CE-616", "不能禁言主播")
                if (caller.userId != live.anchorId && id in managersOf(live.anchorId)) throw ApiError("CE-617", "不能禁言管理员")
            }
            ids.forEach { ban(live, it) }
            null
        }

        backend.post("doc/api/common/auth/live/unban.json") { req ->
            val live = managedLive(req)
            val id = req.long("userId") ?: 0
            if (live.banned.remove(id)) {
                if (live.chatGroupId.isNotEmpty()) TIMServer.forbidSendMsg(live.chatGroupId, id.toString(), 0)
                tell(live, TYPE_CANCEL_FORBIDDEN, 0, null, id)
            }
            null
        }

        backend.post("doc/api/common/auth/live/bannedList.json") { req ->
            val live = managedLive(req)
            mapOf("list" to live.banned.mapNotNull { backend.members[it] }.map { memberJson(it) })
        }

        backend.post("doc/api/common/auth/live/addManager.json") { req ->
            val anchor = backend.member(req)
            val id = req.long("memberId") ?: 0
            if (id == anchor.userId || backend.members[id] == null) throw ApiError("CE-618", "不能设置该用户为管理员")
            val set = managersOf(anchor.userId)
            if (id !in set) {
                if (set.size >= 2) throw ApiError("CE-619", "每位主播最多可设置2位管理")
                set.add(id)
                lives.values.filter { it.anchorId == anchor.userId && it.status == LIVE }
                        .forEach { tell(it, TYPE_MANAGER, MANAGER_ADD, null, id) }
            }
            null
        }

        backend.post("doc/api/common/auth/live/removeManager.json") { req ->
            val anchor = backend.member(req)
            val id = req.long("memberId") ?: 0
            if (managersOf(anchor.userId).remove(id)) {
                lives.values.filter { it.anchorId == anchor.userId && it.status == LIVE }
                        .forEach { tell(it, TYPE_MANAGER, MANAGER_DELETE, null, id) }
            }
            null
        }

        backend.post("doc/api/common/auth/live/managerList.json") { req ->
            val anchor = backend.member(req)
            mapOf("list" to managersOf(anchor.userId).mapNotNull { backend.members[it] }.map { memberJson(it) })
        }

        // ---- replay and reports ----

        backend.post("doc/api/common/live/lastComments.json") { req ->
            val live = live(req)
            mapOf("lastCommentList" to live.comments.takeLast(50))
        }

        backend.post("doc/api/common/live/reportTypes.json") {
            mapOf("itemsPerPage" to reportTypes.size, "page" to 1, "total" to reportTypes.size,
                    "list" to reportTypes.map { mapOf("reportType" to it.key, "reportTypeName" to it.value) })
        }

        backend.post("doc/api/common/auth/live/report.json") { req ->
            val m = backend.member(req)
            val live = live(req)
            val type = req.int("reportType") ?: -1
            if (type !in reportTypes) throw ApiError("CE-620", "请选择要举报的内容")
            val proof = req.str("reportProof").orEmpty().split(',').map { it.trim() }
                    .filter { it.isNotEmpty() && it != "null" }.joinToString(",")
            reports.add(Report(m.userId, live.id, type, proof, req.str("reportReason")?.trim().orEmpty()))
            null
        }
    }

    // ---- helpers ----

    private fun live(req: Request): Live = lives[req.long("liveId") ?: 0] ?: throw ApiError("CE-404", "直播不存在")

    /** The request's live, when the caller is its anchor. */
    private fun anchorLive(req: Request): Live {
        val m = backend.member(req)
        val live = live(req)
        if (live.anchorId != m.userId) throw ApiError("CE-403", "无权操作该直播")
        return live
    }

    /** The request's live, when the caller is its anchor or one of the anchor's managers. */
    private fun managedLive(req: Request): Live {
        val m = backend.member(req)
        val live = live(req)
        if (live.anchorId != m.userId && m.userId !in managersOf(live.anchorId)) throw ApiError("CE-403", "无权操作该直播")
        return live
    }

    /** Sends a room message to the live's chat group (none before the live starts). */
    private fun tell(live: Live, type: Int, value: Long, operator: Member?, executedUserId: Long = 0) {
        if (live.chatGroupId.isEmpty()) return
        val msg = mapOf("msgType" to type, "value" to value, "operatorName" to (operator?.nickName ?: ""),
                "operatorAdverImg" to (operator?.avatar ?: ""), "chatContent" to "", "userType" to 0,
                "executedUserId" to executedUserId)
        TIMServer.sendGroupMsg(live.chatGroupId, backend.gson.toJson(msg).toByteArray(Charsets.UTF_8))
    }

    /** Keeps the chat text of a live's group for its replay. */
    private fun keepComment(group: String, sender: String, data: ByteArray) {
        if (sender == TIMServer.ADMIN) return
        val msg = try {
            com.google.gson.JsonParser.parseString(String(data, Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            return
        }
        if (msg.get("msgType")?.asInt != TYPE_NORMAL_TEXT) return
        synchronized(backend) {
            val live = lives.values.firstOrNull { it.chatGroupId == group } ?: return
            live.comments.add(Comment(msg.get("chatContent")?.asString.orEmpty(), msg.get("operatorName")?.asString.orEmpty(),
                    msg.get("operatorAdverImg")?.asString.orEmpty(), msg.get("userType")?.asInt ?: 0))
        }
    }

    private fun catalogue() = backend.extras["products"] as? ProductRoutes.Catalogue

    private fun userType(live: Live, viewer: Member?) = when {
        viewer == null -> USER_NORMAL
        viewer.userId == live.anchorId -> USER_PUSHER
        viewer.userId in managersOf(live.anchorId) -> USER_MANAGER
        else -> USER_NORMAL
    }

    private fun liveJson(live: Live, viewer: Member?): JsonObject {
        val anchor = viewer != null && viewer.userId == live.anchorId
        val map = linkedMapOf<String, Any?>(
                "id" to live.id, "liveId" to live.id, "anchorId" to live.anchorId,
                "attentionCount" to followers(live.anchorId).size.toLong(), "attentionIncrease" to live.attentionIncrease,
                "isAttention" to (viewer != null && viewer.userId in followers(live.anchorId)),
                "liveStatus" to live.status, "liveTime" to if (live.status == END) live.endTime - live.startTime else 0L,
                "maxWatchCount" to live.maxWatchCount, "shareCount" to live.shareCount, "viewCount" to live.viewCount,
                "likeCount" to live.likeCount, "adverImgUrl" to live.cover, "chatGroupId" to live.chatGroupId,
                "name" to live.name, "liveName" to live.name, "playbackUrl" to live.playbackUrl,
                "pullUrl" to if (live.status == LIVE) live.pullUrl else "", "pushUrl" to if (anchor) live.pushUrl else "",
                "roomId" to "R${live.id}", "isReservation" to live.isReservation, "itemCount" to live.items.size,
                "startTime" to live.startTime, "itemThumbnailList" to thumbnails(live), "userType" to userType(live, viewer),
                "streamStatus" to 0L, "showStatus" to 0,
                "reservationLive" to (viewer != null && viewer.userId in live.reservedBy))
        return backend.gson.toJsonTree(map).asJsonObject
    }

    private fun thumbnails(live: Live) = live.items.take(3).mapNotNull { id ->
        catalogue()?.product(id)?.let { mapOf("itemId" to id, "itemUrl" to it.picUrls.firstOrNull().orEmpty()) }
    }

    private fun listJson(live: Live, word: String?): Map<String, Any?> {
        val anchor = backend.members[live.anchorId]
        return mapOf("anchorAvatar" to anchor?.avatar, "anchorId" to live.anchorId, "anchorName" to anchor?.nickName,
                "liveNameWithKeyWordHighLight" to word?.let { live.name.replace(it, "<font color='#FF5656'>$it</font>") },
                "chatGroupId" to live.chatGroupId, "itemCount" to live.items.size, "itemThumbnailList" to thumbnails(live),
                "liveAvatarImgUrl" to live.cover, "liveId" to live.id, "liveName" to live.name, "liveStatus" to live.status,
                "maxWatchCount" to live.maxWatchCount, "roomId" to "R${live.id}", "startTime" to live.startTime,
                "playbackUrl" to live.playbackUrl, "viewCount" to live.viewCount)
    }

    private fun anchorJson(anchor: Member, viewer: Member?): Map<String, Any?> {
        val living = lives.values.firstOrNull { it.anchorId == anchor.userId && it.status == LIVE }
        return mapOf("anchorId" to anchor.userId, "anchorName" to anchor.nickName.orEmpty(), "anchorImgUrl" to anchor.avatar.orEmpty(),
                "attentionCount" to followers(anchor.userId).size.toLong(),
                "hasAttention" to (viewer != null && viewer.userId in followers(anchor.userId)),
                "liveStatus" to (living?.status ?: END), "livingLiveId" to (living?.id ?: 0L),
                "anchorShopUrl" to "", "shopId" to (anchor.shopId ?: 0L))
    }

    private fun memberJson(m: Member?): Map<String, Any?>? =
            m?.let { mapOf("userId" to it.userId, "nickName" to it.nickName, "avatar" to it.avatar, "isLogin" to true) }

    private fun prodJson(live: Live, itemId: Long, viewer: Member?): Map<String, Any?>? {
        val p = catalogue()?.product(itemId) ?: return null
        return mapOf("id" to p.id, "name" to p.name, "itemUrl" to p.picUrls.firstOrNull().orEmpty(), "itemType" to p.itemType,
                "createTime" to p.createTime, "marketPrice" to p.marketPrice, "memberPrice" to p.memberPrice,
                "showPrice" to p.showPrice, "costPrice" to 0L, "sellNum" to p.sellNum, "promotionType" to null,
                "enabled" to (p.storageNum > 0), "shelfTime" to p.createTime, "statusName" to null,
                "storageNum" to p.storageNum, "hasCoupon" to false,
                "isAnchorOrManager" to (userType(live, viewer) != USER_NORMAL),
                "isRecommendItem" to (live.recommendItemId == itemId), "isOnSale" to (itemId !in live.offSale),
                "isReplay" to (live.status == END))
    }

    private fun recommendJson(itemId: Long): Map<String, Any?>? {
        val p = catalogue()?.product(itemId) ?: return null
        return mapOf("costPrice" to 0, "createTime" to p.createTime, "enabled" to true, "id" to p.id,
                "itemType" to p.itemType, "itemUrl" to p.picUrls.firstOrNull(), "marketPrice" to p.marketPrice,
                "memberPrice" to p.memberPrice, "name" to p.name, "promotionType" to null, "sellNum" to p.sellNum.toLong(),
                "shelfTime" to p.createTime, "showPrice" to p.showPrice, "skuList" to emptyList<Any>(),
                "statusName" to null, "storageNum" to p.storageNum.toLong())
    }

    private fun cardJson(card: Card): Map<String, Any?> {
        val template = templates.firstOrNull { it.templateId == card.templateId }
        return mapOf("backgroundUrl" to template?.backgroundUrl, "textColor" to template?.textColor,
                "infoContent" to card.infoContent, "infoTitle" to card.infoTitle, "templateId" to card.templateId)
    }

    private fun <T> page(all: List<T>, page: Int, json: (T) -> Any?): Map<String, Any?> {
        val from = ((page.coerceAtLeast(1) - 1) * itemsPerPage).coerceAtMost(all.size)
        val to = (from + itemsPerPage).coerceAtMost(all.size)
        return mapOf("itemsPerPage" to itemsPerPage, "page" to page, "total" to all.size,
                "list" to all.subList(from, to).map(json))
    }

    /** Live rooms first, then the coming ones, then replays. */
    private fun order(status: Int) = when (status) {
        LIVE -> 0
        RESERVE -> 1
        else -> 2
    }

    private fun playback(live: Live) = "http://127.0.0.1:${backend.port}/vod/s${live.id}.m3u8"

    private fun picture(name: String) = "http://127.0.0.1:${backend.port}/pic/$name.png"

    companion object {
        // LiveStatus
        const val END = 0
        const val RESERVE = 1
        const val LIVE = 2

        // LiveStreamType
        const val STREAM_ACTIVE = 0
        const val STREAM_FORBIDDEN = 1
        const val STREAM_NOT_ACTIVE = 2
        const val STREAM_END = 3

        // LiveUserType
        const val USER_NORMAL = 0
        const val USER_PUSHER = 1
        const val USER_MANAGER = 2

        // LiveIMType
        const val TYPE_NORMAL_TEXT = 1
        const val TYPE_DO_ORDER = 10
        const val TYPE_DO_SHARE = 11
        const val TYPE_DO_LIKE = 12
        const val TYPE_DO_ATTENTION = 13
        const val TYPE_DO_WATCH = 14
        const val TYPE_ADD_CART = 15
        const val TYPE_FORBIDDEN = 16
        const val TYPE_MANAGER = 17
        const val TYPE_CANCEL_FORBIDDEN = 18
        const val TYPE_LIVE_END = 20
        const val TYPE_UPDATE_PROD = 21
        const val TYPE_LIVING_INFO_MODIFY = 22
        const val TYPE_LIVING_INFO_CANCEL = 23

        // LivingInfoType
        const val INFO_NOTICE = 1L
        const val INFO_CARD = 2L
        const val INFO_HOT_PROD = 3L

        // LiveManagerEventType
        const val MANAGER_DELETE = 0L
        const val MANAGER_ADD = 1L
    }
}
