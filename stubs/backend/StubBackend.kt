// Stand-in for the app's backend (https://api.service-backend.example/keyboard/): a small HTTP
// server on this machine that serves the routes the app calls, from the data beside this file.
//   GET  /keyboard/academic/tool/list        the tools in tools.json
//   POST /keyboard/other/presign {"key": k}  {"url": an address of this server for cover k}
//        (GET with ?key=k too)
//   GET  /covers/k                           the image covers/k
// It keeps each request's path and headers in `received`. See the README.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentLinkedQueue

object StubBackend {
    private val dir = File("stubs/backend")
    private val host = System.getProperty("backend.host") ?: "127.0.0.1:8765"
    private var server: HttpServer? = null
    val received = ConcurrentLinkedQueue<Pair<String, Headers>>()

    fun start() {
        if (server != null) return
        val server = HttpServer.create(InetSocketAddress(host.substringBefore(':'), host.substringAfter(':').toInt()), 0)
        server.createContext("/") { exchange ->
            received.add(exchange.requestURI.rawPath to exchange.requestHeaders)
            exchange.use { handle(it) }
        }
        server.start()
        this.server = server
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val cover = File(dir, "covers/" + File(path).name)
        when {
            path == "/keyboard/academic/tool/list" && exchange.requestMethod == "GET" ->
                reply(exchange, 200, File(dir, "tools.json").readBytes())
            path == "/keyboard/other/presign" -> {
                val params: Map<*, *> = if (exchange.requestMethod == "POST") {
                    Gson().fromJson(exchange.requestBody.reader(), Map::class.java) ?: emptyMap<Any, Any>()
                } else {
                    (exchange.requestURI.rawQuery ?: "").split('&').associate {
                        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                    }
                }
                val key = params["key"] as? String
                if (key.isNullOrEmpty()) {
                    reply(exchange, 400, """{"message":"key is required"}""".toByteArray())
                } else {
                    reply(exchange, 200, Gson().toJson(mapOf("url" to "http://$host/covers/$key")).toByteArray())
                }
            }
            path.startsWith("/covers/") && cover.isFile -> reply(exchange, 200, cover.readBytes(), "image/png")
            else -> reply(exchange, 404, """{"message":"not found"}""".toByteArray())
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray, type: String = "application/json") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
