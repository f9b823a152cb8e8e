// Part of the stand-in for the app's remote API (see StubServer.kt): the F007 (tower projects)
// customer master. F007 users' customers are tower sites from data file f006.json, whose msisdn
// carries the site details as "labels,values" (each side pipe-separated); other users keep the
// shared customer master of VisitApi.
package stubserver

import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str

internal fun StubServer.f006Api() {
    val shared = handlers.getValue("getCustomerMaster")
    handlers["getCustomerMaster"] = { p ->
        if (user(p["msisdn"])?.str("LINK_TYPE") == "F007") ok(rows("f006", "customers").filter { it.str("city") == p["value"] })
        else shared(p)
    }
}
