// Stand-in for the public cat picture web service that the app calls (base URL
// https://api.thecatapi.com/v1/), which these machines cannot reach. It serves, on a free
// localhost port, the breeds and images of cats.json beside it and the PNG files of images/.
package catservice

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.random.Random

class CatService(private val dir: File = File("stubs/catservice")) : Closeable {

    private val data = JsonParser().parse(File(dir, "cats.json").readText()).asJsonObject
    private val breeds: Map<String, JsonObject> =
        data.getAsJsonArray("breeds").map { it.asJsonObject }.associateBy { it.get("id").asString }
    private val images: List<JsonObject> = data.getAsJsonArray("images").map { it.asJsonObject }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** What the app's base-URL setting (the system property worldcats.baseUrl) is set to. */
    val baseUrl = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/v1/"

    init {
        server.createContext("/v1/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v1/")
        val query = queryOf(exchange.requestURI.rawQuery)
        when {
            exchange.requestMethod != "GET" -> send(exchange, 404, "text/plain", ByteArray(0))
            path == "breeds" -> sendJson(exchange, JsonArray().apply { breeds.values.forEach { add(it) } })
            path == "images/search" -> {
                val breedId = query["breed_ids"]
                val chosen = if (breedId == null) listOf(images[Random.nextInt(images.size)])
                else images.filter { image -> breedIdsOf(image).contains(breedId) }
                    .take(query["limit"]?.toIntOrNull() ?: 1)
                sendJson(exchange, JsonArray().apply { chosen.forEach { add(imageJson(it)) } })
            }
            path.startsWith("images/") && path.endsWith(".png") -> {
                val file = File(dir, path)
                val known = images.any { "images/${it.get("id").asString}.png" == path }
                if (known && file.isFile) send(exchange, 200, "image/png", file.readBytes())
                else send(exchange, 404, "text/plain", ByteArray(0))
            }
            else -> send(exchange, 404, "text/plain", ByteArray(0))
        }
    }

    private fun breedIdsOf(image: JsonObject) = image.getAsJsonArray("breeds").map { it.asString }

    private fun imageJson(image: JsonObject): JsonObject {
        val id = image.get("id").asString
        return JsonObject().apply {
            addProperty("id", id)
            // Image URLs point back to this local server and always end in .png, whereas the real
            // service links its pictures on a separate image host with varied file types.
            addProperty("url", "${baseUrl}images/$id.png")
            add("width", image.get("width"))
            add("height", image.get("height"))
            add("breeds", JsonArray().apply { breedIdsOf(image).forEach { add(breeds.getValue(it)) } })
        }
    }

    private fun queryOf(rawQuery: String?): Map<String, String> =
        rawQuery?.split("&")?.filter { it.contains("=") }?.associate {
            val (name, value) = it.split("=", limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()

    private fun sendJson(exchange: HttpExchange, json: JsonArray) =
        send(exchange, 200, "application/json", Gson().toJson(json).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)
}
