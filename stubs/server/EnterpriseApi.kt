// Part of the stand-in for the app's remote API (see StubServer.kt): journey plans (the users each
// user may plan for, plans with their customers, approval), enterprise accounts with their fault,
// request, bill and payment histories, request categories and sales leads.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

private val DAY = "ddMMyyyy"

/** Users [userId] may plan for: its "targets" entry (itself when it has none). */
private fun StubServer.targets(userId: String?): List<JsonObject> {
    val ids = db.getValue("enterprise").getAsJsonObject("targets").getAsJsonArray(userId ?: "")?.map { it.asString } ?: listOf(userId)
    return ids.mapNotNull { userById(it) }
}

private fun StubServer.nextId(name: String): String {
    val data = db.getValue("enterprise")
    val id = data.get(name).asInt
    data.addProperty(name, id + 1)
    return id.toString()
}

private fun parseDay(text: String?): Date? =
    try { SimpleDateFormat(DAY).apply { isLenient = false }.parse(text ?: "") } catch (e: Exception) { null }

/** Seed plans give their day relative to the server's start (dayOffset); stored plans carry PLAN_DATE (ddMMyyyy). */
private fun StubServer.datePlans() = rows("enterprise", "plans").filter { it.has("dayOffset") }.forEach {
    val c = Calendar.getInstance().apply { add(Calendar.DATE, it.remove("dayOffset").asInt) }
    it.addProperty("PLAN_DATE", SimpleDateFormat(DAY).format(c.time))
}

/** An account by SNG number among [msisdn]'s own accounts, or (OTH) by its DN or SNG among all. */
private fun StubServer.account(msisdn: String?, pName: String?, pValue: String?): JsonObject? {
    val all = rows("enterprise", "accounts")
    return if (pName == "SNG") all.firstOrNull { it.str("SNG") == pValue && it.getAsJsonArray("owners").any { o -> o.asString == msisdn } }
    else all.firstOrNull { pValue != "" && (it.str("DN") == pValue || it.str("SNG") == pValue) }
}

private fun money(s: String) = s.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO

/** History rows with the account number added; a history with no rows is one row of "" (the screens test row 0). */
private fun history(a: JsonObject, name: String, fields: List<String>, fill: (JsonObject) -> Unit = {}): JsonArray {
    val out = JsonArray()
    a.getAsJsonArray(name).forEach { r ->
        val row = r.asJsonObject.deepCopy()
        row.addProperty("ACCOUNT_NUMBER", a.str("SNG"))
        row.addProperty("RESP_CODE", "0")
        row.addProperty("RESP_MSG", "")
        fill(row)
        out.add(row)
    }
    if (out.size() == 0) out.add(JsonObject().apply { (fields + listOf("ACCOUNT_NUMBER", "RESP_CODE", "RESP_MSG")).forEach { addProperty(it, "") } })
    return out
}

internal fun StubServer.enterpriseApi() {
    datePlans()

    handlers["getUserList"] = { p ->
        if (userById(p["userId"]) == null) fail("Unknown user")
        else ok(targets(p["userId"]).map { mapOf("userId" to it.str("USER_UID"), "USER_NAME" to it.str("USER_NAME"), "msisdn" to it.str("MOBILE_NO")) })
    }

    handlers["createJPdetails"] = { p ->
        val custIds = (p["custID"] ?: "").split("|").filter { it.isNotEmpty() }
        val customers = rows("visit", "customers")
        when {
            userById(p["userId"]) == null -> fail("Unknown user")
            targets(p["userId"]).none { it.str("USER_UID") == p["targetUserId"] } -> fail("You cannot plan for this user")
            parseDay(p["created_date"]) == null -> fail("Invalid plan date")
            p["PURPOSE"].isNullOrBlank() -> fail("Purpose is required")
            custIds.isEmpty() || custIds.any { id -> customers.none { it.str("custID") == id } } -> fail("Unknown customer")
            else -> {
                val id = nextId("nextPlan")
                val details = JsonArray()
                custIds.forEach { details.add(obj("JP_DETAILS_ID" to nextId("nextPlanDetail"), "custID" to it, "VISIT_STATUS" to "I", "VISITOR_LAT" to "", "VISITOR_LONG" to "")) }
                table("enterprise", "plans").add(obj("JP_MST_ID" to id, "JP_USER" to p["userId"], "J_USER" to p["targetUserId"],
                    "PLAN_DATE" to p["created_date"], "PLAN_STATUS" to "I", "JP_PURPOSE" to p["PURPOSE"], "REMARKS" to "", "UPDATED_BY" to "", "details" to details))
                ok(msg = "Journey plan $id created for ${custIds.size} customer(s)")
            }
        }
    }

    // One row per planned customer, for the plans on that day of the users the caller may plan for.
    // RCD_TYPE is MASTER where the caller manages the plan's user (may approve it), else SELF.
    handlers["getJPplanDetailsNew"] = { p ->
        val mine = targets(p["userId"]).map { it.str("USER_UID") }
        val customers = rows("visit", "customers")
        val out = rows("enterprise", "plans").filter { it.str("PLAN_DATE") == p["ddmmyyyy"] && it.str("J_USER") in mine }.flatMap { plan ->
            val target = userById(plan.str("J_USER"))
            plan.getAsJsonArray("details").map { it.asJsonObject }.map { d ->
                val c = customers.firstOrNull { it.str("custID") == d.str("custID") } ?: JsonObject()
                mapOf("CUSTOMER_LAT" to c.str("latitude"), "CUSTOMER_LONG" to c.str("longitude"), "CUST_FUNCTION" to c.str("ACCOUNT_CATEGORY"),
                    "CUS_NAME" to c.str("name"), "JP_DETAILS_ID" to d.str("JP_DETAILS_ID"), "JP_MST_ID" to plan.str("JP_MST_ID"),
                    "JP_PURPOSE" to plan.str("JP_PURPOSE"), "JP_USER" to (userById(plan.str("JP_USER"))?.str("USER_NAME") ?: ""),
                    "J_USER" to (target?.str("USER_NAME") ?: ""),
                    "PLAN_DATE" to SimpleDateFormat("ddMMyy").format(parseDay(plan.str("PLAN_DATE"))!!),
                    "PLAN_STATUS" to plan.str("PLAN_STATUS"),
                    "RCD_TYPE" to (if (plan.str("J_USER") != p["userId"]) "MASTER" else "SELF"),
                    "VISITOR_LAT" to d.str("VISITOR_LAT"), "VISITOR_LONG" to d.str("VISITOR_LONG"), "VISIT_STATUS" to d.str("VISIT_STATUS"),
                    "custID" to d.str("custID"), "msisdn" to c.str("msisdn"))
            }
        }
        if (out.isEmpty()) fail("No journey plan for this date") else ok(out)
    }

    handlers["validateJP"] = { p ->
        val plan = rows("enterprise", "plans").firstOrNull { it.str("JP_MST_ID") == p["jpId"] }
        when {
            plan == null -> fail("Unknown journey plan")
            p["STATUS"] != "A" && p["STATUS"] != "R" -> fail("Status must be A or R")
            plan.str("J_USER") == p["UpdatedBy"] || targets(p["UpdatedBy"]).none { it.str("USER_UID") == plan.str("J_USER") } ->
                fail("You cannot approve this plan")
            else -> {
                plan.addProperty("PLAN_STATUS", p["STATUS"])
                plan.addProperty("REMARKS", p["remarks"] ?: "")
                plan.addProperty("UPDATED_BY", p["UpdatedBy"])
                ok(msg = "Journey plan ${plan.str("JP_MST_ID")} " + (if (p["STATUS"] == "A") "approved" else "rejected"))
            }
        }
    }

    handlers["getCustF001Details"] = { p ->
        ok(rows("enterprise", "accounts").filter { a -> a.getAsJsonArray("owners").any { it.asString == p["msisdn"] } }
            .map { mapOf("city" to it.str("city"), "name" to it.str("name"), "remarks" to it.str("SNG")) })
    }

    handlers["homeSummEntF001"] = { p ->
        val a = account(p["msisdn"], p["p_name"], p["p_value"])
        if (a == null) fail("No enterprise customer found for ${p["p_value"]}")
        else {
            val bills = a.getAsJsonArray("bills").map { it.asJsonObject }
            val billed = bills.fold(java.math.BigDecimal.ZERO) { s, b -> s + money(b.str("BILLED_AMOUNT")) + money(b.str("ADJUSTMENTS")) }
            val paid = a.getAsJsonArray("payments").fold(java.math.BigDecimal.ZERO) { s, x -> s + money(x.asJsonObject.str("AMOUNT")) }
            val details = JsonObject()
            listOf("name", "CON_TYPE", "STATE", "city", "DN", "STATUS", "ACTIVATION_DATE", "TECHNOLOGY", "CONTACT_NAME",
                "CONTACT_PHONENO", "EMAIL_ID", "BANDWITH", "SAL_MEDIA", "BILL_CYCLE").forEach { details.addProperty(it, a.str(it)) }
            details.addProperty("OUTSTANDING", (billed - paid).setScale(2).toPlainString())
            ok(listOf(details)).apply {
                add("FaultHistory", history(a, "faults", listOf("COMPLAINT", "TICKET_NO", "OPEN_DATE", "CLOSE_DATE", "STATUS")))
                add("CustComplaint", history(a, "requests", listOf("ASSIGNED_DEP", "ASSIGNED_USER", "CALLTYPE", "CATEGORY", "CLOSURE_REMARKS",
                    "COMPALINT_ID", "COMPLAINT_DATE", "LOGGED_BY", "NOTES", "REMINDERS", "RESOLUTION_DATE", "RESOLVED_BY", "SPLIT", "STATUS")))
                add("BillHistory", history(a, "bills", listOf("ADJUSTMENTS", "AMOUNT_DUE", "BILLED_AMOUNT", "DUEDATE", "FROMDATE",
                    "INVOICE_NUMBER", "PAYMENTS", "PREVIOUS_BALANCE", "TODATE")) { b ->
                    b.addProperty("AMOUNT_DUE", (money(b.str("PREVIOUS_BALANCE")) - money(b.str("PAYMENTS")) + money(b.str("BILLED_AMOUNT"))
                        + money(b.str("ADJUSTMENTS"))).setScale(2).toPlainString())
                })
                add("PaymentHistory", history(a, "payments", listOf("AMOUNT", "BANK", "CHEQUE_NO", "DOC_NO", "PAYMENT_DATE", "PAYMENT_MODE",
                    "RECEIPT_NO", "REMARK")))
            }
        }
    }

    // Q: the request categories; S: logs a request (CustComplaint row) on the account, assigned to the category's department.
    handlers["getFleetDetails"] = { p ->
        val categories = rows("enterprise", "fleetCategories")
        if (p["flag"] == "Q") ok(categories.map { mapOf("CATEGORY_ID" to it.str("CATEGORY_ID"), "CATEGORY_DESCRIPTION" to it.str("CATEGORY_DESCRIPTION"), "REQ_TYPE" to it.str("REQ_TYPE")) })
        else {
            val a = account(p["msisdn"], p["p_name"], p["p_value"])
            val cat = categories.firstOrNull { it.str("CATEGORY_ID") == p["catID"] }
            when {
                p["flag"] != "S" -> fail("Unknown flag ${p["flag"]}")
                a == null -> fail("No enterprise customer found for ${p["p_value"]}")
                cat == null -> fail("Unknown category")
                p["remarks"].isNullOrBlank() -> fail("Remarks are required")
                else -> {
                    val id = nextId("nextRequest")
                    a.getAsJsonArray("requests").add(obj("COMPALINT_ID" to id, "CALLTYPE" to cat.str("REQ_TYPE"), "CATEGORY" to cat.str("CATEGORY_DESCRIPTION"),
                        "COMPLAINT_DATE" to SimpleDateFormat("dd/MM/yyyy").format(Date()), "LOGGED_BY" to (user(p["msisdn"])?.str("USER_NAME") ?: ""),
                        "NOTES" to p["remarks"], "ASSIGNED_DEP" to cat.str("DEPARTMENT"), "ASSIGNED_USER" to "", "STATUS" to "Open",
                        "RESOLUTION_DATE" to "", "RESOLVED_BY" to "", "CLOSURE_REMARKS" to "", "REMINDERS" to "0", "SPLIT" to "N"))
                    ok(msg = "Request $id logged")
                }
            }
        }
    }

    handlers["saleLeadF001"] = { p ->
        val email = p["email_id"] ?: ""
        when {
            listOf("SNG_NO", "NAME", "contact_no", "city").any { p[it].isNullOrBlank() } -> fail("Name, SNG number, contact and city are required")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> fail("Invalid email id")
            (p["NUMBER_CONN"]?.toIntOrNull() ?: 0) <= 0 -> fail("Number of connections must be a positive number")
            p["conn_type"].isNullOrBlank() || p["conn_type"] == "0" -> fail("Choose a connection type")
            else -> {
                val id = "L" + nextId("nextLead")
                table("enterprise", "leads").add(obj("LEAD_ID" to id, "SNG_NO" to p["SNG_NO"], "NAME" to p["NAME"], "contact_no" to p["contact_no"],
                    "email_id" to email, "city" to p["city"], "locality" to p["locality"], "conn_type" to p["conn_type"],
                    "NUMBER_CONN" to p["NUMBER_CONN"], "remarks" to p["remarks"], "STATUS" to "Open"))
                ok(msg = "Sales lead $id saved")
            }
        }
    }
}
