// Stand-in for the app's remote HTTP API (the franchise management service and the claims API),
// which cannot be reached from here. Tests and the start command run it in-process on a free
// loopback port (a minimal HTTP/1.1 server, one request per connection). It loads its records from
// the JSON files in stubs/server/data, keeps them for the run, changes them on writes and answers
// every request from them.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

typealias Handler = (Map<String, String>) -> Any?

class StubServer(dataDir: File = File("stubs/server/data")) {
    /** One JSON object per data file, by file name without ".json"; handlers change them in place. */
    val db: Map<String, JsonObject> = dataDir.listFiles { f -> f.name.endsWith(".json") }!!
        .associate { it.name.removeSuffix(".json") to JsonParser.parseString(it.readText()).asJsonObject }
    val handlers = HashMap<String, Handler>()
    /** Uploaded and seeded images by path, served under IMAGE_URL. */
    val images = HashMap<String, ByteArray>()
    /** Every request received, as (endpoint, fields), for tests that check what a screen sent. */
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private var listener: ServerSocket? = null

    init {
        accountApi()
        homeApi()
        inboxApi()
        visitApi()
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

    val port: Int get() = listener!!.localPort
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): StubServer {
        val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        listener = socket
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
        return this
    }

    fun stop() = listener?.close()

    /**
     * One request per connection. The request line is split at its first and last space, so a
     * query sent unencoded (the claims screens append raw JSON) still reaches its handler.
     */
    private fun serve(client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val requestLine = readLine(input)
        var length = 0
        while (true) {
            val header = readLine(input)
            if (header.isEmpty()) break
            if (header.startsWith("Content-Length:", ignoreCase = true)) length = header.substringAfter(':').trim().toInt()
        }
        val body = ByteArray(length).also { var n = 0; while (n < length) n += input.read(it, n, length - n) }.toString(Charsets.UTF_8)
        val target = requestLine.substringAfter(' ').substringBeforeLast(' ')
        val path = target.substringBefore('?')
        val fields = parseForm(target.substringAfter('?', "")) + parseForm(body)
        val (out, type) = synchronized(this) { answer(path, fields) }
        val head = "HTTP/1.1 200 OK\r\nContent-Type: $type\r\nContent-Length: ${out.size}\r\nConnection: close\r\n\r\n"
        client.getOutputStream().apply { write(head.toByteArray()); write(out); flush() }
    }

    private fun readLine(input: BufferedInputStream): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    private fun answer(path: String, fields: Map<String, String>): Pair<ByteArray, String> {
        val name = path.substringAfterLast('/')
        requests.add(name to fields)
        val image = images[path]
        if (image != null) return image to "image/png"
        val reply: Any? = try {
            handlers[name]?.invoke(fields) ?: fail("Unknown request $name")
        } catch (e: Exception) {
            fail("Error: ${e.message}")
        }
        return (if (reply is String) reply else gson.toJson(reply)).toByteArray() to "application/json; charset=utf-8"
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
