/*
 * Drives the F004 Visits screen under Robolectric against a stub server that each test gets fresh
 * and stops afterwards. Each test signs in, opens Visits from the home drawer, fills the dynamic
 * form by selecting spinner items and typing into fields found by their numeric view ids, and then
 * clicks submit. The helpers depend on call order. openVisits waits for getParamList before any
 * form spinner exists. chooseCustomer waits for the location data and then for the customer list.
 * submit waits for the upload before reading the last stored visit row. The assertions read what
 * the stub server stored and what TinyDB keeps on the device.
 */
package com.alvalix.franchise

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.TestSupport.app
import com.alvalix.franchise.TestSupport.waitFor
import com.alvalix.franchise.TestSupport.waitForRequest
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.VisitsActivity
import com.alvalix.franchise.common.DynamicLayoutF004
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer.Companion.str
import stubserver.obj
import java.time.Duration

/** F004 (user 9000000010) visits: Visits from the drawer, Other tab (J23) and Alarm tab (J24). */
@RunWith(RobolectricTestRunner::class)
class F004VisitTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own server and request
     * log, and rows a test adds don't carry over.
     */
    private val server = TestSupport.startServer()

    @After
    fun stop() {
        // Runs after every test, whether it passed or failed.
        server.stop()
    }

    /** Drawer → Visits; it opens on the Other tab, whose form is built once getParamList answers. */
    private fun openVisits(): VisitsActivity {
        // Signs in against this test's server before HomeActivity starts, so the drawer and form
        // belong to this user.
        TestSupport.signIn(server, "9000000010")
        val home = TestSupport.start(HomeActivity::class.java).get()
        // Calls the drawer's selection listener directly with the Visits menu item instead of
        // opening the drawer and tapping it.
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_fieldVisit))
        // Picks up the VisitsActivity that the drawer selection started.
        val visits = TestSupport.next(home, VisitsActivity::class.java)
        // The form's spinners are built only after the parameter list arrives, so spinners() is
        // usable once this holds.
        assertTrue(waitForRequest(server, "getParamList"))
        return visits
    }

    /** The form's spinners in screen order: Activity, Sub Activity, then the location block's. */
    private fun spinners(a: Activity): List<Spinner> {
        // Depth-first, with each parent before its children, so views come out in the order they
        // sit in the hierarchy; a view that isn't a group yields only itself.
        fun walk(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: listOf())
        // Filtering keeps that order, which is why index 0 is Activity and index 1 is Sub
        // Activity.
        return walk(a.findViewById(R.id.contentView)).filterIsInstance<Spinner>()
    }

    private fun pick(spinner: Spinner, text: String) {
        // Selects by the item's displayed text rather than by a fixed position.
        spinner.setSelection((0..spinner.adapter.count).first { spinner.adapter.getItem(it) == text })
        // Runs the main looper for 100 ms so the selection listener fires and any request it
        // starts goes out before the next pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** State → zone → branch → city → customer, in the block the form shows under entry 1. */
    private fun chooseCustomer(a: Activity, name: String) {
        // The location selectors only get items after getZoneCityDetails answers.
        assertTrue(waitForRequest(server, "getZoneCityDetails"))
        // Picks go from state down to city because each choice narrows the items of the selector
        // below it.
        pick(a.findViewById(R.id.state_selector), "Delhi")
        pick(a.findViewById(R.id.zone_selector), "North")
        pick(a.findViewById(R.id.branch_selector), "Karol Bagh")
        pick(a.findViewById(R.id.city_selector), "New Delhi")
        // The city pick asks for that city's customers, and the customer spinner has names only
        // after this request.
        assertTrue(waitForRequest(server, "getCustomerMaster"))
        pick(a.findViewById(R.id.customer_selector), name)
    }

    /** Takes a photo: permissions held, the camera's "data" bitmap handed back. */
    private fun photo(a: Activity) {
        // Granted beforehand so that the click starts the camera intent asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.findViewById<Button>(R.id.b_action_update_picture).performClick()
        // The camera never runs under Robolectric; the shadow records the started intent so the
        // test can answer it.
        val camera = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Delivers RESULT_OK with an 8x8 bitmap in the "data" extra, the thumbnail form of an
        // ACTION_IMAGE_CAPTURE reply.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
    }

    private fun submit(a: Activity): JsonObject {
        a.findViewById<Button>(R.id.b_action_update_details).performClick()
        // Waiting for the request first means the stub has stored the visit before its rows are
        // read.
        assertTrue(waitForRequest(server, "updateVisitDetailsNew"))
        // The visit just sent is the last row of the visit table's visits.
        return server.rows("visit", "visits").last()
    }

    /**
     * Finds the answer whose pCode equals code among the sent params; first throws if that code
     * wasn't sent, which fails the test.
     */
    private fun JsonObject.param(code: Int) =
        getAsJsonArray("params").map { it.asJsonObject }.first { it.str("pCode") == "$code" }.str("pValue")

    @Test
    fun otherVisitCascadesToCustomerTakesPhotoAndSubmits() {
        val a = openVisits()
        pick(spinners(a)[0], "Customer Visit")
        // After only the Activity is chosen, no location data has been requested yet.
        assertEquals(0, server.requests.count { it.first == "getZoneCityDetails" })
        pick(spinners(a)[1], "Alarm Service")
        chooseCustomer(a, "Gupta Electronics")
        // The form uses each field's pCode as its view id, so fields 51 and 53 are looked up by
        // code.
        a.findViewById<EditText>(51).setText("Panel checked")
        a.findViewById<EditText>(53).setText("Mr Gupta")
        photo(a)
        // The camera result makes the add_image view visible.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.add_image).visibility)

        val visit = submit(a)
        // The customer chosen in the selector is sent as custID.
        assertEquals("C002", visit.str("custID"))
        assertEquals("", TinyDB(app).getString(Key.custIdF004)) // the next visit starts without a customer
        assertEquals("Gupta Electronics", visit.param(52))
        assertEquals("Alarm Service", visit.param(48))
        assertEquals("Mr Gupta", visit.param(53))
        // The batchId the server assigned is also saved on the device under Key.batchVisit.
        assertEquals(visit.str("batchId"), TinyDB(app).getString(Key.batchVisit))
        // The photo goes up in its own updateVisitImage request after the visit, so it is awaited
        // separately.
        assertTrue(waitForRequest(server, "updateVisitImage"))
        // images.V names the stored file; getValue fails if nothing was saved under that name, and
        // the file must not be empty.
        assertTrue(server.images.getValue(visit.getAsJsonObject("images").str("V")).isNotEmpty())
        assertEquals("Visit Update Sucessfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun alarmVisitPresetsActivityAndSendsThePickedCustomer() {
        val a = openVisits()
        // Tapping the Alarm tab rebuilds the form, so the wait expects a second getParamList
        // request.
        a.findViewById<TextView>(R.id.alarm_Visit).performClick()
        assertTrue(waitForRequest(server, "getParamList", 2))
        // No Activity or Sub Activity is picked; the asserts below show that the Alarm tab presets
        // both.
        chooseCustomer(a, "Sharma Traders")
        a.findViewById<EditText>(51).setText("Siren replaced")

        val visit = submit(a)
        assertEquals("C001", visit.str("custID"))
        assertEquals("", TinyDB(app).getString(Key.custIdF004))
        assertEquals("Sharma Traders", visit.param(52))
        assertEquals("Customer Visit", visit.param(47))
        assertEquals("Alarm Service", visit.param(48))
        assertEquals("Siren replaced", visit.param(51))
    }

    @Test
    fun aCityWithoutCustomersLeavesNoNamesOfTheLastCity() {
        // Adds a city under the same state, zone and branch that has no customer rows, before the
        // screen loads its locations.
        server.table("visit", "locations").add(obj("STATE" to "Delhi", "zone" to "North", "branch" to "Karol Bagh", "city" to "Gurgaon"))
        val a = openVisits()
        pick(spinners(a)[0], "Customer Visit")
        pick(spinners(a)[1], "Alarm Service")
        chooseCustomer(a, "Gupta Electronics")
        // Changing city after a customer was chosen asks for customers again, hence the second
        // getCustomerMaster.
        pick(a.findViewById(R.id.city_selector), "Gurgaon")
        assertTrue(waitForRequest(server, "getCustomerMaster", 2))
        // The customer adapter must end up empty instead of keeping the previous city's names; a
        // null adapter counts as empty.
        assertTrue(waitFor { (a.findViewById<Spinner>(R.id.customer_selector).adapter?.count ?: 0) == 0 })
    }

    /** DEP_ID rows follow the Activity; a visit with no customer files its photo under its own custID. */
    @Test
    fun activityShowsItsDependentRowsAndPhotoFollowsTheVisitWithoutCustomer() {
        val a = openVisits()
        // Takes the Sub Activity spinner and fields 49, 50, 52 and 53 once, so the same views are
        // checked after each Activity change.
        val rows = listOf(spinners(a)[1]) + listOf(49, 50, 52, 53).map { a.findViewById<View>(it) }
        pick(spinners(a)[0], "Customer Visit")
        // Customer Visit shows Sub Activity and field 53 and hides 49, 50 and 52.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE), rows.map { it.visibility })
        pick(spinners(a)[0], "Market Visit")
        // Market Visit reverses this: 49 and 50 show and the other three hide.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), rows.map { it.visibility })
        a.findViewById<EditText>(49).setText("Ravi Kumar")
        a.findViewById<EditText>(51).setText("New society, 40 flats")
        photo(a)

        val visit = submit(a)
        // With no customer picked, custID is "110" followed by DynamicLayoutF004.millis.
        assertEquals("110" + DynamicLayoutF004.millis, visit.str("custID"))
        assertEquals("Market Visit", visit.param(47))
        assertEquals("Ravi Kumar", visit.param(49))
        assertTrue(waitForRequest(server, "updateVisitImage"))
        // The image upload carries the visit's custID; second is the request's parameter map.
        assertEquals(visit.str("custID"), server.requests.last { it.first == "updateVisitImage" }.second["custID"])
    }
}
