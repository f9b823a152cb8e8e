// Part of the stand-in for the app's remote API (see StubServer.kt): the visit forms, locations,
// customers, submitted visits and their photos.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import java.util.Base64

/** The form rows of a module: data file form_<F_CODE>_<module>.json, else form_<module>.json. */
fun StubServer.form(module: String?, fcode: String?): JsonArray? =
    (db["form_${fcode}_$module"] ?: db["form_$module"])?.getAsJsonArray("rows")

fun StubServer.visit(batchId: String?): JsonObject? = rows("visit", "visits").firstOrNull { it.str("batchId") == batchId }

internal fun StubServer.visitApi() {
    handlers["getParamList"] = { p ->
        val form = form(p["module"], user(p["msisdn"])?.str("LINK_TYPE"))
        if (form == null) fail("No form for ${p["module"]}") else ok(form)
    }
    handlers["getZoneCityDetails"] = { ok(table("visit", "locations")) }
    handlers["getCustomerMaster"] = { p -> ok(rows("visit", "customers").filter { it.str("city") == p["value"] }) }
    handlers["getCust002Details"] = { p -> ok(rows("visit", "f002customers").filter { it.str("city") == p["value"] }) }
    handlers["updateVisitDetailsNew"] = { p ->
        val data = db.getValue("visit")
        val batchId = data.get("nextBatch").asInt.toString()
        data.addProperty("nextBatch", batchId.toInt() + 1)
        val u = userById(p["userId"])
        table("visit", "visits").add(obj("batchId" to batchId, "custID" to p["custID"], "userId" to p["userId"],
            "F_CODE" to p["F_CODE"], "msisdn" to u?.str("MOBILE_NO"), "params" to JsonParser.parseString(p["jsonStrParam"] ?: "[]"),
            "latitude" to p["latitude"], "longitude" to p["longitude"], "images" to JsonObject(),
            "date" to java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(java.util.Date())))
        ok(listOf(mapOf("batchId" to batchId)))
    }
    // A visit photo goes with its batch; a picture (P) becomes the customer master's IMG_PATH.
    handlers["updateVisitImage"] = { p ->
        val picture = p["Identifier"] == "P"
        val v = if (picture) rows("visit", "customers").firstOrNull { it.str("custID") == p["custID"] } else visit(p["BatchID"])
        if (v == null) fail(if (picture) "Unknown customer ${p["custID"]}" else "Unknown batch ${p["BatchID"]}")
        else {
            val path = if (picture) "/customerImages/${p["custID"]}.png" else "/visitImages/${p["BatchID"]}_${p["Identifier"]}.png"
            images[path] = Base64.getMimeDecoder().decode(p["base64String"] ?: "")
            if (picture) v.addProperty("IMG_PATH", path) else v.getAsJsonObject("images").addProperty(p["Identifier"] ?: "V", path)
            ok(msg = "Image uploaded")
        }
    }
}
