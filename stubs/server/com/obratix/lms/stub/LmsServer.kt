// Stand-in for the school LMS web server (it can't be had): a real HTTP server on 127.0.0.1 that serves the
// endpoints of ServerManager/UrlAPIs.kt which the app calls, computed from lms-data.json and in-memory state,
// plus the content pages and images the answers point to. Started in-process by the tests and the start command.
package com.obratix.lms.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID
import javax.imageio.ImageIO

class LmsServer private constructor() {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = HashMap<String, (Req) -> Any?>()
    val gson = Gson()
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    val port get() = server.address.port

    lateinit var data: LmsData
    /** auth token -> user id */
    val tokens = HashMap<String, Int>()
    /** device tokens from firebase-token?, by user id (0 before login) */
    val deviceTokens = HashMap<Int, String>()
    /** pending password-reset codes, by user id */
    val resetCodes = HashMap<Int, String>()
    /** uploaded avatars, by file name */
    val avatars = HashMap<String, ByteArray>()
    /** (user id, virtual class id) attendances */
    val presences = ArrayList<Pair<Int, Int>>()

    init {
        accountRoutes()
        homeRoutes()
        subjectRoutes()
        booksRoutes()
        chatRoutes()
        shellRoutes()
        route("img/*") { req -> png(req.path) }
        route("uploads/*") { req -> avatars[req.path.substringAfterLast('/')] }
        route("content/item/*") { req -> data.items.firstOrNull { it.id == req.pathId }?.let { page(it.title) } }
        route("content/book/*") { req -> data.books.firstOrNull { it.id == req.pathId && it.has_file }?.let { page(it.title) } }
        route("content/vc/*") { req -> data.virtual_classes.firstOrNull { it.id == req.pathId }?.let { page(it.title) } }
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
        reset()
        server.start()
    }

    /** Back to the data file, with no tokens or changes. */
    @Synchronized
    fun reset() {
        data = gson.fromJson(javaClass.getResource("/lms-data.json")!!.readText(), LmsData::class.java)
        listOf(tokens, deviceTokens, resetCodes, avatars).forEach { it.clear() }
        presences.clear()
    }

    fun route(path: String, handler: (Req) -> Any?) {
        routes[path] = handler
    }

    fun user(id: Int) = data.users.firstOrNull { it.id == id }

    /** The token's user, or for a parent the child named by childid (which must be one of theirs); null if neither. */
    fun learner(req: Req): User? {
        val user = req.user ?: return null
        val child = req["childid"]?.toIntOrNull() ?: return user
        return if (user.children?.contains(child) == true) user(child) else null
    }

    fun denied(req: Req) = error(req.say("Not allowed: please log in again", "غير مسموح: يرجى تسجيل الدخول مرة أخرى"))

    /** A class is live on [day] when that is today, on its weekday (or every day), and now is within its times. */
    fun isLive(vc: VirtualClass, day: LocalDate): Boolean {
        val now = LocalTime.now().withSecond(0).withNano(0)
        return day == LocalDate.now() && (vc.weekday == null || vc.weekday == day.dayOfWeek.name) &&
            !now.isBefore(LocalTime.parse(vc.start_time)) && !now.isAfter(LocalTime.parse(vc.end_time))
    }

    /** The user's avatar URL: the uploaded one, else a generated image. */
    fun avatarOf(user: User) = user.avatar.ifEmpty { imageUrl("avatar-${user.id}") }

    fun ok(data: Any?) = mapOf("result" to "1", "message" to "success", "data" to data)
    fun noMore(message: String = "no more") = mapOf("result" to "2", "message" to message, "data" to emptyList<Any>())
    fun error(message: String) = mapOf("result" to "0", "message" to message)

    /** The from..to window (inclusive) of [list], or "no more" past its end. */
    fun <T> page(list: List<T>, req: Req, map: (T) -> Any?): Any {
        val from = req["from"]?.toIntOrNull() ?: 0
        val to = req["to"]?.toIntOrNull() ?: (list.size - 1)
        if (from >= list.size) return noMore()
        return ok(list.subList(from, minOf(to + 1, list.size)).map(map))
    }

    /** A content page the app opens in its viewer or a browser. */
    fun page(title: String) = Html("<html><body><h1>$title</h1></body></html>")

    fun contentUrl(path: String) = "$baseUrl/content/$path"
    fun imageUrl(name: String) = "$baseUrl/img/$name.png"

    @Synchronized
    private fun serve(exchange: HttpExchange) {
        val req = Req(this, exchange)
        val handler = routes[req.path] ?: routes[req.path.substringBeforeLast('/') + "/*"]
        val reply = if (handler == null) null else handler(req)
        when (reply) {
            null -> exchange.send(404, "text/plain", "not found".toByteArray())
            is Html -> exchange.send(200, "text/html", reply.text.toByteArray())
            is ByteArray -> exchange.send(200, "image/png", reply)
            else -> exchange.send(200, "application/json", gson.toJson(reply).toByteArray())
        }
    }

    private fun HttpExchange.send(status: Int, type: String, body: ByteArray) {
        responseHeaders.add("Content-Type", "$type; charset=utf-8")
        sendResponseHeaders(status, body.size.toLong())
        responseBody.write(body)
    }

    class Html(val text: String)

    companion object {
        /** One server for the whole JVM; reset() it between uses. */
        val shared: LmsServer by lazy { LmsServer() }

        /** A small generated PNG, for thumbnails, avatars and covers: one colour, told apart by [name]. */
        fun png(name: String = ""): ByteArray {
            val out = ByteArrayOutputStream()
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val colour = Color.HSBtoRGB(((name.hashCode() * 2654435761L).toInt() ushr 24) / 256f, 0.45f, 0.85f)
            image.setRGB(0, 0, 64, 64, IntArray(64 * 64) { colour }, 0, 64)
            ImageIO.write(image, "png", out)
            return out.toByteArray()
        }
    }
}

/** A request: query, form and multipart fields by name, uploaded files, and the user its bearer token names. */
class Req(private val server: LmsServer, exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path.trimStart('/')
    /** the number at the end of the path, as in content/item/101 */
    val pathId get() = path.substringAfterLast('/').toIntOrNull()
    val params = HashMap<String, String>()
    val files = HashMap<String, ByteArray>()
    val token: String? = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    val user: User? get() = server.tokens[token]?.let { server.user(it) }
    val lang get() = params["lang"] ?: "en"

    init {
        parseForm(exchange.requestURI.rawQuery)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val body = exchange.requestBody.readBytes()
        when {
            type.startsWith("application/x-www-form-urlencoded") -> parseForm(String(body))
            type.startsWith("multipart/form-data") -> parseMultipart(body, type.substringAfter("boundary="))
        }
    }

    operator fun get(name: String): String? = params[name]

    /** The English or the Arabic text, by the request's lang. */
    fun say(en: String, ar: String) = if (lang == "ar") ar else en

    private fun parseForm(text: String?) {
        text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            params[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String) {
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").forEach { part ->
            val headers = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if ("filename=" in headers) files[name] = content else params[name] = String(content)
        }
    }
}
