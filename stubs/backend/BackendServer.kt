// Part of the stand-in for the app's backend server: HTTP and Socket.IO endpoints on loopback.
package backend

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** The form fields and uploaded files of one API request. */
class ApiRequest(val state: BackendState, val fields: Map<String, String>, val files: Map<String, Upload>) {

    fun optString(name: String): String? = fields[name]?.takeIf { it.isNotEmpty() }

    fun string(name: String): String = optString(name) ?: throw ApiException("$name-missing")

    fun optInt(name: String): Int? = optString(name)?.toIntOrNull()

    fun int(name: String): Int = optString(name)?.let { it.toIntOrNull() ?: throw ApiException("$name-invalid") }
        ?: throw ApiException("$name-missing")

    fun optDouble(name: String): Double? = optString(name)?.toDoubleOrNull()

    fun optBoolean(name: String): Boolean? = when (optString(name)?.lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> null
    }

    /** The signed-in user of the `auth_token` field. */
    fun user(): UserRecord = state.userByToken(fields["auth_token"])

    /** The Firebase device token the app sends where it has no session. */
    fun deviceToken(): String = optString("device_token") ?: throw ApiException("devicetoken")
}

typealias Handler = (ApiRequest) -> Any?

/**
 * A small working replacement of the app's backend: form-encoded `POST v1/...` calls answered with
 * the `{"success", "data" | "error"}` envelope, uploaded images served at `images/<id>`, and a
 * Socket.IO endpoint for the realtime events.
 */
class BackendServer private constructor(
    private val http: HttpServer,
    private val socket: SocketIOServer,
    private val executor: ExecutorService,
    val state: BackendState,
) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = state.baseUrl
    val socketPort: Int get() = state.socketPort
    val socketUrl: String get() = "${state.socketHost}:${state.socketPort}"

    /** Every email sent so far, oldest first. */
    val mails: List<Mail> get() = synchronized(state.lock) { state.mails.toList() }

    /** The latest email of [kind] ("confirm" or "reset") sent to [to]. */
    fun lastMail(to: String, kind: String): Mail? =
        synchronized(state.lock) { state.mails.lastOrNull { it.to.equals(to, true) && it.kind == kind } }

    /** The code of the latest password reset mail to [email]. */
    fun resetCode(email: String): String? = lastMail(email, "reset")?.code

    /** The code of the latest email confirmation mail to [email]. */
    fun confirmationCode(email: String): String? = lastMail(email, "confirm")?.code

    /**
     * Makes [purchaseToken] a valid purchase of [productId], as the billing stand-in's store would;
     * only such tokens pass `v1/user/verify_subscription`.
     */
    fun acceptPurchase(productId: String, purchaseToken: String) {
        synchronized(state.lock) { state.purchaseTokens[purchaseToken] = productId }
    }

    fun stop() {
        socket.stop()
        http.stop(0)
        executor.shutdownNow()
    }

    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        fun start(): BackendServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val socketPort = ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
            val state = BackendState("http://127.0.0.1:${http.address.port}/", "http://127.0.0.1", socketPort)
            val routes = HashMap<String, Handler>()
            accountRoutes(routes)
            socialRoutes(routes)
            chatRoutes(routes)
            albumRoutes(routes)
            locationRoutes(routes)

            val executor = Executors.newFixedThreadPool(8) { r -> Thread(r, "backend-http").apply { isDaemon = true } }
            http.executor = executor
            http.createContext("/") { exchange ->
                try {
                    serve(exchange, state, routes)
                } finally {
                    exchange.close()
                }
            }
            http.start()
            val socket = startSocket(state)
            return BackendServer(http, socket, executor, state)
        }

        private fun serve(exchange: HttpExchange, state: BackendState, routes: Map<String, Handler>) {
            val path = exchange.requestURI.path.trimStart('/')
            if (exchange.requestMethod == "GET" && path.startsWith("images/")) {
                val image = synchronized(state.lock) { state.images[path.removePrefix("images/")] }
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.responseHeaders.add("Content-Type", image.contentType)
                    exchange.sendResponseHeaders(200, image.bytes.size.toLong())
                    exchange.responseBody.write(image.bytes)
                }
                return
            }
            if (exchange.requestMethod == "GET" && path.startsWith("icons/")) {
                val bytes = icon(path)
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
                return
            }
            if (exchange.requestMethod == "GET" && path.startsWith("pages/")) {
                val body = "<html><body><h1>${path.removePrefix("pages/")}</h1></body></html>".toByteArray()
                exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
                return
            }
            val handler = routes[path]
            val answer: Map<String, Any?> = if (handler == null || exchange.requestMethod != "POST") {
                mapOf("success" to false, "error" to "endpoint-unknown", "status_code" to 404)
            } else {
                val body = exchange.requestBody.readBytes()
                val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
                try {
                    val request = if (contentType.startsWith("multipart/form-data")) {
                        parseMultipart(state, body, contentType)
                    } else {
                        ApiRequest(state, parseForm(String(body, Charsets.UTF_8)), emptyMap())
                    }
                    val data = synchronized(state.lock) { handler(request) }
                    mapOf("success" to true, "data" to data)
                } catch (e: ApiException) {
                    mapOf("success" to false, "error" to e.code)
                } catch (e: RuntimeException) {
                    System.err.println("backend: $path failed: $e")
                    mapOf("success" to false, "error" to "server", "status_code" to 500)
                }
            }
            val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(if (handler == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }

        /** A plain square of a colour of its own for each choice icon path. */
        private fun icon(path: String): ByteArray {
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val colour = Color.HSBtoRGB((path.hashCode() and 0xffff) / 65535f, 0.6f, 0.9f)
            for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, colour)
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        private fun parseForm(body: String): Map<String, String> =
            body.split('&').filter { it.isNotEmpty() }.associate { pair ->
                val name = pair.substringBefore('=')
                val value = pair.substringAfter('=', "")
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }

        /** Splits a multipart/form-data body into text fields and files (parts with a file name). */
        private fun parseMultipart(state: BackendState, body: ByteArray, contentType: String): ApiRequest {
            val boundary = contentType.substringAfter("boundary=", "").trim('"', ' ')
            if (boundary.isEmpty()) throw ApiException("request-invalid")
            val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            val fields = HashMap<String, String>()
            val files = HashMap<String, Upload>()
            var start = indexOf(body, delimiter, 0)
            while (start >= 0) {
                val partStart = start + delimiter.size
                if (partStart + 1 < body.size && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
                val next = indexOf(body, delimiter, partStart)
                if (next < 0) break
                val part = body.copyOfRange(partStart + 2, next - 2)
                val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
                if (headerEnd >= 0) {
                    val headers = String(part, 0, headerEnd, Charsets.UTF_8).split("\r\n")
                    val content = part.copyOfRange(headerEnd + 4, part.size)
                    val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                    if (name != null) {
                        if (fileName != null) files[name] = Upload(fileName, type, content)
                        else fields[name] = String(content, Charsets.UTF_8)
                    }
                }
                start = next
            }
            return ApiRequest(state, fields, files)
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }

        /**
         * The realtime endpoint: `valami` and `checkstatus` carry `{device_token, auth_token}` and
         * are answered with `status {connected}`; a signed-in connection then receives its user's
         * `notification` events.
         */
        private fun startSocket(state: BackendState): SocketIOServer {
            val config = Configuration().apply {
                hostname = "127.0.0.1"
                port = state.socketPort
                socketConfig.isReuseAddress = true
            }
            val server = SocketIOServer(config)
            val signedIn = ConcurrentHashMap<UUID, Int>()
            val authenticate = { client: SocketIOClient, payload: Map<*, *>? ->
                val deviceToken = payload?.get("device_token") as? String
                val userId = synchronized(state.lock) {
                    state.sessions[payload?.get("auth_token") as? String]
                        ?.takeIf { !deviceToken.isNullOrBlank() && state.users.containsKey(it) }
                        ?.also { state.users[it]?.lastSeen = state.now() }
                }
                if (userId != null) signedIn[client.sessionId] = userId else signedIn.remove(client.sessionId)
                client.sendEvent("status", mapOf("connected" to (userId != null)))
            }
            server.addEventListener("valami", Map::class.java) { client, data, _ -> authenticate(client, data) }
            server.addEventListener("checkstatus", Map::class.java) { client, data, _ -> authenticate(client, data) }
            server.addDisconnectListener { client -> signedIn.remove(client.sessionId) }
            state.isConnected = { userId -> signedIn.containsValue(userId) }
            state.push = { userId, event ->
                for ((sessionId, id) in signedIn) {
                    if (id == userId) server.getClient(sessionId)?.sendEvent("notification", event)
                }
            }
            server.start()
            return server
        }
    }
}

/** Starts the server and prints its base URL; it runs until the process is stopped. */
fun main() {
    val server = BackendServer.start()
    println("backend ${server.baseUrl} socket ${server.socketUrl}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
