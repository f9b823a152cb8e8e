/*
 * Robolectric tests of the referral form opened from the home drawer: a full submission, its
 * history screen, the order of the validation toasts, the failure paths, and a locality list that
 * follows the chosen city. JUnit builds a new instance for each test, so the server field gives
 * every test its own freshly seeded server, and tables added to in one test stay local to it.
 * form() must run first in each test, because it signs in, starts HomeActivity into the home field
 * and waits for the city and locality lists before it returns the form fragment.
 */
package com.alvalix.franchise

import android.app.ProgressDialog
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.TestSupport.next
import com.alvalix.franchise.TestSupport.signIn
import com.alvalix.franchise.TestSupport.start
import com.alvalix.franchise.TestSupport.startServer
import com.alvalix.franchise.TestSupport.waitFor
import com.alvalix.franchise.TestSupport.waitForRequest
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.f008activity.ReferHistoryActivity
import com.alvalix.franchise.f008fragment.EmployeeReferralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.obj
import stubserver.StubServer.Companion.str

@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    private val server: StubServer = startServer()
    private lateinit var home: HomeActivity

    /** Ravi (user 101) opens "Refer a Connection" from the drawer; returns the form. */
    private fun form(): EmployeeReferralActivity {
        signIn(server, "9000000001")
        // Kept in a field because later checks read the activities this HomeActivity starts.
        home = start(HomeActivity::class.java).get()
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_Empl_Ref))
        waitForRequest(server, "getCityLocality")
        return home.supportFragmentManager.findFragmentById(R.id.homeframeF008) as EmployeeReferralActivity
    }

    /**
     * Each pick idles for a second so the spinner's listener runs before the next step; this
     * matters where one spinner's choice changes another spinner's items, as in the locality test.
     */
    private fun EmployeeReferralActivity.pick(id: Int, position: Int) {
        view!!.findViewById<Spinner>(id).setSelection(position)
        waitFor(1) { false }
    }

    /**
     * The fields are nullable properties of the fragment; the !! fails the test if one is not
     * bound.
     */
    private fun type(field: EditText?, text: String) = field!!.setText(text)

    private fun EmployeeReferralActivity.fillIn() {
        pick(R.id.referral_type, 1); pick(R.id.connection_type, 2)
        type(name, "Asha Pillai"); type(number, "9876543210"); type(email, "asha@example.com")
        pick(R.id.zone, 2); pick(R.id.city, 1); pick(R.id.locality, 1)
        type(address, "12 ITPL Road"); type(remarks, "Office of 40")
    }

    private fun EmployeeReferralActivity.submit() = view!!.findViewById<View>(R.id.submit_btn).performClick()

    @Test
    fun referringAConnectionKeepsItOpen() {
        val f = form()
        f.fillIn()
        f.submit()
        waitForRequest(server, "salesLeadReferal")
        val r = server.rows("referral", "referrals").last()
        // The row is read back in a fixed field order: the positions picked in fillIn must arrive
        // as the codes shown, and a new referral starts with STATUS Open.
        assertEquals("7003 101 Open Asha Pillai LL EMP C04 L05",
            listOf("request_id", "userId", "STATUS", "name", "conn_code", "leadtype", "city", "locality").joinToString(" ") { r.str(it) })
        // After saving, the form must have asked to start HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyOpensFromTheReferralScreen() {
        form().view!!.findViewById<View>(R.id.ley_history).performClick()
        val history = next(home, ReferHistoryActivity::class.java)
        waitForRequest(server, "salesLeadReferalStatus")
        val list = history.findViewById<ListView>(R.id.listView)
        // Calling getView with no recycled view builds the first row directly, so no layout pass
        // is needed.
        val row = list.adapter.getView(0, null, list)
        assertEquals(2, list.adapter.count)
        assertEquals("7002 Open Voice", listOf(R.id.requestId, R.id.status, R.id.connectionType).joinToString(" ") { row.findViewById<TextView>(it).text })
    }

    @Test
    fun fieldsAreCheckedInOrder() {
        val f = form()
        // Each message must be the toast of a submit made before its mend runs, so every mend
        // clears exactly one check. The 11-digit number fails validity and the 10-digit one
        // passes. The email step also sets zone to 1 and back to 0, which leaves zone unchosen for
        // the next check.
        listOf<Pair<String, () -> Unit>>(
            "Please choose Referral Type." to { f.pick(R.id.referral_type, 2) },
            "Please choose Connection Type." to { f.pick(R.id.connection_type, 1) },
            "Please Enter Name" to { type(f.name, "Gopal") },
            "Please Enter Phone Number" to { type(f.number, "98765432101") },
            "Please Enter Valid Number" to { type(f.number, "9876543210") },
            "Please Enter Email Id" to { type(f.email, "gopal@") },
            "Please Enter Valid  Email Id" to { type(f.email, "gopal@example.in"); f.pick(R.id.zone, 1); f.pick(R.id.zone, 0) },
            "Please choose Zone and City" to { f.pick(R.id.zone, 1); f.pick(R.id.city, 1) },
            "Please choose Locality." to { f.pick(R.id.city, 0) },
            "Please Enter Address" to { type(f.address, "3 Ring Road") },
            "Please Enter Remarks" to { type(f.remarks, "Evenings") }
        ).forEach { (message, mend) ->
            f.submit()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            mend()
        }
        // None of the failed submits may have reached the server.
        assertEquals(0, server.requests.count { it.first == "salesLeadReferal" })
        f.submit()
        waitForRequest(server, "salesLeadReferal")
        // The final row carries C01 and L01 after city is set back to position 0; locality is not
        // picked again after that.
        assertEquals("C01 L01", server.rows("referral", "referrals").last().let { it.str("city") + " " + it.str("locality") })
    }

    /**
     * True while any progress dialog shown so far is still on screen.
     */
    private fun waiting() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }

    @Test
    fun refusedListsAndALostConnectionCloseTheWaitDialog() {
        // The seeded handler is saved so it can be restored for the second half of the test.
        val lists = server.handlers.getValue("getCityLocality")
        server.handlers["getCityLocality"] = { StubServer.fail("No lists for this user") }
        form()
        // The server's failure text must reach the user as a toast, with no wait dialog left open.
        assertEquals("No lists for this user", ShadowToast.getTextOfLatestToast())
        assertFalse(waiting())
        server.handlers["getCityLocality"] = lists
        // This is a second sign-in and HomeActivity for the same user. The stopped server then
        // makes the submit fail, and the wait dialog must still close.
        val f = form()
        f.fillIn()
        server.stop()
        f.submit()
        assertTrue(waitFor { !waiting() })
    }

    @Test
    fun localitiesAreThoseOfThePickedCityAlone() {
        // A city and a locality are added for this test only; the new locality must not appear
        // under the city picked by default.
        server.table("referral", "city").add(obj("zone" to "North", "code" to "C0", "name" to "Noida"))
        server.table("referral", "locality").add(obj("code" to "L06", "name" to "Sector 18", "city_code" to "C0"))
        val f = form()
        f.pick(R.id.zone, 1) // North: Delhi (C01) comes first
        val l = f.view!!.findViewById<Spinner>(R.id.locality)
        // Reads each spinner item's name view; only the two localities of the first-picked city
        // may appear.
        assertEquals(listOf("Karol Bagh", "Saket"), (0 until l.adapter.count).map { l.adapter.getView(it, null, l).findViewById<TextView>(R.id.name).text.toString() })
    }
}
