/*
 * Covers the F001 and F008 field visit form, the visit history search, the vehicle allowance claim
 * and the visit detail tabs, each against a stub server started per test. The form is built from
 * numbered groups: a group's container and header are found by adding fixed offsets to the code of
 * its first field, and its lists are collected from the container. The customer picker is reached
 * through DynamicLayoutF001's static selector fields, which the history screen uses as well.
 * seedVisit calls the server's updateVisitDetailsNew handler directly, so the history, allowance
 * and detail tests start from a stored visit without going through the form.
 */
package com.alvalix.franchise

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.SalesVisitHistoryActivity
import com.alvalix.franchise.activity.VisitsActivity
import com.alvalix.franchise.common.DynamicLayoutF001
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.f008activity.DetailedDataF008Activity
import com.alvalix.franchise.f008activity.VehicleAllowance
import com.alvalix.franchise.f008fragment.DisplayVisitImageFragment
import com.alvalix.franchise.f008fragment.FieldVisitF008Fragment
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer.Companion.str

/** Field visit (J27), visit history (J28), vehicle allowance (J29) and the visit detail tabs (J30). */
@RunWith(RobolectricTestRunner::class)
class FieldVisitTest {
    /**
     * JUnit creates a new instance per test, so every test gets its own server.
     */
    private val server = TestSupport.startServer()
    /**
     * A single 8x8 bitmap serves as the camera result wherever a test feeds onActivityResult.
     */
    private val photo: Bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Runs everything queued on the main looper, so listeners and the requests they start have run
     * before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns the parameter maps of every request sent to endpoint, in the order they were sent.
     */
    private fun sent(endpoint: String) = server.requests.filter { it.first == endpoint }.map { it.second }
    /**
     * Clicks the view and then idles, returning what performClick returned.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }
    /**
     * single fails if the id matches no customer row or more than one.
     */
    private fun customer(id: String) = server.rows("visit", "customers").single { it.str("custID") == id }

    /** Drawer "Field Visit" -> VisitsActivity with its form built. */
    private fun openFieldVisit(msisdn: String): VisitsActivity {
        TestSupport.signIn(server, msisdn)
        val home = TestSupport.start(HomeActivity::class.java).get()
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_fieldVisit))
        val visits = TestSupport.next(home, VisitsActivity::class.java)
        // The submit button appears only once the form is built.
        assertTrue(TestSupport.waitFor { visits.findViewById<View>(R.id.b_action_update_details) != null })
        return visits
    }

    /** The [n]-th list of the form group whose first field has [code] (lists carry no id). */
    private fun list(a: Activity, code: Int, n: Int): Spinner {
        // Collects spinners depth-first into found; the children of a spinner are not walked.
        val found = ArrayList<Spinner>()
        fun walk(v: View) {
            if (v is Spinner) found.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // The group's container has the id code + 1000000000, so only that group's lists are
        // searched. For code 201 the container is 1000000201, and n = 0 is its first spinner.
        walk(a.findViewById(code + 1000000000))
        // An n past the group's last list throws.
        return found[n]
    }

    /** Opens the form group whose first field has [code], as a tap on its header does. */
    private fun group(a: Activity, code: Int) = click(a, code + 1000)

    private fun pick(spinner: Spinner, item: String) {
        // Selects the first position whose item equals the text; first throws if none matches.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == item })
        idle()
    }

    /** The customer picker built on DynamicLayoutF001's selectors, down to a customer. */
    private fun pickCustomer(state: String, zone: String, branch: String, city: String, name: String) {
        // The selectors are static fields set when the picker is built, so !! fails if it wasn't
        // built. The wait covers the asynchronous location load.
        assertTrue(TestSupport.waitFor { DynamicLayoutF001.mStateSelector!!.adapter?.count ?: 0 > 0 })
        pick(DynamicLayoutF001.mStateSelector!!, state)
        pick(DynamicLayoutF001.mZoneSelector!!, zone)
        pick(DynamicLayoutF001.mBranchSelector!!, branch)
        pick(DynamicLayoutF001.mCitySelector!!, city)
        // The customer selector stays hidden until the city pick loads customers.
        assertTrue(TestSupport.waitFor { DynamicLayoutF001.mCustomerSelector!!.visibility == View.VISIBLE })
        pick(DynamicLayoutF001.mCustomerSelector!!, name)
    }

    /** A visit recorded through the server's own write, as an earlier submit leaves it. */
    private fun seedVisit(userId: String, custID: String, lat: String, lng: String, vararg answers: Pair<Int, String>): String {
        // Builds the jsonStrParam text: a JSON array of pCode/pValue objects. For example, 201 to
        // "Sales Pitch" gives [{"pCode":"201","pValue":"Sales Pitch"}].
        val params = answers.joinToString(",", "[", "]") { """{"pCode":"${it.first}","pValue":"${it.second}"}""" }
        // Calls the registered handler in process with the same fields the app posts, so the
        // stored visit matches a submitted one; F_CODE is fixed to F001.
        val reply = server.handlers.getValue("updateVisitDetailsNew")(mapOf("custID" to custID, "userId" to userId, "F_CODE" to "F001",
            "jsonStrParam" to params, "latitude" to lat, "longitude" to lng)) as JsonObject
        // Returns the batchId from the first Response entry, the key that history rows, images and
        // allowance claims refer to.
        return reply.getAsJsonArray("Response")[0].asJsonObject.str("batchId")
    }

    /** Visit history: close the customer picker, search by name, open the first row. */
    private fun openVisit(name: String, offline: Boolean = false): DetailedDataF008Activity {
        // The history screen opens its customer picker dialog when it starts; cancelling it leaves
        // the name search.
        val history = TestSupport.start(SalesVisitHistoryActivity::class.java).get()
        DynamicLayoutF001.dialog!!.findViewById<View>(R.id.cancel_btn).performClick()
        history.findViewById<EditText>(R.id.searchEdit).setText(name)
        click(history, R.id.search)
        val list = history.findViewById<ListView>(R.id.history_list)
        assertTrue(TestSupport.waitFor { list.adapter?.count ?: 0 > 0 })
        // Builds the first row's view and clicks it, which opens that visit.
        list.adapter.getView(0, null, list).performClick()
        // With offline, the server stops after the row is clicked but before the detail screen
        // loads, so the detail request fails and the wait for getVisitDetailsNew is skipped.
        if (offline) server.stop()
        return TestSupport.next(history, DetailedDataF008Activity::class.java)
            .also { assertTrue(offline || TestSupport.waitForRequest(server, "getVisitDetailsNew")) }
    }

    @Test
    fun fieldVisitToAnExistingCustomerIsSubmittedWithItsPhoto() {
        val visits = openFieldVisit("9000000002") // SAM, F001: the ENTERPRISE_VISIT form
        // Opens the first group so its lists are laid out before picking.
        group(visits, 201)
        pick(list(visits, 201, 0), "Relationship")
        pick(list(visits, 201, 1), "Existing")
        pickCustomer("Delhi", "North", "Karol Bagh", "New Delhi", "Gupta Electronics")
        // Choosing a customer closes the picker dialog.
        assertFalse(DynamicLayoutF001.dialog!!.isShowing)
        group(visits, 206)
        // Fills field 207; the photo is then handed straight to the fragment's onActivityResult
        // with request code 1001, as the camera's reply would arrive.
        visits.findViewById<EditText>(207).setText("Renewal discussed")
        (visits.supportFragmentManager.findFragmentById(R.id.frameContainer) as FieldVisitF008Fragment)
            .onActivityResult(1001, Activity.RESULT_OK, Intent().putExtra("data", photo))
        click(visits, R.id.b_action_update_details)
        assertTrue(TestSupport.waitForRequest(server, "updateVisitImage"))

        val visit = server.rows("visit", "visits").last()
        assertEquals("C002", visit.str("custID"))
        // single also proves that code 207 was sent only once.
        assertEquals("Renewal discussed", visit.getAsJsonArray("params").map { it.asJsonObject }.single { it.str("pCode") == "207" }.str("pValue"))
        assertTrue(server.images.getValue(visit.getAsJsonObject("images").str("V")).isNotEmpty())
        // The success dialog's positive button offers the vehicle allowance.
        assertEquals("Add vehicles allowance", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
    }

    @Test
    fun submitNeedsMandatoryFieldsAndAPickedCustomerAndNewDropsThePick() {
        val visits = openFieldVisit("9000000001") // F008: the GENERAL form
        // An empty form is rejected with a toast and no request.
        click(visits, R.id.b_action_update_details)
        assertEquals("Please enter all field ", ShadowToast.getTextOfLatestToast())
        group(visits, 101)
        pick(list(visits, 101, 0), "Service")
        pick(list(visits, 101, 1), "Existing")
        group(visits, 106)
        visits.findViewById<EditText>(106).setText("Router replaced")
        // The answers are filled but Existing is chosen and no customer is picked, so submit asks
        // for the customer.
        click(visits, R.id.b_action_update_details)
        assertEquals("Please Select Customer Status", ShadowToast.getTextOfLatestToast())
        pickCustomer("Delhi", "South", "Saket", "South Delhi", "Apex Logistics")
        // Switching the status to New after a customer was picked drops that pick.
        group(visits, 101)
        pick(list(visits, 101, 1), "New")
        click(visits, R.id.b_action_update_details)
        assertTrue(TestSupport.waitForRequest(server, "updateVisitDetailsNew"))
        // Only one visit was sent, and under a generated id starting with 101 instead of the
        // picked customer's; !! fails if custID is missing.
        assertTrue(sent("updateVisitDetailsNew").single()["custID"]!!.startsWith("101"))
    }

    @Test
    fun vehicleAllowanceIsClaimedAgainstTheVisitJustMade() {
        val visits = openFieldVisit("9000000001")
        group(visits, 101)
        pick(list(visits, 101, 0), "Sales")
        pick(list(visits, 101, 1), "New")
        group(visits, 106)
        visits.findViewById<EditText>(106).setText("Demo given")
        click(visits, R.id.b_action_update_details)
        assertTrue(TestSupport.waitForRequest(server, "updateVisitDetailsNew"))
        // Empties the queue of started activities so that next finds the one the dialog button
        // starts.
        while (shadowOf(visits).nextStartedActivity != null) Unit // Home's own requests (location permission)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val allowance = TestSupport.next(visits, VehicleAllowance::class.java)
        assertTrue(TestSupport.waitForRequest(server, "GETCOSTCENTER")) // one cost centre: 100% to it
        // Own Four Wheeler pays 7.0 per km, so the 12 km entered below give 84.0.
        pick(allowance.findViewById(R.id.transport_mode), "Own Four Wheeler")
        listOf(R.id.from to "Office", R.id.to to "Client site", R.id.purpose to "Demo", R.id.total_km to "12")
            .forEach { allowance.findViewById<EditText>(it.first).setText(it.second) }
        click(allowance, R.id.submit_btn)
        assertTrue(TestSupport.waitForRequest(server, "saveCA"))
        TestSupport.next(allowance, HomeActivity::class.java)

        // single: exactly one claim was saved.
        val claim = server.rows("field", "allowances").single()
        // The claim carries the batchId of the visit just submitted.
        assertEquals(server.rows("visit", "visits").last().str("batchId"), claim.str("batchId"))
        assertEquals(listOf("7.0", "84.0", "Retail Sales-100%"), listOf(claim.str("RATE"), claim.str("AMOUNT"), claim.str("ALLOCATION")))
    }

    @Test
    fun allowanceAllocationMustTotal100AndDistanceStay100KmAtMostPaidAtTheModesRate() {
        TestSupport.signIn(server, "9000000002") // Enterprise: two cost centres
        // Stores a seeded visit's batchId as the current visit, as a submit would, so the
        // allowance is claimed against it.
        TinyDB(TestSupport.app).putString(Key.batchVisit, seedVisit("102", "C001", "", "", 201 to "Sales Pitch"))
        val a = TestSupport.start(VehicleAllowance::class.java).get()
        val rows = a.findViewById<LinearLayout>(R.id.allocation_layout)
        // The cost centre rows are added once the cost centres arrive.
        assertTrue(TestSupport.waitFor { rows.childCount > 0 })
        // Both share fields are taken from the last row of the allocation layout.
        val shares = (0..1).map { (rows.getChildAt(rows.childCount - 1) as LinearLayout).getChildAt(it) as EditText }
        pick(a.findViewById(R.id.transport_mode), "Own Two Wheeler")
        listOf(R.id.from to "Office", R.id.to to "Client", R.id.purpose to "Collection", R.id.total_km to "150")
            .forEach { a.findViewById<EditText>(it.first).setText(it.second) }
        // Own Two Wheeler sets the rate to 3.5 per km.
        assertEquals("3.5", a.findViewById<EditText>(R.id.rate).text.toString())
        shares[0].setText("60")
        shares[1].setText("30")
        // The shares 60 + 30 make 90, short of 100, so submit is refused.
        click(a, R.id.submit_btn)
        assertEquals("Please Enter 100% Allocation.", ShadowToast.getTextOfLatestToast())
        shares[1].setText("40")
        // The shares now total 100, but 150 km is over the 100 km cap.
        click(a, R.id.submit_btn)
        assertEquals("Total distance should not be greater than 100Kms.", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.total_km).setText("20")
        // 20 km at 3.5 gives 70.0, recomputed when the distance changes.
        assertEquals("70.0", a.findViewById<EditText>(R.id.amount).text.toString())
        click(a, R.id.submit_btn)
        assertTrue(TestSupport.waitForRequest(server, "saveCA"))
        // Only the final, valid submit reached the server.
        assertEquals(1, sent("saveCA").size)
        // The allocation is sent as comma-separated name-percent entries and compared as a set, so
        // their order doesn't matter.
        assertEquals(setOf("Enterprise Sales-60%", "Key Accounts-40%"), server.rows("field", "allowances").single().str("ALLOCATION").split(",").toSet())
    }

    @Test
    fun visitHistoryOpensFromTheFieldVisitAndItsRowsOpenTheVisit() {
        // Seeds a visit for customer C002 with an answer to code 201.
        val batch = seedVisit("103", "C002", "", "", 201 to "Relationship")
        val visits = openFieldVisit("9000000003") // KAM, F001
        // The visit screen's history menu item opens SalesVisitHistoryActivity.
        assertTrue(shadowOf(visits).clickMenuItem(R.id.history))
        val history = TestSupport.next(visits, SalesVisitHistoryActivity::class.java)
        DynamicLayoutF001.dialog!!.findViewById<View>(R.id.cancel_btn).performClick()
        history.findViewById<EditText>(R.id.searchEdit).setText("gupta")
        click(history, R.id.search)
        val list = history.findViewById<ListView>(R.id.history_list)
        // The name search matches only the seeded visit.
        assertTrue(TestSupport.waitFor { list.adapter?.count == 1 })
        val row = list.adapter.getView(0, null, list)
        // The row shows the answer to code 201.
        assertEquals("Relationship", row.findViewById<TextView>(R.id.comp_txt).text.toString())
        row.performClick()
        // The detail screen opens on the seeded visit's batchId.
        assertEquals(batch, TestSupport.next(history, DetailedDataF008Activity::class.java).batchId)
    }

    @Test
    fun historyCustomerPickerNarrowsEveryLevelByThePickedState() {
        seedVisit("102", "C003", "", "", 201 to "Escalation")
        TestSupport.signIn(server, "9000000002")
        val history = TestSupport.start(SalesVisitHistoryActivity::class.java).get()
        // Here the picker is used instead of cancelled, and the history search sends the picked
        // customer's name as p_name.
        pickCustomer("Delhi", "South", "Saket", "South Delhi", "Apex Logistics")
        assertTrue(TestSupport.waitFor { history.findViewById<ListView>(R.id.history_list).adapter?.count == 1 })
        assertEquals("Apex Logistics", sent("getVisitHist").single()["p_name"])
    }

    @Test
    fun historyPickerNarrowsByZoneAndBranchAndAFailedSearchClosesTheDialog() {
        TestSupport.signIn(server, "9000000002")
        val history = TestSupport.start(SalesVisitHistoryActivity::class.java).get()
        val items = { s: Spinner -> (0 until s.adapter.count).map { s.adapter.getItem(it).toString() } }
        assertTrue(TestSupport.waitFor { DynamicLayoutF001.mStateSelector!!.adapter?.count ?: 0 > 0 })
        pick(DynamicLayoutF001.mStateSelector!!, "Delhi")
        pick(DynamicLayoutF001.mZoneSelector!!, "South")
        // Zone South narrows the branches to a single one.
        assertEquals(listOf("Saket"), items(DynamicLayoutF001.mBranchSelector!!))
        // Changing the zone narrows the branch list again.
        pick(DynamicLayoutF001.mZoneSelector!!, "North")
        pick(DynamicLayoutF001.mBranchSelector!!, "Connaught Place")
        assertEquals(listOf("New Delhi"), items(DynamicLayoutF001.mCitySelector!!))

        DynamicLayoutF001.dialog!!.findViewById<View>(R.id.cancel_btn).performClick()
        // With the server stopped the search fails, and its progress dialog must still close.
        server.stop()
        history.findViewById<EditText>(R.id.searchEdit).setText("gupta")
        click(history, R.id.search)
        assertTrue(TestSupport.waitFor { !history.progressDialog.isShowing })
    }

    @Test
    fun visitDetailTabsShowTheAnswersThePhotoAndThePlace() {
        // Seeds a visit with a place and three answers, so the info list should show three rows.
        val batch = seedVisit("102", "C001", "28.6315", "77.2167", 201 to "Collection", 202 to "Existing", 207 to "Cheque collected")
        // Stores an image for this batch under identifier V through the handler; 16 bytes of value
        // 1 are enough content.
        server.handlers.getValue("updateVisitImage")(mapOf("custID" to "C001", "BatchID" to batch,
            "base64String" to java.util.Base64.getEncoder().encodeToString(ByteArray(16) { 1 }), "Identifier" to "V"))
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        TestSupport.signIn(server, "9000000002")
        val detail = openVisit("Sharma")
        val info = detail.findViewById<ListView>(R.id.listVisit)
        assertTrue(TestSupport.waitFor { info.adapter?.count == 3 })

        // The image tab fetches the file batch_V.png from the server, and the add-photo button
        // stays hidden because the visit has a photo.
        click(detail, R.id.image)
        assertTrue(TestSupport.waitFor { server.requests.any { it.first == "${batch}_V.png" } })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.b_action_update_image).visibility)

        // The place tab shows the seeded place, with no add-place button because the place is
        // known.
        click(detail, R.id.locate)
        var marker: Marker? = null
        // getMapAsync hands over the map once it is ready, and the callback keeps its only marker.
        detail.findViewById<MapView>(R.id.mapView).getMapAsync { marker = it.markers.single() }
        assertTrue(TestSupport.waitFor { marker != null })
        assertEquals(28.6315, marker!!.position.latitude, 1e-6)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.b_action_update_location).visibility)
    }

    @Test
    fun onlyF001F004F006AddAMissingPhotoOrPlaceAndBothGoToTheCustomer() {
        seedVisit("101", "N1001", "", "", 201 to "Escalation", 203 to "Kiosk Corner") // a new customer: no photo, no place
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Sets the device location that the place update will report.
        TestSupport.setLocation(28.5265, 77.2086)
        TestSupport.signIn(server, "9000000001") // F008
        // As F008, the visit without a photo or place gets neither add button.
        var detail = openVisit("Kiosk")
        click(detail, R.id.image)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.b_action_update_image).visibility)
        click(detail, R.id.locate)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.b_action_update_location).visibility)

        TestSupport.signIn(server, "9000000002") // F001
        detail = openVisit("Kiosk")
        click(detail, R.id.image)
        // As F001, the add-photo button is shown.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.b_action_update_image).visibility)
        (detail.supportFragmentManager.findFragmentById(R.id.inventoryFrame) as DisplayVisitImageFragment)
            .onActivityResult(1001, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertTrue(TestSupport.waitForRequest(server, "updateVisitImage"))
        // The photo is stored on customer N1001 under IMG_PATH.
        assertTrue(server.images.getValue(customer("N1001").str("IMG_PATH")).isNotEmpty())

        click(detail, R.id.locate)
        // Opening the map saves the current latitude in TinyDB under Key.latVisit.
        assertTrue(TestSupport.waitFor { TinyDB(TestSupport.app).getString(Key.latVisit) == "28.5265" })
        click(detail, R.id.b_action_update_location)
        assertTrue(TestSupport.waitForRequest(server, "updateCustMaster"))
        // updateCustMaster wrote the device location onto the customer.
        assertEquals(listOf("28.5265", "77.2086"), listOf(customer("N1001").str("latitude"), customer("N1001").str("longitude")))
    }

    @Test
    fun visitTabsBearAnApproximateLocationGrantAndALostConnection() {
        seedVisit("101", "N1001", "", "", 201 to "Escalation", 203 to "Kiosk Corner")
        TestSupport.signIn(server, "9000000002") // F001: the photo and place can be added
        // The map opens while the location request is pending; the user then allows approximate location only.
        var detail = openVisit("Kiosk")
        // Opening the map requests location permission.
        click(detail, R.id.locate)
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val asked = shadowOf(detail).lastRequestedPermission
        val dialogs = ShadowDialog.getShownDialogs().size
        // Answers the pending request on the fragment itself, the first requested permission
        // denied and the second granted. The request code is masked to its low 16 bits because the
        // support library puts the fragment's index in the upper bits.
        detail.supportFragmentManager.findFragmentById(R.id.inventoryFrame)!!.onRequestPermissionsResult(asked.requestCode and 0xffff,
            asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size) // no "permission denied" dialog
        // The screen stays open.
        assertFalse(detail.isFinishing)

        // With the server gone, the visit, the photo upload and the place update each close their wait dialog.
        detail = openVisit("Kiosk", offline = true)
        // The visit request fails, its wait dialog closes and the toast mentions
        // NoConnectionError.
        assertTrue(TestSupport.waitFor { !ShadowDialog.getLatestDialog().isShowing })
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NoConnectionError"))
        click(detail, R.id.image)
        (detail.supportFragmentManager.findFragmentById(R.id.inventoryFrame) as DisplayVisitImageFragment)
            .onActivityResult(1001, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // The failed photo upload also closes its wait dialog.
        assertTrue(TestSupport.waitFor { !ShadowDialog.getLatestDialog().isShowing })
        click(detail, R.id.locate)
        // The place update fails as well, and its dialog must close.
        click(detail, R.id.b_action_update_location)
        assertTrue(TestSupport.waitFor { !ShadowDialog.getLatestDialog().isShowing })
    }
}
