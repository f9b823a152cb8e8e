// Part of the stand-in for the app's remote API (see StubServer.kt): material requests with their
// approvals, and conveyance claims (the claims API answers {ERROR_CODE, ERROR_DES} or data).
package stubserver

import com.google.gson.JsonParser
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

private fun result(code: String, msg: String) = obj("ERROR_CODE" to code, "ERROR_DES" to msg)

/** Money rounded to 2 decimals (18.4 km at 3.5 is 64.4, not 64.39999999999999). */
private fun money(x: Double) = (Math.round(x * 100) / 100.0).toString()

private fun monthName(month: String) = DateFormatSymbols().months[month.toInt() - 1]

internal fun StubServer.otherApi() {
    // Materials: a request goes to the submitter's reporting manager for approval.
    val noData = { fields: List<String> -> listOf(fields.associateWith { "" }) }
    handlers["getMatLov"] = {
        obj("ResponseCode" to "0", "ResponseMsg" to "Success",
            "Response" to rows("material", "types").map { it.deepCopy().apply { addProperty("RESP_CODE", "0") } },
            "Response1" to rows("material", "zones").map { it.deepCopy().apply { addProperty("RESP_CODE", "0") } })
    }
    handlers["saveMaterial"] = { p ->
        val u = userById(p["userId"])
        val type = rows("material", "types").firstOrNull { it.str("code") == p["matCode"] }
        val zone = { code: String? -> rows("material", "zones").firstOrNull { it.str("code") == code }?.str("description") }
        val approver = user(u?.str("REPORTING_TO"))
        if (u == null || type == null || zone(p["zoneFrom"]) == null || zone(p["zoneTo"]) == null) fail("Invalid material request")
        else if (approver == null) fail("No approver for this user")
        else {
            val data = db.getValue("material")
            val id = data.get("nextReq").asInt
            data.addProperty("nextReq", id + 1)
            table("material", "requests").add(obj("REQ_ID" to id.toString(), "userId" to u.str("USER_UID"), "approverId" to approver.str("USER_UID"),
                "MAT_TYPE" to type.str("description"), "MAT_DESC" to p["matDesc"], "ZONE_FROM" to zone(p["zoneFrom"]), "LOC_FROM" to p["locFrom"],
                "ZONE_TO" to zone(p["zoneTo"]), "LOC_TO" to p["locTo"], "REC_NAME" to p["recName"], "REC_CONTACT_NO" to p["recContactNo"],
                "REMARKS" to p["remarks"], "REQUEST_DATE" to SimpleDateFormat("dd/MM/yyyy").format(Date()), "STATUS" to "Pending",
                "APPROVAL_AT" to "", "APP_REMARKS" to ""))
            ok(msg = "Material request $id sent to ${approver.str("FULL_NAME")} for approval")
        }
    }
    handlers["getMatAppHistory"] = { p ->
        val requests = rows("material", "requests")
        val waiting = requests.filter { it.str("approverId") == p["userId"] && it.str("STATUS") == "Pending" }
            .map { r -> r.deepCopy().apply { addProperty("SUBMIT_BY", userById(r.str("userId"))?.str("FULL_NAME") ?: "") } }
        val mine = requests.filter { it.str("userId") == p["userId"] }
        obj("ResponseCode" to "0", "ResponseMsg" to "Success",
            "Response" to waiting.ifEmpty { noData(listOf("REQ_ID", "SUBMIT_BY", "MAT_TYPE", "REQUEST_DATE", "MAT_DESC")) },
            "Response1" to mine.ifEmpty { noData(listOf("REQ_ID", "STATUS", "MAT_TYPE", "REQUEST_DATE", "MAT_DESC")) })
    }
    handlers["updateMaterialReq"] = { p ->
        val r = rows("material", "requests").firstOrNull { it.str("REQ_ID") == p["reqId"] }
        if (r == null || r.str("approverId") != p["userId"]) fail("No such request awaiting your approval")
        else if (r.str("STATUS") != "Pending") fail("Request ${p["reqId"]} is already ${r.str("STATUS")}")
        else if (p["status"] != "A" && p["status"] != "R") fail("Choose approve or reject")
        else {
            r.addProperty("STATUS", if (p["status"] == "A") "Approved" else "Rejected")
            r.addProperty("APP_REMARKS", p["remarks"])
            r.addProperty("APPROVAL_AT", SimpleDateFormat("dd/MM/yyyy").format(Date()))
            ok(msg = "Request ${p["reqId"]} ${r.str("STATUS").lowercase()}")
        }
    }

    // Claims: one per employee and month; lines carry the trip, the server computes the amount.
    val claims = { rows("claim", "claims") }
    val lines = { id: String? -> rows("claim", "lines").filter { it.str("NPC_EC_ID") == id } }
    val nextId = { key: String -> db.getValue("claim").let { d -> d.get(key).asInt.also { d.addProperty(key, it + 1) }.toString() } }
    handlers["GETMst"] = { p ->
        val cal = Calendar.getInstance()
        val months = (0..2).map {
            val c = cal.clone() as Calendar
            c.add(Calendar.MONTH, -it)
            val m = (c.get(Calendar.MONTH) + 1).toString()
            mapOf("MONTH" to m, "DAYS" to c.getActualMaximum(Calendar.DAY_OF_MONTH).toString(), "YEAR" to c.get(Calendar.YEAR).toString(), "MONTH_NAME" to monthName(m))
        }
        obj("RATE" to db.getValue("claim").str("ratePerKm"),
            "MST_Props" to claims().filter { it.str("EMPCODE") == p["EMPCODE"] }.map { c ->
                obj("NPC_EC_ID" to c.str("NPC_EC_ID"), "CLAIM_NUMBER" to c.str("CLAIM_NUMBER"), "REQ_FOR" to c.str("REQ_FOR"), "STATUS" to c.str("STATUS"),
                    "GRAND_TOTAL" to money(lines(c.str("NPC_EC_ID")).sumOf { it.str("AMOUNT").toDouble() }),
                    "MONTH" to monthName(c.str("MONTH")) + " " + c.str("YEAR"))
            },
            "MMYYDD_Props" to months)
    }
    handlers["NEW_CLAIM_REQ"] = { p ->
        if (claims().any { it.str("EMPCODE") == p["EMPCODE"] && it.str("MONTH") == p["MONTH"] && it.str("YEAR") == p["YEAR"] })
            result("1", "A claim for ${monthName(p["MONTH"]!!)} ${p["YEAR"]} already exists")
        else {
            val id = nextId("nextClaim")
            table("claim", "claims").add(obj("NPC_EC_ID" to id, "EMPCODE" to p["EMPCODE"], "CLAIM_NUMBER" to "CL-$id", "REQ_FOR" to "Local Conveyance",
                "STATUS" to "Draft", "MONTH" to p["MONTH"], "YEAR" to p["YEAR"]))
            result("0", "Claim CL-$id created")
        }
    }
    handlers["CLAIM_DET_REQ"] = { p ->
        val det = JsonParser.parseString(p["detProps"]).asJsonObject
        val claim = claims().firstOrNull { it.str("NPC_EC_ID") == det.str("NPC_EC_ID") }
        val km = det.str("TOTAL_KM").toDoubleOrNull()
        val rate = det.str("RATE_PER_KM").toDoubleOrNull()
        if (claim == null) result("1", "Unknown claim")
        else if (claim.str("STATUS") != "Draft") result("1", "Claim ${claim.str("CLAIM_NUMBER")} is already submitted")
        else if (km == null || rate == null || km <= 0) result("1", "Invalid distance or rate")
        else {
            table("claim", "lines").add(det.deepCopy().apply {
                addProperty("NPC_EC_LC_DET_ID", nextId("nextLine"))
                addProperty("AMOUNT", money(km * rate))
            })
            result("0", "Claim details saved")
        }
    }
    handlers["GET_CLAIM_DET"] = { p -> lines(p["NPC_EC_ID"]) }
    handlers["CLAIM_REQ_DEL"] = { p ->
        val line = rows("claim", "lines").firstOrNull { it.str("NPC_EC_LC_DET_ID") == p["NPC_EC_LC_DET_ID"] }
        val claim = claims().firstOrNull { it.str("NPC_EC_ID") == line?.str("NPC_EC_ID") }
        if (line == null || claim == null) result("1", "Unknown claim detail")
        else if (claim.str("STATUS") != "Draft") result("1", "Claim ${claim.str("CLAIM_NUMBER")} is already submitted")
        else { table("claim", "lines").remove(line); result("0", "Claim detail deleted") }
    }
    handlers["CLAIM_FINAL_SUB_REQ"] = { p ->
        val claim = claims().firstOrNull { it.str("NPC_EC_ID") == p["NPC_EC_ID"] }
        if (claim == null) result("1", "Unknown claim")
        else if (claim.str("STATUS") != "Draft") result("1", "Claim ${claim.str("CLAIM_NUMBER")} is already submitted")
        else if (lines(p["NPC_EC_ID"]).isEmpty()) result("1", "Add at least one trip before submitting")
        else { claim.addProperty("STATUS", "Submitted"); result("0", "Claim ${claim.str("CLAIM_NUMBER")} submitted") }
    }
}
