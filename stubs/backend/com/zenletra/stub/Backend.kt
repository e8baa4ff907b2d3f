// Stand-in for the app's HTTP backend (the real one can't be had): a plain HTTP server on the
// loopback address with in-memory state. Requests are forms `data=<json>&token=<token>` (or
// multipart uploads); answers are the envelope {success, errorCode, errorMsg, debugInfo, timestamp,
// data} that ResponseBodyConverter reads. Each area's endpoints live in a Routes class of this folder.
package com.zenletra.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** An error the server reports in the envelope (success = false). */
class ApiError(val code: String, message: String) : Exception(message)

/** One request: its path, the `data` JSON, the caller's token, uploaded files by part name. */
class Request(val path: String, val data: JsonElement, val token: String, val files: Map<String, ByteArray>) {
    val obj: JsonObject get() = if (data.isJsonObject) data.asJsonObject else JsonObject()
    fun str(name: String): String? = obj.get(name)?.takeIf { !it.isJsonNull }?.asString
    fun long(name: String): Long? = obj.get(name)?.takeIf { !it.isJsonNull }?.asString?.toLongOrNull()
    fun int(name: String): Int? = long(name)?.toInt()
}

/** An area's endpoints. A new instance is made for each reset, so its fields are its state. */
abstract class Routes {
    abstract fun register(backend: Backend)
}

class Backend private constructor(val port: Int) {

    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val handlers = HashMap<String, (Request) -> Any?>()
    private var server: HttpServer? = null

    /** Members and sessions, shared by every area. */
    val members = LinkedHashMap<Long, Member>()
    val sessions = HashMap<String, Long>()
    private var nextId = 1000L

    /** State an area shares with others or with tests, by name (e.g. "config", "cart"). */
    val extras = HashMap<String, Any>()

    /** Items in a member's cart; the order area's routes set it. */
    var cartCount: (Long) -> Int = { 0 }

    /** Every request seen, newest last: "path data". */
    val log: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    fun newId() = ++nextId

    fun post(path: String, handler: (Request) -> Any?) {
        handlers[path] = handler
    }

    /** The member the request's token belongs to, or the login error the app handles (CE-005). */
    fun member(req: Request): Member =
            sessions[req.token]?.let { members[it] } ?: throw ApiError("CE-005", "请先登录")

    fun memberOrNull(req: Request): Member? = sessions[req.token]?.let { members[it] }

    /** Makes a member with a fresh session token. */
    fun addMember(mobile: String? = null, nickName: String = "用户${nextId + 1}"): Member {
        val m = Member(newId(), nickName, mobile)
        members[m.userId] = m
        login(m)
        return m
    }

    fun login(m: Member): String {
        m.token = "tk" + java.util.UUID.randomUUID().toString().replace("-", "")
        sessions[m.token!!] = m.userId
        return m.token!!
    }

    fun logout(token: String) {
        sessions.remove(token)
    }

    /** Drops all state and registers every area's endpoints again. */
    @Synchronized
    fun reset() {
        handlers.clear(); members.clear(); sessions.clear(); log.clear(); extras.clear()
        cartCount = { 0 }
        for (name in ROUTES) {
            val cls = try { Class.forName("com.zenletra.stub.$name") } catch (e: ClassNotFoundException) { continue }
            (cls.getDeclaredConstructor().newInstance() as Routes).register(this)
        }
    }

    private fun start() {
        reset()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.executor = Executors.newFixedThreadPool(4)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        if (path.startsWith("files/") || path.startsWith("pic/") || path.startsWith("flags/")) return serveFile(exchange, path)
        val body = exchange.requestBody.readBytes()
        val envelope = JsonObject()
        envelope.addProperty("timestamp", System.currentTimeMillis())
        try {
            val req = parse(path, exchange.requestHeaders.getFirst("Content-Type") ?: "", body,
                    exchange.requestHeaders.getFirst("Token"))
            val handler = synchronized(this) {
                log.add("$path ${req.data}")
                handlers[path]
            } ?: throw ApiError("404", "no such endpoint: $path")
            val result = synchronized(this) { handler(req) }
            envelope.addProperty("success", true)
            envelope.add("data", if (result is JsonElement) result else gson.toJsonTree(result ?: JsonObject()))
        } catch (e: ApiError) {
            envelope.addProperty("success", false)
            envelope.addProperty("errorCode", e.code)
            envelope.addProperty("errorMsg", e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            envelope.addProperty("success", false)
            envelope.addProperty("errorCode", "500")
            envelope.addProperty("errorMsg", e.toString())
        }
        val bytes = envelope.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Uploaded files as stored, and a plain square picture for every catalogue picture and flag. */
    private fun serveFile(exchange: HttpExchange, path: String) {
        val bytes = if (!path.startsWith("files/")) picture
                else synchronized(this) { (extras["files"] as? Map<*, *>)?.get(path.removePrefix("files/")) as? ByteArray }
        exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (bytes != null) it.write(bytes) }
    }

    private val picture: ByteArray by lazy {
        val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, 0xE0E0E0)
        java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun parse(path: String, contentType: String, body: ByteArray, headerToken: String?): Request {
        if (contentType.startsWith("multipart/form-data")) {
            val boundary = contentType.substringAfter("boundary=").trim('"')
            return Request(path, JsonNull.INSTANCE, headerToken ?: "", multipart(body, boundary))
        }
        val form = String(body, Charsets.UTF_8).split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val data = form["data"]?.let { JsonParser.parseString(it) } ?: JsonNull.INSTANCE
        return Request(path, data, form["token"]?.takeIf { it.isNotEmpty() } ?: headerToken ?: "", emptyMap())
    }

    private fun multipart(body: ByteArray, boundary: String): Map<String, ByteArray> {
        val files = HashMap<String, ByteArray>()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: continue
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            files[name] = content.toByteArray(Charsets.ISO_8859_1)
        }
        return files
    }

    companion object {
        /** The Routes classes of this folder, one per area; a missing one is skipped. */
        val ROUTES = listOf("CoreRoutes", "AccountRoutes", "ProductRoutes", "OrderRoutes", "RefundRoutes",
                "VipRoutes", "ShopRoutes", "SellerRoutes", "LiveRoutes")

        private var running: Backend? = null

        /** Starts the backend on the port of the app's base_url setting, once per JVM. */
        @Synchronized
        fun start(port: Int = 18080): Backend {
            running?.let { return it }
            return Backend(port).also { it.start(); running = it }
        }
    }
}

/** A member as the member endpoints return it (AccountInfo's fields). */
class Member(val userId: Long, var nickName: String?, var mobile: String?) {
    var token: String? = null
    var isLogin = true
    var avatar: String? = null
    var weiXin: String? = null
    var inviteCode: String = "I$userId"
    var inviter: Member? = null
    var level: Int = 0
    var shopId: Long? = null
}
