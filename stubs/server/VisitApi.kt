// Part of the stand-in for the app's remote API (see StubServer.kt): the visit forms, locations,
// customers, visits (seeded and submitted, dated ddMMyyyy; the home screen counts them too) and
// their photos.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

/** The form rows of a module: data file form_<F_CODE>_<module>.json, else form_<module>.json. */
fun StubServer.form(module: String?, fcode: String?): JsonArray? =
    (db["form_${fcode}_$module"] ?: db["form_$module"])?.getAsJsonArray("rows")

fun StubServer.visit(batchId: String?): JsonObject? = rows("visit", "visits").firstOrNull { it.str("batchId") == batchId }

fun StubServer.customer(custID: String?): JsonObject? =
    rows("visit", "customers").firstOrNull { custID != null && custID.isNotEmpty() && it.str("custID") == custID }

/** A visit's ddMMyyyy date as the screens show it, dd/MM/yyyy. */
fun visitDate(v: JsonObject): String = SimpleDateFormat("dd/MM/yyyy").format(SimpleDateFormat("ddMMyyyy").parse(v.str("date")))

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
        val v = obj("batchId" to batchId, "custID" to p["custID"], "userId" to p["userId"],
            "F_CODE" to p["F_CODE"], "msisdn" to u?.str("MOBILE_NO"), "params" to JsonParser.parseString(p["jsonStrParam"] ?: "[]"),
            "latitude" to p["latitude"], "longitude" to p["longitude"], "images" to JsonObject(),
            "date" to SimpleDateFormat("ddMMyyyy").format(Date()))
        table("visit", "visits").add(v)
        // A new customer (an id the master does not hold) is recorded, so its picture and place can be updated.
        if (!p["custID"].isNullOrEmpty() && customer(p["custID"]) == null) table("visit", "customers").add(obj("custID" to p["custID"],
            "name" to customerName(v), "latitude" to p["latitude"], "longitude" to p["longitude"], "IMG_PATH" to ""))
        ok(listOf(mapOf("batchId" to batchId)))
    }
    // A visit photo goes with its batch; a picture (P) becomes the customer master's IMG_PATH.
    handlers["updateVisitImage"] = { p ->
        val picture = p["Identifier"] == "P"
        val v = if (picture) customer(p["custID"]) else visit(p["BatchID"])
        if (v == null) fail(if (picture) "Unknown customer ${p["custID"]}" else "Unknown batch ${p["BatchID"]}")
        else {
            val path = if (picture) "/customerImages/${p["custID"]}.png" else "/visitImages/${p["BatchID"]}_${p["Identifier"]}.png"
            images[path] = Base64.getMimeDecoder().decode(p["base64String"] ?: "")
            if (picture) v.addProperty("IMG_PATH", path) else v.getAsJsonObject("images").addProperty(p["Identifier"] ?: "V", path)
            ok(msg = "Image uploaded")
        }
    }
}
