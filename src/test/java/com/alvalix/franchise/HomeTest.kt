/*
 * Robolectric tests of the home screen, each run against its own stub server. A test signs a
 * number in, simulates a GPS fix, opens HomeActivity and waits for the home-summary request. It
 * then taps views and checks two things: the requests the server recorded, and the text, dialogs
 * and map markers the app shows. Before an action, the helpers count the requests already made to
 * an endpoint, so each wait targets the next new request rather than one seen earlier. The
 * date-picker and leave-dialog helpers always act on the latest shown dialog, so they must run
 * right after the tap that opens it.
 */
package com.alvalix.franchise

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.TestSupport.app
import com.alvalix.franchise.TestSupport.next
import com.alvalix.franchise.TestSupport.waitFor
import com.alvalix.franchise.TestSupport.waitForRequest
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.MapAttendanceActivity
import com.alvalix.franchise.activity.MultiplleLocationShow
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.f008activity.AttendenceDetailsF008Activity
import com.alvalix.franchise.f008activity.AttendenceDetailsFHeadActivity
import com.alvalix.franchise.f008activity.DetailedDataF008Activity
import com.alvalix.franchise.f008activity.MapActivityF008
import com.alvalix.franchise.f008fragment.VisitMarkDispalyF008
import com.alvalix.franchise.model.Response2
import com.alvalix.franchise.fragment.HomeFragmentF008
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer.Companion.str
import stubserver.attendance
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * JUnit 4 creates a new instance of the class for every test method, so each test starts its
     * own server with fresh data and an empty request log.
     */
    private val server = TestSupport.startServer()
    /**
     * Formats the date shifted by offset days as ddMMyyyy, the form compared with req_date,
     * startDay, endDay and stored rows. Calendar.add rolls over month and year, so -1 on the first
     * of a month gives the last day of the previous month.
     */
    private fun day(offset: Int) = SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)
    /**
     * Computed once when the instance is built and reused by every assertion in the test.
     */
    private val today = day(0)

    /** The home screen of a signed-in user (who has seen the profile pop-up unless [popUp]) at a GPS fix. */
    private fun home(msisdn: String, lat: Double = 28.5356, lng: Double = 77.3911, mock: Boolean = false, popUp: Boolean = false, fix: Boolean = true): HomeActivity {
        // Permissions are granted and GPS enabled before any fix is pushed, so the activity can
        // read the simulated location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With fix = false the provider stays enabled but no location is ever delivered; the
        // no-fix test relies on this to get its location error. The mock flag is carried on the
        // Location itself.
        if (fix) shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis(); isMock = mock
        })
        TestSupport.signIn(server, msisdn)
        // Written after sign-in and before the activity starts; true is used only by the profile
        // pop-up test.
        TinyDB(app).putBoolean(Key.IMG_POP_UP, popUp)
        // The count is taken first so the wait below needs n + 1 requests. Tests that call home()
        // several times therefore wait for this launch's request, not an earlier one.
        val n = sent("getlcoFrnHomeSumm")
        return TestSupport.start(HomeActivity::class.java).get().also { waitForRequest(server, "getlcoFrnHomeSumm", n + 1) }
    }

    /**
     * Requests are recorded as endpoint/parameter-map pairs; this counts every one made to the
     * endpoint since the server started.
     */
    private fun sent(endpoint: String) = server.requests.count { it.first == endpoint }
    /**
     * Kotlin's last with a predicate throws when no request to the endpoint was recorded, so a
     * missing call fails the test here.
     */
    private fun last(endpoint: String) = server.requests.last { it.first == endpoint }.second
    private fun status(a: Activity) = a.findViewById<TextView>(R.id.attendance_status).text.toString()
    /**
     * The never-true wait turns the call into a pause, so work triggered by the click can run
     * before the next assertion.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { waitFor(1) { false } }
    /**
     * Reads only the row views the ListView has laid out, not the adapter's full data.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<ListView>(id).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
    /**
     * Assumes every direct child of a row is a TextView; any other child type fails the cast.
     */
    private fun texts(v: View) = (v as ViewGroup).let { g -> (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString() } }

    /**
     * Selecting the home drawer item makes the screen fetch its summary again; the wait is for the
     * next request after the current count.
     */
    private fun reloadHome(a: HomeActivity) {
        val n = sent("getlcoFrnHomeSumm")
        a.onNavigationItemSelected(a.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home))
        waitForRequest(server, "getlcoFrnHomeSumm", n + 1)
    }

    private fun pickDate(offset: Int) {
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects, so values pass
        // straight through. The positive button then delivers the date to the app.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(1) { false }
    }

    /** Fills leave_dialog (already shown): type and span positions, dates as day offsets, remarks; submits. */
    private fun applyIn(type: Int, span: Int, vararg days: Int) {
        val d = ShadowDialog.getLatestDialog()
        // Positions are indices into the spinners' item lists. The pause after each selection lets
        // the spinner's listener update the dialog before the next field is set.
        d.findViewById<Spinner>(R.id.apply_type).setSelection(type, false)
        waitFor(1) { false }
        d.findViewById<Spinner>(R.id.apply_for).setSelection(span, false)
        waitFor(1) { false }
        // Each offset fills the next date picker the dialog opens, start date first and then the
        // end date for multi-day spans.
        days.forEach { pickDate(it) }
        d.findViewById<EditText>(R.id.remarks_input).setText("Family function")
        // Counted before submitting so the wait below matches this submission only.
        val n = sent("saveNewAttendance")
        d.findViewById<Button>(R.id.b_action_submission).performClick()
        waitForRequest(server, "saveNewAttendance", n + 1)
    }

    /**
     * getMapAsync may deliver the map later, so the callback stores it and the loop waits until it
     * has arrived before the non-null assertion.
     */
    private fun map(a: FragmentActivity, id: Int): GoogleMap {
        var map: GoogleMap? = null
        (a.supportFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
        waitFor { map != null }
        return map!!
    }

    /**
     * Title/position pairs in the map's listed order; assertions compare the whole list, so both
     * order and exact coordinates matter.
     */
    private fun markers(map: GoogleMap) = map.markers.map { it.title to it.position }

    /** The collapsible nodes (eh_view) under [v], depth first. */
    private fun nodes(v: View): List<View> = (if (v.id == R.id.eh_layout) listOf(v) else emptyList()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { nodes(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Titles carry counts after the name, which is why lookups match on a prefix.
     */
    private fun View.title() = findViewById<TextView>(R.id.eh_name).text.toString()
    /**
     * Can return several nodes when names repeat; callers use single() where exactly one is
     * expected.
     */
    private fun node(a: Activity, title: String) = nodes(a.findViewById(R.id.view_container)).filter { it.title().startsWith(title) }
    /**
     * Direct children of a node's data area, with nested nodes dropped, so only its leaf rows
     * remain.
     */
    private fun leaves(node: View) = node.findViewById<ViewGroup>(R.id.eh_data).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
        .filter { it.id != R.id.eh_layout }

    @Test
    fun summaryForTodayAndPickedDate() {
        val a = home("9000000001")
        assertEquals("Not Marked", status(a))
        assertEquals("Dept.", a.findViewById<TextView>(R.id.typeTxt).text.toString())
        // T P A O L OD of Ravi's team per department (home.json): the OD column is filled too.
        assertEquals(listOf(listOf("Sales", "8", "2", "3", "1", "1", "1"), listOf("Technical", "1", "1", "0", "0", "0", "0"),
            listOf("Total", "9", "3", "3", "1", "1", "1")), rows(a, R.id.listView).map { texts(it) })

        // Picking a date triggers getHomeNew with that date. The status then shows both times from
        // the server's stored row for that day.
        click(a, R.id.date_picker)
        pickDate(-1)
        waitForRequest(server, "getHomeNew")
        assertEquals(day(-1), last("getHomeNew")["req_date"])
        val r = server.attendance("9000000001", day(-1))!!
        assertEquals("IN TIME: ${r.str("INTIME")}\nOUT TIME: ${r.str("OUTTIME")}", status(a))
    }

    @Test
    fun markAttendanceInsideOffice() {
        // The default fix is a few metres from the second office shown in the map test, so marking
        // succeeds and is sent with value P.
        val a = home("9000000001")
        click(a, R.id.status_layout)
        waitForRequest(server, "saveAttendance")
        assertEquals("P", last("saveAttendance")["value"])
        assertEquals("IN TIME: " + server.attendance("9000000001", today)!!.str("INTIME"), status(a))
        assertEquals("Attendance Done!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun markingRulesOutsideMockAndGisFlag() {
        // 1 km north of the Delhi office, 20 km from Noida: refused, the nearest distance shown, On Duty offered.
        var a = home("9000000001", 28.6229, 77.2090)
        click(a, R.id.status_layout)
        val alert = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        // Pulls the metre figure out of the refusal message. The next line computes the real
        // distance to the nearest office with Location.distanceBetween.
        val shown = Regex("You are (\\d+) metres").find(alert.findViewById<TextView>(android.R.id.message)!!.text)!!.groupValues[1].toInt()
        val nearest = FloatArray(1).also { Location.distanceBetween(28.6229, 77.2090, 28.6139, 77.2090, it) }[0]
        // Requires the shown figure to be within 20 metres of the computed distance rather than
        // equal to it.
        assertTrue("shown $shown, nearest $nearest", Math.abs(shown - nearest) < 20)
        // Accepting the refusal opens the leave dialog with its type already set to On Duty.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(1) { false }
        assertEquals("Tour(OD)", ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.apply_type).selectedItem)

        // The mock fix sits at the default coordinates, inside the office radius. The refusal
        // therefore comes from the mock flag alone, and no attendance request is sent at all.
        a = home("9000000001", mock = true)
        click(a, R.id.status_layout)
        assertEquals(app.getString(R.string.str_fake_location), ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent("saveAttendance"))

        // Rahul's GIS flag is "N": marked from anywhere.
        a = home("9000000009", 28.7041, 77.1025)
        click(a, R.id.status_layout)
        waitForRequest(server, "saveAttendance")
        assertEquals("IN TIME: " + server.attendance("9000000009", today)!!.str("INTIME"), status(a))
        // No record exists for the first user today, so neither earlier attempt stored anything.
        assertNull(server.attendance("9000000001", today))
    }

    @Test
    fun applyLeave() {
        val a = home("9000000001")
        click(a, R.id.apply_leave)
        // Type position 1 with span position 2 and a single date (today) must be sent as flag LS,
        // with start and end both today.
        applyIn(1, 2, 0)
        assertEquals(listOf("LS", today, today, "Family function"), last("saveNewAttendance").let { listOf(it["value"], it["startDay"], it["endDay"], it["remarks"]) })
        assertEquals("L", server.attendance("9000000001", today)!!.str("STATUS"))
        reloadHome(a)
        assertEquals("LEAVE", status(a))
    }

    @Test
    fun leaveFlagsPerTypeAndSpanAndStatusTexts() {
        val a = home("9000000001")
        // type position, span position, flag, last day, status text shown for today
        for ((type, span, flag, end, text) in listOf(listOf(1, 1, "LH", 0, "LEAVE"), listOf(1, 3, "LM", 2, "LEAVE"),
                listOf(2, 1, "ODS", 0, "On Duty"), listOf(2, 2, "ODM", 3, "On Duty"), listOf(3, 1, "OS", 0, "OFF"), listOf(3, 2, "OM", 1, "OFF"))) {
            click(a, R.id.apply_off)
            // A last day of 0 means a single-date span; otherwise two dates are picked. For
            // example, (1, 3, LM, 2) picks today and then today + 2.
            if (end == 0) applyIn(type as Int, span as Int, 0) else applyIn(type as Int, span as Int, 0, end as Int)
            assertEquals(listOf(flag, today, day(end as Int)), last("saveNewAttendance").let { listOf(it["value"], it["startDay"], it["endDay"]) })
            reloadHome(a)
            // The flag is the assertion message, so a failure names the case that broke.
            assertEquals(flag as String, text, status(a))
        }
    }

    @Test
    fun officeLocationsMap() {
        val a = home("9000000001")
        click(a, R.id.locate)
        val m = next(a, MultiplleLocationShow::class.java)
        // Both offices come first, then the simulated fix as the current position.
        assertEquals(listOf("Your Office" to LatLng(28.6139, 77.2090), "Your Office" to LatLng(28.5355, 77.3910),
            "Current Position" to LatLng(28.5356, 77.3911)), markers(map(m, R.id.mapView)))
    }

    @Test
    fun officeWithUnreadableCoordinatesIsLeftOffTheMap() {
        // The first office has a blank latitude; only the readable one is expected on the map.
        val offices = arrayListOf(Response2("", "77.2090"), Response2("28.5355", "77.3910"))
        val m = Robolectric.buildActivity(MultiplleLocationShow::class.java,
            Intent(app, MultiplleLocationShow::class.java).putParcelableArrayListExtra("latArray", offices)).setup().get()
        // No fix was simulated in this test, and the current-position marker is expected at 0,0.
        assertEquals(listOf("Your Office" to LatLng(28.5355, 77.3910), "Current Position" to LatLng(0.0, 0.0)), markers(map(m, R.id.mapView)))
    }

    @Test
    fun profileImageShownOnceAfterLogin() {
        val a = home("9000000001", popUp = true)
        // A lambda, so each call re-reads the shown dialogs. The pop-up is identified by
        // containing the image view.
        val popUps = { ShadowDialog.getShownDialogs().filter { it.findViewById<View?>(R.id.dialog_image_show) != null } }
        assertTrue(waitFor { popUps().size == 1 && popUps()[0].isShowing })
        // The image is fetched from the stub server, and the shown view must end up with a
        // drawable.
        assertTrue(server.requests.any { it.first == "user1.png" })
        assertTrue(popUps()[0].findViewById<ImageView>(R.id.dialog_image_show).drawable != null)
        popUps()[0].findViewById<View>(R.id.btn_close).performClick()
        assertTrue(!popUps()[0].isShowing)
        // After closing and reloading, the count is still one, so the pop-up is not shown a second
        // time.
        reloadHome(a)
        assertEquals(1, popUps().size)
    }

    private fun attendanceTree(msisdn: String, row: String): Activity {
        val a = home(msisdn)
        // Taps the summary row whose first column matches. Only 9000000001 is expected to open the
        // F008 details screen; other users open the FHead screen.
        rows(a, R.id.listView).first { texts(it)[0] == row }.performClick()
        return next(a, if (msisdn == "9000000001") AttendenceDetailsF008Activity::class.java else AttendenceDetailsFHeadActivity::class.java)
            .also { waitFor { !ShadowDialog.getLatestDialog().isShowing } }
    }

    @Test
    fun attendanceDrillDown() {
        val t = attendanceTree("9000000001", "Sales")
        assertEquals("Sales", last("homeAttTreeDetails")["dept"])
        val ravi = node(t, "Ravi Kumar").single()
        // The node title repeats the same counts as the Sales row on the home screen.
        assertTrue(ravi.title(), ravi.title().contains("T-8, P-2, A-3, O-1, L-1, OD-1"))
        ravi.performClick()
        // Clicking a node toggles its data area to visible.
        assertEquals(View.VISIBLE, ravi.findViewById<View>(R.id.eh_data).visibility)
        val r = server.attendance("9100000001", today)!!
        // The leaf text is built as INTIME, a space, a line break, then OUTTIME from the server's
        // row for today.
        assertEquals(listOf("INTIME: ${r.str("INTIME")} \nOUTTIME: ${r.str("OUTTIME")}"),
            leaves(node(t, "Amit Verma").single()).map { it.findViewById<TextView>(R.id.contact_info).text.toString() })
    }

    @Test
    fun inOutMapFromTreeLeaf() {
        val t = attendanceTree("9000000001", "Sales")
        node(t, "Amit Verma").single().findViewById<View>(R.id.eh_map).performClick()
        val m = next(t, MapAttendanceActivity::class.java)
        // Out Time is listed before In Time in the marker order.
        assertEquals(listOf("Out Time" to LatLng(28.6150, 77.2100), "In Time" to LatLng(28.6140, 77.2091)), markers(map(m, R.id.map)))
    }

    @Test
    fun inOutMapPutsAMissingCoordinateAtZero() {
        // Locations are passed as lat|lng; with the longitude missing, the marker is expected at
        // longitude 0.0.
        val m = Robolectric.buildActivity(MapAttendanceActivity::class.java, Intent(app, MapAttendanceActivity::class.java)
            .putExtra("IN_LOC", "28.6140|").putExtra("OUT_LOC", "28.6150|77.2100")).setup().get()
        assertEquals(listOf("Out Time" to LatLng(28.6150, 77.2100), "In Time" to LatLng(28.6140, 0.0)), markers(map(m, R.id.map)))
    }

    @Test
    fun drillDownByDesignation() {
        // FHEAD: rows per zone; ZOH: rows per direct report; both open the FHead tree.
        var t = attendanceTree("9000000006", "North")
        // The FHEAD tree is requested with the tapped zone as its parameter.
        assertEquals("North", last("homeNewAttDetails")["zone"])
        assertTrue(node(t, "Kavita Joshi").single().title().contains("T-12, P-5, A-4, O-1, L-1, OD-1"))
        t = attendanceTree("9000000007", "Ravi Kumar")
        assertTrue(node(t, "Ravi Kumar").single().title().contains("T-9, P-3, A-3, O-1, L-1, OD-1"))
    }

    @Test
    fun attendanceTreesCloseTheWaitDialogOnABadReplyOrNoConnection() {
        // The handler answers with plain text instead of the expected data.
        server.handlers["homeNewAttDetails"] = { "Service Unavailable" }
        attendanceTree("9000000006", "North")
        val bad = ShadowDialog.getLatestDialog()
        assertTrue(waitFor { !bad.isShowing })
        // The intents are captured without starting them, so their screens can be built after the
        // server is stopped and their requests fail to connect.
        val sales = home("9000000001").let { a -> rows(a, R.id.listView).first { texts(it)[0] == "Sales" }.performClick(); shadowOf(a).nextStartedActivity }
        val north = home("9000000006").let { a -> rows(a, R.id.listView).first { texts(it)[0] == "North" }.performClick(); shadowOf(a).nextStartedActivity }
        server.stop()
        Robolectric.buildActivity(AttendenceDetailsF008Activity::class.java, sales).setup()
        val f008 = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(AttendenceDetailsFHeadActivity::class.java, north).setup()
        val fhead = ShadowDialog.getLatestDialog()
        // Both wait dialogs must close even though no reply arrives.
        assertTrue(waitFor { !f008.isShowing && !fhead.isShowing })
    }

    @Test
    fun zoneVisitCountsToVisitTreeMapAndDetail() {
        val a = home("9000000001")
        val zones = rows(a, R.id.zoneCountListView)
        // Each zone row shows the zone name and its visit count.
        assertEquals(listOf(listOf("East", "1"), listOf("North", "9")), zones.map { texts(it) })
        zones[1].performClick()
        val v = next(a, VisitMarkDispalyF008::class.java)
        waitForRequest(server, "getHomeNewVisitDetails")
        // The visit tree is requested for the tapped zone and today's date.
        assertEquals(listOf("North", today), last("getHomeNewVisitDetails").let { listOf(it["zone"], it["date"]) })
        assertEquals("Ravi Kumar (9)", node(v, "Ravi Kumar").single().title())
        // Two people named Neel Shah, under Rohit (2 visits) and under Kiran (1): each counts their own.
        val neel = node(v, "Neel Shah")
        // These titles are formatted with a space before the closing bracket.
        assertEquals(listOf("Neel Shah (2 )", "Neel Shah (1 )"), neel.map { it.title().trim() })
        assertEquals(listOf("New connection", "Renewal"), leaves(neel[0]).map { it.findViewById<TextView>(R.id.contact_info).text.toString() })

        // The second leaf, Renewal, opens the detail screen with its batch id.
        leaves(neel[0])[1].performClick()
        val detail = shadowOf(v).nextStartedActivity
        assertEquals(DetailedDataF008Activity::class.java.name, detail.component!!.className)
        assertEquals("H108", detail.getStringExtra("batchId"))
        val info = Robolectric.buildActivity(DetailedDataF008Activity::class.java, detail).setup().get().findViewById<ListView>(R.id.listVisit)
        assertTrue(waitFor { info.adapter?.count == 1 }) // the visit's answer (Visit Purpose), not "Unknown batch"
        // A node's map shows one marker per leaf visit, titled by visit type.
        neel[0].findViewById<View>(R.id.eh_map).performClick()
        val m = next(v, MapActivityF008::class.java)
        assertEquals(listOf("New connection" to LatLng(28.59, 77.34), "Renewal" to LatLng(28.595, 77.345)), markers(map(m, R.id.mapView)))
    }

    @Test
    fun attendanceHistory() {
        val a = home("9000000001")
        a.onNavigationItemSelected(a.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_history))
        waitForRequest(server, "getEmpList")
        val employees = a.findViewById<Spinner>(R.id.selector_employee)
        // The employee spinner is filled from getEmpList and holds nine entries.
        assertEquals(9, employees.adapter.count)
        // Dropping the day leaves MMyyyy. Position 0 is picked when yesterday falls in the current
        // month, otherwise position 1; on the first of a month that is the previous month.
        val month = day(-1).drop(2)
        a.findViewById<Spinner>(R.id.selector_month).setSelection(if (month == today.drop(2)) 0 else 1, false)
        waitFor(1) { false }
        employees.setSelection(1, false)
        // Waits for a request with exactly this employee and month.
        assertTrue(waitFor { server.requests.any { it.first == "getAttendanceHistory" && it.second == mapOf("msisdn" to "9100000001", "date" to month) } })
        waitFor(1) { false }
        // Rows are filtered to one month, so sorting the ddMMyyyy strings orders them by day.
        // Dates are reformatted to dd/MM/yyyy as the list shows them.
        val expected = server.rows("home", "attendance").filter { it.str("msisdn") == "9100000001" && it.str("date").drop(2) == month }
            .sortedBy { it.str("date") }.map { listOf(it.str("date").let { d -> "${d.take(2)}/${d.substring(2, 4)}/${d.drop(4)}" }, it.str("INTIME"), it.str("OUTTIME"), it.str("STATUS")) }
        val list = a.findViewById<ListView>(R.id.list_attendance)
        // Views come from the adapter for every position, so rows that were never laid out are
        // checked too.
        assertEquals(expected, (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .map { r -> listOf(R.id.date_text, R.id.intime_txt, R.id.outime_txt, R.id.status_text).map { r.findViewById<TextView>(it).text.toString() } })
    }

    @Test
    fun noFixShortMonthNamesAndNetworkErrors() {
        var a = home("9000000001", fix = false)
        // With no fix delivered, marking shows a location error and sends nothing.
        click(a, R.id.status_layout)
        assertEquals("Location Error", ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent("saveAttendance"))

        // Japanese month names up to September ("3月") are shorter than three letters.
        a = home("9000000001")
        // The second of March of next year, keeping the current time of day. Dividing the gap in
        // milliseconds by a day's milliseconds truncates it to whole days, giving a date-picker
        // offset.
        val march = Calendar.getInstance().apply { add(Calendar.YEAR, 1); set(Calendar.MONTH, Calendar.MARCH); set(Calendar.DAY_OF_MONTH, 2) }
        val offset = ((march.timeInMillis - System.currentTimeMillis()) / 86_400_000).toInt()
        val locale = Locale.getDefault()
        // The Japanese locale is active only while the dialog is filled; finally restores the
        // previous default even if applyIn fails.
        Locale.setDefault(Locale.JAPAN)
        try {
            click(a, R.id.apply_leave)
            applyIn(1, 1, offset)
        } finally {
            Locale.setDefault(locale)
        }
        // The start date sent is still ddMMyyyy under the Japanese locale.
        assertEquals(listOf("LH", day(offset)), last("saveNewAttendance").let { listOf(it["value"], it["startDay"]) })

        // The fragment is read before the server stops, so its progress dialog can be checked
        // after the failed fetch.
        val f = a.supportFragmentManager.findFragmentById(R.id.homeframeF008) as HomeFragmentF008
        server.stop()
        click(a, R.id.date_picker)
        pickDate(-1)
        assertTrue(waitFor { !f.progressDialog.isShowing })
        assertEquals("Please Connect high speed Internet", ShadowToast.getTextOfLatestToast())
    }
}
