// Part of the stand-in for the app's remote API (see StubServer.kt): the home screen's attendance
// summary, marking attendance against the office points, leave / tour / off days, the staff trees
// with their attendance and visits, and the attendance history. Data file home.json: offices,
// staff (with reportsTo, dept, zone, GIS flag, offices) and attendance records; the visits are
// VisitApi's (visit.json). Seeded attendance and visits carry "day" (days from the run's first
// day, 0 = today), turned into a ddMMyyyy "date".
package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

private fun fmt(pattern: String) = SimpleDateFormat(pattern)

/** What each value of saveNewAttendance records, and whether it covers a single day. */
private val leaveTypes = mapOf("LH" to ("L" to true), "LS" to ("L" to true), "LM" to ("L" to false),
    "ODS" to ("OD" to true), "ODM" to ("OD" to false), "OS" to ("O" to true), "OM" to ("O" to false))

fun StubServer.staff(msisdn: String?): JsonObject? = rows("home", "staff").firstOrNull { it.str("msisdn") == msisdn }

fun StubServer.attendance(msisdn: String?, date: String?): JsonObject? =
    rows("home", "attendance").firstOrNull { it.str("msisdn") == msisdn && it.str("date") == date }

/** [top] and everyone reporting to them, directly or not, top first. */
private fun StubServer.team(top: JsonObject): List<JsonObject> {
    val all = rows("home", "staff")
    val out = arrayListOf(top)
    var i = 0
    while (i < out.size) { val m = out[i++].str("msisdn"); out.addAll(all.filter { it.str("reportsTo") == m }) }
    return out
}

/** The row of [head]'s summary that [s] counts under: zone for FHEAD, for ZOH the name of the
 *  direct report [s] falls under (or the head's own), else the department. */
private fun StubServer.groupOf(head: JsonObject, s: JsonObject): String = when (head.str("desig")) {
    "FHEAD" -> s.str("zone")
    "ZOH" -> {
        var p = s
        while (p.str("msisdn") != head.str("msisdn") && p.str("reportsTo") != head.str("msisdn")) p = staff(p.str("reportsTo")) ?: break
        p.str("name")
    }
    else -> s.str("dept")
}

/** The managers of [s] within [group], top first, then [s]; a chain longer than [max] keeps its
 *  first max-1 and [s], so deeper staff are listed at the lowest level. */
private fun StubServer.chain(s: JsonObject, group: List<JsonObject>, max: Int): List<JsonObject> {
    val ids = group.map { it.str("msisdn") }.toSet()
    val up = ArrayList<JsonObject>()
    var p: JsonObject? = s
    while (p != null && up.none { it.str("msisdn") == p!!.str("msisdn") }) {
        if (p.str("msisdn") in ids) up.add(0, p)
        p = staff(p.str("reportsTo"))
    }
    return if (up.size <= max) up else up.take(max - 1) + s
}

private fun StubServer.status(s: JsonObject, date: String) = attendance(s.str("msisdn"), date)?.str("STATUS") ?: "A"

private fun StubServer.counts(name: String, group: List<JsonObject>, date: String): JsonObject {
    val st = group.map { status(it, date) }
    return obj("DEPT" to name, "T" to "${group.size}", "P" to "${st.count { it == "P" }}", "A" to "${st.count { it == "A" }}",
        "O" to "${st.count { it == "O" }}", "L" to "${st.count { it == "L" }}", "OD" to "${st.count { it == "OD" }}")
}

private fun StubServer.visits(group: List<JsonObject>, date: String?): List<JsonObject> {
    val ids = group.map { it.str("msisdn") }.toSet()
    return rows("visit", "visits").filter { it.str("msisdn") in ids && it.str("date") == date }
}

private fun StubServer.offices(s: JsonObject): List<JsonObject> {
    val codes = s.getAsJsonArray("offices").map { it.asString }
    return rows("home", "offices").filter { it.str("code") in codes }
}

/** Metres between two points (haversine). */
private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 2 * 6371000 * Math.asin(Math.sqrt(a))
}

/** The stored attendance rows of one person for a tree: STATUS, times and locations of [date]. */
private fun StubServer.attRow(s: JsonObject, date: String): Array<Pair<String, Any?>> {
    val r = attendance(s.str("msisdn"), date)
    return arrayOf("STATUS" to status(s, date), "INTIME" to r?.str("INTIME"), "OUTTIME" to r?.str("OUTTIME"),
        "IN_LOC" to r?.str("IN_LOC"), "OUT_LOC" to r?.str("OUT_LOC"))
}

/** Today's in and out time of [s] ("NA" when nothing is recorded for today). */
private fun StubServer.todayTimes(s: JsonObject): JsonObject {
    val r = attendance(s.str("msisdn"), fmt("ddMMyyyy").format(Date()))
    return obj("ResponseCode" to "0", "ResponseMsg" to "Success", "IN_TIME" to (r?.str("INTIME") ?: "NA"), "OUT_TIME" to r?.str("OUTTIME"))
}

internal fun StubServer.homeApi() {
    for (r in rows("home", "attendance") + rows("visit", "visits")) if (r.has("day")) {
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, r.remove("day").asInt) }
        r.addProperty("date", fmt("ddMMyyyy").format(c.time))
    }
    val summary: Handler = { p ->
        val u = staff(p["mobileNo"])
        val date = p["req_date"] ?: ""
        if (u == null) obj("ResponseCode" to "0", "ResponseMsg" to "User Not Exist", "RESP_STATUS" to "1", "RESP_GIS_FLAG" to "",
            "RESP_DISTANCE" to "", "RESP_INTIME" to "", "RESP_OUTTIME" to "", "RespAtt" to emptyList<Any>(),
            "RespVisit" to emptyList<Any>(), "RespZone" to emptyList<Any>())
        else {
            val own = attendance(u.str("msisdn"), date)
            val team = team(u)
            val att = team.groupBy { groupOf(u, it) }.map { (name, g) -> counts(name, g, date) } + counts("Total", team, date)
            val zones = team.map { it.str("zone") }.distinct().sorted().map { z ->
                obj("ZONE" to z, "VISIT_COUNT" to "${visits(team.filter { it.str("zone") == z }, date).size}", "RESP_CODE" to "0", "RESP_MSG" to "Success")
            }
            obj("ResponseCode" to "0", "ResponseMsg" to "Success", "RESP_STATUS" to status(u, date), "RESP_GIS_FLAG" to u.str("gis"),
                "RESP_DISTANCE" to db.getValue("home").get("distance").asString, "RESP_INTIME" to (own?.str("INTIME") ?: "NA"),
                "RESP_OUTTIME" to own?.str("OUTTIME"), "RespAtt" to att,
                "RespVisit" to offices(u).map { obj("LLAT" to it.str("LLAT"), "LLONG" to it.str("LLONG")) }, "RespZone" to zones)
        }
    }
    handlers["getlcoFrnHomeSumm"] = summary
    handlers["getHomeNew"] = summary

    handlers["saveAttendance"] = { p ->
        val u = staff(userById(p["user_id"])?.str("MOBILE_NO"))
        val lat = p["latitude"]?.toDoubleOrNull()
        val lng = p["longitude"]?.toDoubleOrNull()
        if (u == null) fail("User Not Exist")
        else if (lat == null || lng == null) fail("Location not received")
        else {
            val nearest = offices(u).map { metres(lat, lng, it.str("LLAT").toDouble(), it.str("LLONG").toDouble()) }.minOrNull()
            val r = attendance(u.str("msisdn"), p["startDay"])
            val now = fmt("HH:mm:ss").format(Date())
            if (u.str("gis") != "N" && nearest != null && nearest > db.getValue("home").get("distance").asString.toDouble())
                fail("You are ${nearest.toInt()} metres away from your office")
            else if (r != null && r.str("STATUS") != "P") fail("Already applied ${r.str("STATUS")} for this day")
            else {
                if (r == null) table("home", "attendance").add(obj("msisdn" to u.str("msisdn"), "date" to p["startDay"], "STATUS" to "P",
                    "type" to "P", "INTIME" to now, "OUTTIME" to "", "IN_LOC" to "$lat|$lng", "OUT_LOC" to "", "remarks" to p["remarks"]))
                else { r.addProperty("OUTTIME", now); r.addProperty("OUT_LOC", "$lat|$lng") }
                todayTimes(u)
            }
        }
    }

    handlers["saveNewAttendance"] = { p ->
        val u = staff(userById(p["user_id"])?.str("MOBILE_NO"))
        val type = leaveTypes[p["value"]]
        val f = fmt("ddMMyyyy").apply { isLenient = false }
        val start = runCatching { f.parse(p["startDay"]) }.getOrNull()
        val end = runCatching { f.parse(p["endDay"]) }.getOrNull()
        val days = ArrayList<String>()
        if (start != null && end != null) {
            val c = Calendar.getInstance().apply { time = start }
            while (!c.time.after(end)) { days.add(f.format(c.time)); c.add(Calendar.DAY_OF_MONTH, 1) }
        }
        val marked = days.firstOrNull { attendance(u?.str("msisdn"), it)?.str("STATUS") == "P" }
        if (u == null) fail("User Not Exist")
        else if (type == null) fail("Unknown type ${p["value"]}")
        else if (p["remarks"].isNullOrEmpty()) fail("Please enter Remarks")
        else if (days.isEmpty()) fail("The end day is before the start day")
        else if (type.second && days.size != 1) fail("${p["value"]} is for a single day")
        else if (marked != null) fail("Attendance already marked on $marked")
        else {
            for (d in days) {
                attendance(u.str("msisdn"), d)?.let { table("home", "attendance").remove(it) }
                table("home", "attendance").add(obj("msisdn" to u.str("msisdn"), "date" to d, "STATUS" to type.first, "type" to p["value"],
                    "INTIME" to "", "OUTTIME" to "", "IN_LOC" to "${p["latitude"]}|${p["longitude"]}", "OUT_LOC" to "", "remarks" to p["remarks"]))
            }
            todayTimes(u)
        }
    }

    handlers["homeAttTreeDetails"] = { p ->
        val u = staff(p["msisdn"])
        val today = fmt("ddMMyyyy").format(Date())
        if (u == null) fail("User Not Exist")
        else {
            val group = team(u).filter { groupOf(u, it) == p["dept"] }
            ok(group.map { s ->
                val c = chain(s, group, 2)
                val lv = (0..1).flatMap { i ->
                    val m = c.getOrNull(i)
                    listOf("L${i}_NAME" to m?.str("name"), "L${i}_MOBILE_NO" to m?.str("msisdn"), "L${i}_EMP_CODE" to m?.str("empCode"), "L${i}_DEPT" to m?.str("dept"))
                }
                obj("ZONE" to s.str("zone"), *lv.toTypedArray(), *attRow(s, today))
            })
        }
    }

    handlers["homeNewAttDetails"] = { p ->
        val u = staff(p["msisdn"])
        val today = fmt("ddMMyyyy").format(Date())
        if (u == null) fail("User Not Exist")
        else {
            val group = team(u).filter { groupOf(u, it) == p["zone"] }
            ok(group.map { s ->
                val c = chain(s, group, 5)
                val lv = (0..4).flatMap { i ->
                    val m = c.getOrNull(i)
                    listOf("L${i}_USERNAME" to m?.str("name"), "L${i}_MOBILE_NO" to m?.str("msisdn"), "L${i}_EMPCODE" to m?.str("empCode"), "L${i}_DESIG" to m?.str("desig"))
                }
                obj("zone" to s.str("zone"), *lv.toTypedArray(), *attRow(s, today))
            })
        }
    }

    handlers["getHomeNewVisitDetails"] = { p ->
        val u = staff(p["msisdn"])
        if (u == null) fail("User Not Exist")
        else {
            val group = team(u).filter { it.str("zone") == p["zone"] }
            ok(visits(group, p["date"]).map { v ->
                val c = chain(staff(v.str("msisdn"))!!, group, 6)
                val lv = (0..5).flatMap { i -> listOf("L${i}_USERNAME" to c.getOrNull(i)?.str("name"), "L${i}_MOBILE_NO" to c.getOrNull(i)?.str("msisdn")) }
                obj(*lv.toTypedArray(), "VISIT_DATE" to visitDate(v), "batchId" to v.str("batchId"),
                    "VISIT_PURPOSE" to param(v, "Visit Purpose"), "latitude" to v.str("latitude"), "longitude" to v.str("longitude"))
            })
        }
    }

    handlers["getEmpList"] = { p ->
        val u = staff(userById(p["userId"])?.str("MOBILE_NO"))
        if (u == null) ok(listOf(obj("RESP_CODE" to "1", "RESP_MSG" to "No employees found", "USER_NAME" to "", "FULL_NAME" to "", "USER_CONTACT_NO" to "", "EMP_CODE" to "")))
        else ok(team(u).map {
            obj("RESP_CODE" to "0", "RESP_MSG" to "Success", "USER_NAME" to it.str("userName"), "FULL_NAME" to it.str("name"),
                "USER_CONTACT_NO" to it.str("msisdn"), "EMP_CODE" to it.str("empCode"))
        })
    }

    handlers["getAttendanceHistory"] = { p ->
        if (staff(p["msisdn"]) == null) fail("User Not Exist")
        else ok(rows("home", "attendance").filter { it.str("msisdn") == p["msisdn"] && it.str("date").drop(2) == p["date"] }
            .sortedBy { it.str("date").take(2) }
            .map { obj("INTIME" to it.str("INTIME"), "ATT_DATE" to fmt("dd/MM/yyyy").format(fmt("ddMMyyyy").parse(it.str("date"))),
                "OUTTIME" to it.str("OUTTIME"), "STATUS" to it.str("STATUS")) })
    }
}
