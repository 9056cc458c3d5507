/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine's
 * loopback address that keeps its state in memory, seeded from data.json beside this file. Every
 * endpoint takes a JSON object by POST (an upload: raw bytes, with its fields in the query) and
 * answers with the app's envelope {"code": 0, "msg": "...", "data": ...}; a non-zero code is an
 * error. A signed-in user is known by the "token" header that login hands out. Files are served by
 * GET under /files/.
 */
package stub.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** An error answer: [code] and [msg] go into the envelope. */
class ApiError(val code: Int, val msg: String) : RuntimeException(msg)

/** An answer whose envelope carries [msg] beside [data]. */
class Reply(val data: Any?, val msg: String)

/**
 * One call: its JSON body (or, for raw bytes, its query) as [params], the raw [body], the request
 * [headers], the address it came to ([host]), and the signed-in user when a valid token came with it.
 */
class Call(
    val params: JsonObject,
    val user: JsonObject?,
    val body: ByteArray = ByteArray(0),
    val headers: Map<String, String> = emptyMap(),
    val host: String = ""
) {

    fun string(key: String): String? =
        params.get(key)?.takeUnless { it.isJsonNull }?.asString

    fun int(key: String, default: Int): Int = string(key)?.toIntOrNull() ?: default

    fun required(key: String, message: String): String =
        string(key)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, message)

    fun requireUser(): JsonObject = user ?: throw ApiError(401, "请先登录")

    fun userId(): String = requireUser().get("id").asString

    /** The page that "page" (from 1) and "size" ask for. */
    fun page(rows: List<JsonElement>): JsonArray {
        val size = int("size", 10).coerceAtLeast(1)
        val from = (int("page", 1).coerceAtLeast(1) - 1) * size
        return JsonArray().apply { rows.drop(from).take(size).forEach { add(it) } }
    }
}

class StubServer(private val dataFile: File = File("stubs/server/data.json")) {

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val routes = mutableMapOf<String, (Call) -> Any?>()
    private var http: HttpServer? = null

    /** Uploaded and generated files by path, served under /files/. */
    val files = mutableMapOf<String, ByteArray>()

    /** The whole state: the seed's collections by name, plus sessions (token to user id). */
    lateinit var state: JsonObject
        private set

    /** How many requests each path has had since the last reset. */
    val requests = mutableMapOf<String, Int>()

    init {
        reset()
        AccountRoutes(this).register()
        WalletRoutes(this).register()
        FeedbackRoutes(this).register()
        OssRoutes(this).register()
        GoodsRoutes(this).register()
        PostRoutes(this).register()
        InviteRoutes(this).register()
        AddressRoutes(this).register()
        ProfileRoutes(this).register()
        CommunityRoutes(this).register()
        PlaceRoutes(this).register()
        EvaluationRoutes(this).register()
        OrderRoutes(this).register()
        CartRoutes(this).register()
        SmallStoreRoutes(this).register()
        HomeRoutes(this).register()
        AfterSaleRoutes(this).register()
        VipRoutes(this).register()
    }

    /** Puts the state back to the seed; a row's "daysAgo" becomes a createTime that many days before now. */
    @Synchronized
    fun reset() {
        state = JsonParser.parseString(dataFile.readText(Charsets.UTF_8)).asJsonObject
        state.add("sessions", JsonObject())
        val now = System.currentTimeMillis() / 1000
        for ((_, value) in state.entrySet()) {
            if (!value.isJsonArray) continue
            for (row in value.asJsonArray) {
                val daysAgo = row.asJsonObject.remove("daysAgo") ?: continue
                row.asJsonObject.addProperty("createTime", (now - daysAgo.asLong * 86400).toString())
            }
        }
        files.clear()
        requests.clear()
    }

    fun user(id: String?): JsonObject? = rows("users").firstOrNull { it.get("id").asString == id }

    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    fun table(name: String): JsonArray =
        state.getAsJsonArray(name) ?: JsonArray().also { state.add(name, it) }

    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }

    /** Starts listening on this machine's loopback address; port 0 takes a free one. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            try {
                if (exchange.requestURI.path.startsWith("/files/")) serveFile(exchange) else answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** Signs the user with [phone] in, as login does, and returns the user with its token. */
    @Synchronized
    fun signIn(phone: String): JsonObject {
        val user = rows("users").firstOrNull { it.get("phone").asString == phone }
            ?: throw ApiError(404, "账号不存在")
        val token = java.util.UUID.randomUUID().toString()
        state.getAsJsonObject("sessions").addProperty(token, user.get("id").asString)
        return publicUser(user).apply { addProperty("token", token) }
    }

    /** The user as the app sees it: every field but the passwords. */
    fun publicUser(user: JsonObject): JsonObject = user.deepCopy().apply {
        remove("password")
        remove("payPassword")
    }

    private fun serveFile(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/files/")
        // Besides uploads, the fixed pages in stubs/server/files.
        val bytes = synchronized(this) { files[path] } ?: File(dataFile.parentFile, "files/$path").takeIf { it.isFile }?.readBytes()
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val envelope = JsonObject()
        try {
            val body = exchange.requestBody.readBytes()
            val json = exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/json") != false
            val params = if (json && body.isNotEmpty()) {
                JsonParser.parseString(body.toString(Charsets.UTF_8)).asJsonObject
            } else {
                JsonObject()
            }
            exchange.requestURI.rawQuery?.split('&')?.forEach {
                val (key, value) = (it.split('=', limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, "UTF-8") }
                params.addProperty(key, value)
            }
            val headers = exchange.requestHeaders.mapValues { it.value.firstOrNull() ?: "" }
                .mapKeys { it.key.lowercase() }
            val host = "http://" + (headers["host"] ?: "localhost")
            val handler = routes[path] ?: throw ApiError(404, "没有这个接口: $path")
            val data = synchronized(this) {
                requests.merge(path, 1, Int::plus)
                val userId = headers["token"]?.let { state.getAsJsonObject("sessions").get(it)?.asString }
                handler(Call(params, user(userId), body, headers, host))
            }
            envelope.addProperty("code", 0)
            envelope.addProperty("msg", (data as? Reply)?.msg ?: "成功")
            envelope.add("data", gson.toJsonTree(if (data is Reply) data.data else data))
        } catch (e: ApiError) {
            envelope.addProperty("code", e.code)
            envelope.addProperty("msg", e.msg)
        } catch (e: RuntimeException) {
            envelope.addProperty("code", 500)
            envelope.addProperty("msg", "请求有误: ${e.message}")
        }
        val bytes = gson.toJson(envelope).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Serves on the port given as the first argument (8080 by default) until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("stub server on port $port")
        }
    }
}
