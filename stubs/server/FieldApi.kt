// Part of the stand-in for the app's remote API (see StubServer.kt): the history and details of the
// visits kept by VisitApi, customer master updates, and the vehicle allowance claimed against a visit
// (cost centres, rates and claims in data/field.json).
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import kotlin.math.abs

private fun JsonObject.params(): List<JsonObject> = getAsJsonArray("params").map { it.asJsonObject }

/** The label of a form field code: the forms of this franchise code first, then the shared forms. */
private fun StubServer.fieldName(fcode: String, code: String): String {
    val own = db.keys.filter { it.startsWith("form_${fcode}_") }
    val shared = db.keys.filter { it.startsWith("form_") && !Regex("form_F\\d+_.*").matches(it) }
    return (own + shared).asSequence().flatMap { db.getValue(it).getAsJsonArray("rows").asSequence() }
        .map { it.asJsonObject }.firstOrNull { it.str("code") == code }?.str("name") ?: code
}

/** The value a visit holds for the field labelled [name]. */
fun StubServer.param(v: JsonObject, name: String): String =
    v.params().firstOrNull { fieldName(v.str("F_CODE"), it.str("pCode")) == name }?.str("pValue") ?: ""

/** The customer master's name, or the name typed on the form for a new customer. */
fun StubServer.customerName(v: JsonObject): String =
    customer(v.str("custID"))?.str("name")?.takeIf { it.isNotEmpty() } ?: param(v, "Customer Name")

/** The visit's own photo, when one with content was uploaded. */
private fun StubServer.visitPhoto(v: JsonObject): String? =
    v.getAsJsonObject("images").get("V")?.asString?.takeIf { images[it]?.isNotEmpty() == true }

private fun detail(code: String, name: String, value: String) = mapOf("p_code" to code, "p_name" to name, "p_value" to value)

internal fun StubServer.fieldApi() {
    handlers["getVisitHist"] = { p ->
        val name = p["p_name"].orEmpty().trim()
        val found = rows("visit", "visits").filter { name.isNotEmpty() && customerName(it).contains(name, true) }.reversed()
        if (found.isEmpty()) fail("No visits found for $name")
        else ok(found.map {
            mapOf("BATCH_ID" to it.str("batchId"), "NAME" to customerName(it),
                "USER_NAME" to (userById(it.str("userId"))?.str("USER_NAME") ?: ""),
                "VISIT_DATE" to visitDate(it), "VISIT_PURPOSE" to param(it, "Visit Purpose"))
        })
    }
    // The form's answers, then the customer (9003), the location (9001/9002: the visit's own, else the
    // customer master's) and the photo (9010: the visit's own, else the customer's picture).
    handlers["getVisitDetailsNew"] = { p ->
        val v = visit(p["batchID"])
        if (v == null) fail("Unknown batch ${p["batchID"]}")
        else {
            val c = customer(v.str("custID"))
            val place = if (v.str("latitude").isNotEmpty() && v.str("longitude").isNotEmpty()) v else c
            ok(v.params().map { detail(it.str("pCode"), fieldName(v.str("F_CODE"), it.str("pCode")), it.str("pValue")) } +
                detail("9003", "Customer ID", v.str("custID")) +
                detail("9001", "Latitude", place?.str("latitude") ?: "") +
                detail("9002", "Longitude", place?.str("longitude") ?: "") +
                detail("9010", "Image", visitPhoto(v) ?: c?.str("IMG_PATH") ?: ""))
        }
    }
    // Stores each pCode -> pValue on the customer master record; LOC "lat|lng" sets its location.
    handlers["updateCustMaster"] = { p ->
        val c = customer(p["custID"])
        val pairs = JsonParser.parseString(p["jsonStrParam"].orEmpty().ifEmpty { "[]" }).asJsonArray.map { it.asJsonObject }
        val loc = pairs.firstOrNull { it.str("pCode") == "LOC" }?.str("pValue")?.split("|")
        when {
            c == null -> fail("Unknown customer ${p["custID"]}")
            pairs.isEmpty() -> fail("Nothing to update")
            loc != null && (loc.size != 2 || loc.any { it.toDoubleOrNull() == null }) -> fail("Location not available")
            else -> {
                pairs.forEach {
                    if (it.str("pCode") == "LOC") {
                        c.addProperty("latitude", loc!![0]); c.addProperty("longitude", loc[1])
                    } else c.addProperty(it.str("pCode"), it.str("pValue"))
                }
                c.addProperty("UPDATED_BY", p["UpdatedBy"].orEmpty())
                ok(msg = "Customer details updated")
            }
        }
    }
    handlers["GETCOSTCENTER"] = { p ->
        val cc = rows("field", "costCentres").firstOrNull { it.str("DEPARTMENT") == user(p["msisdn"])?.str("DEPARTMENT") }
        if (cc == null) fail("No cost centre for ${p["msisdn"]}") else ok(listOf(mapOf("cost_center" to cc.str("cost_center"))))
    }
    // A conveyance claim for one of the user's visits: allocation over the user's cost centres must
    // total 100%, the distance stay within maxKm, and an own vehicle is paid at its fixed rate.
    handlers["saveCA"] = { p ->
        val field = db.getValue("field")
        val u = userById(p["userId"])
        val v = visit(p["batchId"])
        val centres = rows("field", "costCentres").firstOrNull { it.str("DEPARTMENT") == u?.str("DEPARTMENT") }
            ?.str("cost_center")?.split(",").orEmpty()
        val alloc = p["ALLOCATION"].orEmpty().split(",").filter { it.isNotBlank() }
            .map { it.substringBeforeLast("-") to it.substringAfterLast("-").removeSuffix("%").ifEmpty { "0" }.toIntOrNull() }
        val km = p["TOTAL_KM"]?.toDoubleOrNull()
        val mode = p["TRANS_MODE"].orEmpty()
        val rate = field.getAsJsonObject("ratesPerKm").get(mode)?.asDouble
        val amount = p["AMOUNT"]?.toDoubleOrNull()
        when {
            u == null -> fail("Unknown user ${p["userId"]}")
            v == null || v.str("userId") != p["userId"] -> fail("No visit ${p["batchId"]} of this user")
            rows("field", "allowances").any { it.str("batchId") == p["batchId"] } -> fail("Allowance already claimed for this visit")
            alloc.isEmpty() || alloc.any { it.first !in centres || it.second == null } || alloc.sumOf { it.second ?: 0 } != 100 ->
                fail("Allocation over ${centres.joinToString()} must total 100%")
            km == null || km <= 0 || km > field.get("maxKm").asDouble -> fail("Total distance must be 1 to ${field.get("maxKm").asInt} km")
            mode.isBlank() -> fail("Mode of transport required")
            rate != null && p["RATE"]?.toDoubleOrNull() != rate -> fail("$mode is paid $rate per km")
            amount == null || amount <= 0 || (rate != null && abs(amount - km * rate) > 0.01) -> fail("Amount does not match")
            else -> {
                table("field", "allowances").add(obj("batchId" to p["batchId"], "userId" to p["userId"], "TRANS_MODE" to mode,
                    "PLACE_FROM" to p["PLACE_FROM"], "PLACE_TO" to p["PLACE_TO"], "PURPOSE" to p["PURPOSE"], "TOTAL_KM" to p["TOTAL_KM"],
                    "RATE" to p["RATE"], "AMOUNT" to p["AMOUNT"], "VEHICLE_NO" to p["VEHICLE_NO"], "ALLOCATION" to p["ALLOCATION"],
                    "latitude" to p["latitude"], "longitude" to p["longitude"]))
                ok(msg = "Allowance saved")
            }
        }
    }
}
