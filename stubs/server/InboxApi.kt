// Part of the stand-in for the app's remote API (see StubServer.kt): the approver's inbox (gate
// pass, leave, conveyance and attendance regularisation tasks) and connection referrals.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import java.text.SimpleDateFormat
import java.util.Date

fun StubServer.inboxTask(taskId: String?): JsonObject? = rows("inbox", "tasks").firstOrNull { it.str("taskId") == taskId }

private fun StubServer.requestType(code: String): JsonObject? =
    rows("inbox", "requestTypes").firstOrNull { it.str("REQUEST_CODE") == code }

/** A task goes to the inbox of the requester's reporting officer. */
private fun StubServer.approver(task: JsonObject): String = user(task.str("requester"))?.str("REPORTING_TO") ?: ""

/** Why [task] cannot be decided by [msisdn] on the screen [screen], or null when it can. */
private fun StubServer.undecidable(task: JsonObject?, code: String?, msisdn: String?, screen: String): String? = when {
    task == null || task.str("REQUEST_CODE") != code -> "Unknown request"
    requestType(code)?.str("screen") != screen -> "This request cannot be decided here"
    task.str("STATUS") != "P" -> "This request has already been decided"
    approver(task) != msisdn -> "You are not the approver of this request"
    else -> null
}

private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")

internal fun StubServer.inboxApi() {
    handlers["getInboxDetails"] = { p ->
        val pending = rows("inbox", "tasks").filter { it.str("STATUS") == "P" && approver(it) == p["msisdn"] }
            .sortedWith(compareBy({ it.str("REQUEST_CODE") }, { it.str("taskId") }))
        if (pending.isEmpty()) fail("No pending requests")
        else ok(pending.map { t ->
            val u = user(t.str("requester"))!!
            obj("DEPT" to u.str("DEPARTMENT"), "DESIG" to u.str("DESIG"), "EMP_CODE" to u.str("EMP_CODE"),
                "EMP_NAME" to u.str("FULL_NAME"), "JOB_DATE" to t.str("JOB_DATE"), "REQUEST_CODE" to t.str("REQUEST_CODE"),
                "REQUEST_TYPE" to requestType(t.str("REQUEST_CODE"))?.str("REQUEST_TYPE"), "taskId" to t.str("taskId"))
        })
    }
    handlers["getPulseTaskDetails"] = { p ->
        val t = inboxTask(p["taskId"])
        if (t == null || t.str("REQUEST_CODE") != p["REQUEST_CODE"]) fail("Unknown request") else ok(t.getAsJsonArray("details"))
    }
    handlers["gpLeaveApproval"] = { p ->
        val t = inboxTask(p["taskId"])
        val why = undecidable(t, p["REQUEST_CODE"], p["msisdn"], "approval")
        when {
            why != null -> fail(why)
            p["STATUS"] != "A" && p["STATUS"] != "R" -> fail("Please approve or reject the request")
            p["remarks"].isNullOrBlank() -> fail("Please enter remarks")
            else -> {
                t!!.addProperty("STATUS", p["STATUS"])
                t.addProperty("remarks", p["remarks"])
                t.addProperty("decidedBy", p["msisdn"])
                ok(msg = requestType(t.str("REQUEST_CODE"))!!.str("REQUEST_TYPE") +
                    (if (p["STATUS"] == "A") " approved" else " rejected"))
            }
        }
    }
    handlers["AttLeaveRegulariztion"] = { p ->
        val t = inboxTask(p["taskId"])
        val why = undecidable(t, p["REQUEST_CODE"], p["msidn"], "regularisation")
        val decisions = JsonParser.parseString(p["jsonStrParam"] ?: "[]").asJsonArray.map { it.asJsonObject }
        val ids = t?.getAsJsonArray("details")?.map { it.asJsonObject.str("p_value").substringAfterLast('|') }
        when {
            why != null -> fail(why)
            decisions.map { it.str("RAD_ID") }.sorted() != ids!!.sorted() -> fail("Every date of the request must be decided")
            decisions.any { it.str("Status") != "APP" && it.str("Status") != "REJC" } -> fail("Each date must be approved or rejected")
            decisions.any { it.str("Reason") != "PER" && it.str("Reason") != "OFF" } -> fail("Please select one reason")
            decisions.any { it.str("EmpCode") != user(t!!.str("requester"))!!.str("EMP_CODE") } -> fail("Employee code does not match the request")
            else -> {
                t!!.add("decisions", JsonArray().apply { decisions.forEach { add(it) } })
                t.addProperty("STATUS", "C")
                t.addProperty("decidedBy", p["msidn"])
                val approved = decisions.count { it.str("Status") == "APP" }
                ok(msg = "Regularisation updated: $approved approved, ${decisions.size - approved} rejected")
            }
        }
    }

    handlers["getCityLocality"] = { p ->
        if (userById(p["userId"]) == null) fail("Unknown user")
        else obj("ResponseCode" to "0", "ResponseMsg" to "Success", "conn_type" to table("referral", "conn_type"),
            "leadtype" to table("referral", "leadtype"), "zone" to table("referral", "zone"),
            "city" to table("referral", "city"), "locality" to table("referral", "locality"))
    }
    handlers["salesLeadReferal"] = { p ->
        val f = { k: String -> p[k]?.trim() ?: "" }
        when {
            userById(f("userId")) == null -> fail("Unknown user")
            rows("referral", "leadtype").none { f("leadtype") != "" && it.str("type_code") == f("leadtype") } -> fail("Please choose Referral Type.")
            rows("referral", "conn_type").none { f("conn_code") != "" && it.str("code") == f("conn_code") } -> fail("Please choose Connection Type.")
            f("name") == "" -> fail("Please Enter Name")
            !f("contact_no").matches(Regex("\\d{10}")) -> fail("Please Enter Valid Number")
            !f("email_id").matches(EMAIL) -> fail("Please Enter Valid Email Id")
            rows("referral", "city").none { it.str("code") == f("city") } -> fail("Please choose Zone and City")
            rows("referral", "locality").none { it.str("code") == f("locality") && it.str("city_code") == f("city") } -> fail("Please choose Locality.")
            f("address") == "" -> fail("Please Enter Address")
            f("remarks") == "" -> fail("Please Enter Remarks")
            else -> {
                val data = db.getValue("referral")
                val id = data.get("nextRequest").asInt
                data.addProperty("nextRequest", id + 1)
                table("referral", "referrals").add(obj("request_id" to id.toString(), "userId" to f("userId"),
                    "received_date" to SimpleDateFormat("dd-MM-yyyy").format(Date()), "STATUS" to "Open", "name" to f("name"),
                    "contact_no" to f("contact_no"), "email_id" to f("email_id"), "city" to f("city"), "locality" to f("locality"),
                    "conn_code" to f("conn_code"), "address" to f("address"), "remarks" to f("remarks"), "leadtype" to f("leadtype"),
                    "saf_number" to "", "closure_date" to "", "reason" to ""))
                ok(msg = "Referral $id submitted")
            }
        }
    }
    handlers["salesLeadReferalStatus"] = { p ->
        val mine = rows("referral", "referrals").filter { it.str("userId") == p["userId"] }.sortedByDescending { it.str("request_id").toInt() }
        if (mine.isEmpty()) fail("No referrals found")
        else ok(mine.map { r ->
            obj("request_id" to r.str("request_id"), "received_date" to r.str("received_date"), "STATUS" to r.str("STATUS"),
                "name" to r.str("name"), "conn_type" to rows("referral", "conn_type").first { it.str("code") == r.str("conn_code") }.str("name"),
                "saf_number" to r.str("saf_number"), "closure_date" to r.str("closure_date"), "reason" to r.str("reason"))
        })
    }
}
