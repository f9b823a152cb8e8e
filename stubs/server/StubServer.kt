// Stand-in for the app's remote HTTP API (the franchise management service and the claims API),
// which cannot be reached from here. Tests and the start command run it in-process on a free
// loopback port. It loads its records from the JSON files in stubs/server/data, keeps them for the
// run, changes them on writes and answers every request from them.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

typealias Handler = (Map<String, String>) -> Any?

class StubServer(dataDir: File = File("stubs/server/data")) {
    /** One JSON object per data file, by file name without ".json"; handlers change them in place. */
    val db: Map<String, JsonObject> = dataDir.listFiles { f -> f.name.endsWith(".json") }!!
        .associate { it.name.removeSuffix(".json") to JsonParser.parseString(it.readText()).asJsonObject }
    val handlers = HashMap<String, Handler>()
    /** Uploaded and seeded images by path, served under IMAGE_URL. */
    val images = HashMap<String, ByteArray>()
    /** Every request received, as (endpoint, fields), for tests that check what a screen sent. */
    val requests = ArrayList<Pair<String, Map<String, String>>>()
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private var http: HttpServer? = null

    init {
        accountApi()
        homeApi()
        inboxApi()
        visitApi()
        f002Api()
        f004Api()
        f006Api()
        fieldApi()
        videoApi()
        enterpriseApi()
        otherApi()
        seedImages()
    }

    /** A plain square PNG for each user's IMG_PATH, so the profile pop-up has an image to show. */
    private fun seedImages() {
        val bmp = java.io.ByteArrayOutputStream()
        val img = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) img.setRGB(x, y, 0x1565C0)
        javax.imageio.ImageIO.write(img, "png", bmp)
        rows("account", "users").forEach { images[it.str("IMG_PATH")] = bmp.toByteArray() }
    }

    val port: Int get() = http!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): StubServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> synchronized(this) { answer(ex) } }
        server.start()
        http = server
        return this
    }

    fun stop() = http?.stop(0)

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val fields = parseForm(ex.requestURI.rawQuery) + parseForm(body)
        val name = path.substringAfterLast('/')
        requests.add(name to fields)
        val image = images[path]
        if (image != null) return send(ex, image, "image/png")
        val handler = handlers[name]
        val reply: Any? = try {
            handler?.invoke(fields) ?: fail("Unknown request $name")
        } catch (e: Exception) {
            fail("Error: ${e.message}")
        }
        send(ex, (if (reply is String) reply else gson.toJson(reply)).toByteArray(), "application/json; charset=utf-8")
    }

    private fun send(ex: HttpExchange, out: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
        ex.close()
    }

    private fun parseForm(text: String?): Map<String, String> =
        if (text.isNullOrEmpty()) emptyMap()
        else text.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** Records of one data file's array, e.g. table("account", "users"). */
    fun table(file: String, name: String): JsonArray = db.getValue(file).getAsJsonArray(name)

    fun rows(file: String, name: String): List<JsonObject> = table(file, name).map { it.asJsonObject }

    companion object {
        fun ok(response: Any? = null, msg: String = "Success"): JsonObject = JsonObject().apply {
            addProperty("ResponseCode", "0")
            addProperty("ResponseMsg", msg)
            if (response != null) add("Response", Gson().toJsonTree(response))
        }

        fun fail(msg: String, code: String = "1"): JsonObject = JsonObject().apply {
            addProperty("ResponseCode", code)
            addProperty("ResponseMsg", msg)
            add("Response", JsonArray())
        }

        fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

        fun objOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
            pairs.forEach { (k, v) -> add(k, if (v is JsonElement) v else Gson().toJsonTree(v ?: "")) }
        }
    }
}

/** A JSON object from pairs; values go through Gson ("" for null). */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = StubServer.objOf(*pairs)
