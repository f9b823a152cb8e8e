/*
 * Robolectric tests of the field screens: journey plan create, view and approve tabs, mark visit,
 * target customer update, enterprise lookup with its history tabs, and the request and sales-lead
 * forms. A fresh stub server runs for every test, and helpers sign in, open drawer items, find
 * fragments through every nested fragment manager, choose spinner entries by text and drive the
 * state, zone, branch and city cascade. Tests then check what the server stored or what a screen
 * lists, and several stop the server mid-flow to check that a progress dialog closes on the failed
 * request. Request waits count every call of that name so far, so each count depends on the steps
 * before it.
 */
package com.alvalix.franchise

import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.design.widget.TabLayout
import android.widget.ListView
import android.widget.RadioButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.EnterpriseHistoryF001Activity
import com.alvalix.franchise.activity.JourneyActivity
import com.alvalix.franchise.activity.LogRequestActivity
import com.alvalix.franchise.activity.LogSalesActivity
import com.alvalix.franchise.f001fragment.EnterPriseBillHistoryFragment
import com.alvalix.franchise.f001fragment.EnterpriseFaultHistoryFragment
import com.alvalix.franchise.f001fragment.EnterprisePaymentHistoryFragment
import com.alvalix.franchise.f001fragment.EnterpriseRequestHistoryFragment
import com.alvalix.franchise.activity.VisitsActivity
import com.alvalix.franchise.f001fragment.CustomerDetailsUpdateFragment
import com.alvalix.franchise.f001fragment.EnterpriseDetailFragment
import com.alvalix.franchise.f001fragment.MarkDetailFragment
import com.alvalix.franchise.f001fragment.MarkVisitMainFragment
import com.alvalix.franchise.f001fragment.TargetDetailUpdateFragment
import com.alvalix.franchise.f001fragment.TargetDetailsFragment
import com.alvalix.franchise.f008fragment.DisplayVisitImageFragment
import org.json.JSONArray
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.f001fragment.ApproveFragment
import com.alvalix.franchise.f001fragment.CreateFragment
import com.alvalix.franchise.f001fragment.ViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.StubServer.Companion.str
import stubserver.obj

@RunWith(RobolectricTestRunner::class)
class EnterpriseTest {
    /**
     * Set by setUp before each test; tearDown stops it, and several tests stop it earlier
     * themselves.
     */
    private lateinit var server: StubServer

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    /**
     * Signs in and grants fine location before home starts.
     */
    private fun home(msisdn: String): HomeActivity {
        TestSupport.signIn(server, msisdn)
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return TestSupport.start(HomeActivity::class.java).get()
    }

    /**
     * Calls the activity's drawer handler directly instead of opening the drawer.
     */
    private fun drawer(home: HomeActivity, item: Int) {
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
    }

    /**
     * Waits for getUserList so the journey tabs have their user lists before a test picks from
     * them.
     */
    private fun journey(msisdn: String): JourneyActivity {
        val home = home(msisdn)
        drawer(home, R.id.navigation_journey_plan)
        return TestSupport.next(home, JourneyActivity::class.java).also { TestSupport.waitForRequest(server, "getUserList") }
    }

    /**
     * Depth-first over each fragment and its child fragments, so tabs hosted inside another
     * fragment are found too.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Waits for a fragment of type T with a created view and returns that view; if none appears
     * the waitFor result is ignored and first throws.
     */
    private inline fun <reified T : Fragment> FragmentActivity.page(): View {
        TestSupport.waitFor { all(supportFragmentManager).any { it is T && it.view != null } }
        return all(supportFragmentManager).first { it is T && it.view != null }.view!!
    }

    /** Chooses the entry [text] the way a tap would, and lets its listener run. */
    private fun View.pick(id: Int, text: String) {
        val s = findViewById<Spinner>(id)
        // Spinners fill after their request returns, so this waits until the adapter holds the
        // wanted text.
        TestSupport.waitFor { s.adapter != null && (0..s.adapter.count).any { s.adapter.getItem(it).toString() == text } }
        s.setSelection((0..s.adapter.count).first { s.adapter.getItem(it).toString() == text })
        // Idling the main looper delivers the selection listener before the next step reads its
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Like page, but returns the fragment itself, for checks on its fields such as progressDialog.
     */
    private inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        page<T>().let { all(supportFragmentManager).first { it is T && it.view != null } as T }

    /**
     * Picks state, zone, branch and city in that order, each pick waiting for the list the
     * previous one loaded; texts needs at least four entries.
     */
    private fun View.cascade(vararg texts: String) =
        listOf(R.id.state_selector, R.id.zone_selector, R.id.branch_selector, R.id.city_selector).forEachIndexed { i, id -> pick(id, texts[i]) }

    /**
     * Dates come from the app's own AppStatus, so expected values match whatever day the test
     * runs.
     */
    private fun dates(type: Int) = AppStatus.getDates(type)

    @Test
    fun journeyPlanCreatedForCustomersOfTheLastCityChosen() {
        val activity = journey("9000000002")
        // A toast with this text would mean the user list response could not be read.
        assertNotEquals("Error in Response!", ShadowToast.getTextOfLatestToast())
        val create = activity.page<CreateFragment>()
        create.cascade("Delhi", "North", "Connaught Place", "New Delhi")
        TestSupport.waitFor { create.findViewById<View>(R.id.customer_selector).visibility == View.VISIBLE }
        create.findViewById<View>(R.id.customer_selector).performClick()
        // Checks the first customer of the first city.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        // Another city: the dialog lists only its customers and none is checked from the first city.
        create.cascade("Delhi", "South", "Saket", "South Delhi")
        // The second city's customers come from the second getCustomerMaster call.
        TestSupport.waitForRequest(server, "getCustomerMaster", 2)
        // Waits until the fragment's strSelectedCustomer holds only the second city's two names.
        TestSupport.waitFor { activity.fragment<CreateFragment>().strSelectedCustomer == listOf("Apex Logistics", "Lotus Hotel") }
        create.findViewById<View>(R.id.customer_selector).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Apex Logistics", "Lotus Hotel"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        // Checking only the second entry means the stored plan must carry that customer's ID
        // alone.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        create.pick(R.id.date_selector, dates(Config.CREATE_DATES)[1])
        create.pick(R.id.target_selector, "anita2 (9000000002)")
        create.findViewById<TextView>(R.id.purpose_text_input).text = "Demo"
        create.findViewById<View>(R.id.b_action_create_plan).performClick()
        TestSupport.waitForRequest(server, "createJPdetails")
        val plan = server.rows("enterprise", "plans").last()
        assertEquals("C009", plan.getAsJsonArray("details").single().asJsonObject.str("custID"))
        // Creator and target user IDs, the chosen date in the server's format and the new plan's
        // status letter are checked.
        assertEquals(listOf("102", "102", AppStatus.dateFormat(dates(Config.CREATE_DATES)[1]), "I"),
            listOf("JP_USER", "J_USER", "PLAN_DATE", "PLAN_STATUS").map { plan.str(it) })
    }

    @Test
    fun journeyPlanClosesItsDialogWhenTheUserListFails() {
        TestSupport.signIn(server, "9000000002")
        // With the server down before the journey screen starts, the user list request fails and
        // its progress dialog must still close.
        server.stop()
        val journey = TestSupport.start(JourneyActivity::class.java).get()
        assertTrue(TestSupport.waitFor { !journey.progressDialog.isShowing })
    }

    @Test
    fun journeyTabsCloseTheirProgressDialogWhenTheServerIsDown() {
        val activity = journey("9000000002")
        val create = activity.fragment<CreateFragment>()
        val v = create.view!!
        v.cascade("Delhi", "North", "Connaught Place", "New Delhi")
        TestSupport.waitFor { v.findViewById<View>(R.id.customer_selector).visibility == View.VISIBLE }
        v.findViewById<View>(R.id.customer_selector).performClick()
        ShadowAlertDialog.getLatestAlertDialog().apply { listView.performItemClick(null, 0, 0) }
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        v.pick(R.id.date_selector, dates(Config.CREATE_DATES)[1])
        v.pick(R.id.target_selector, "anita2 (9000000002)")
        v.findViewById<TextView>(R.id.purpose_text_input).text = "Demo"
        // Stopping the server after the form is filled makes create fail; each tab below then
        // checks that its own failed request closes its dialog.
        server.stop()
        v.findViewById<View>(R.id.b_action_create_plan).performClick()
        assertTrue(TestSupport.waitFor { !create.progressDialog.isShowing })
        val view = activity.fragment<ViewFragment>()
        view.view!!.pick(R.id.date_selector, dates(Config.VIEW_DATES)[2])
        assertTrue(TestSupport.waitFor { !view.progressDialog.isShowing })
        val approve = activity.fragment<ApproveFragment>()
        // Resetting toasts makes the last check see only the approve tab's message.
        ShadowToast.reset()
        approve.view!!.pick(R.id.date_selector, dates(Config.APPROVE_DATES)[0])
        assertTrue(TestSupport.waitFor { !approve.progressDialog.isShowing })
        // The approve tab's toast names the network error.
        assertTrue(ShadowToast.getTextOfLatestToast().orEmpty().contains("NoConnectionError"))
    }

    /**
     * Reads each row's name, plan status and visit status joined by a bar, skipping children
     * without a customer name.
     */
    private fun rows(rv: RecyclerView): List<String> {
        TestSupport.waitFor { rv.adapter != null && rv.childCount > 0 }
        // Only laid-out children are read, so rows beyond the visible area are not included.
        return (0 until rv.childCount).filter { rv.getChildAt(it).findViewById<View>(R.id.customer_name) != null }.map { i ->
            listOf(R.id.customer_name, R.id.plan_status, R.id.visit_status).joinToString("|") { rv.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    @Test
    fun viewTabShowsPlanAndVisitStatusByDate() {
        val activity = journey("9000000002")
        val view = activity.page<ViewFragment>()
        // Each date pick sends a request; answered waits until the tab's dialog closes so the rows
        // read next are the new ones.
        val answered = { TestSupport.waitFor { !activity.fragment<ViewFragment>().progressDialog.isShowing } }
        val days = dates(Config.VIEW_DATES)
        view.pick(R.id.date_selector, days[2])
        assertTrue(answered())
        // Each date index has its own seeded plans, covering approved, rejected and pending
        // outcomes.
        assertEquals(listOf("For Apex Logistics|Approved|Missed", "For Orbit Software|Approved|Visited"), rows(view.findViewById(R.id.recycleView)))
        view.pick(R.id.date_selector, days[3])
        assertTrue(answered())
        assertEquals(listOf("For Lotus Hotel|Rejected|Visit not allowed"), rows(view.findViewById(R.id.recycleView)))
        view.pick(R.id.date_selector, days[4])
        assertTrue(answered())
        assertEquals(listOf("For Sharma Traders|Pending|Pending", "For Gupta Electronics|Pending|Pending"), rows(view.findViewById(R.id.recycleView)))
    }

    @Test
    fun approveActsOnThePlanOfTheChosenUser() {
        // Signs in as the approving user.
        val activity = journey("9000000004")
        val approve = activity.page<ApproveFragment>()
        approve.pick(R.id.date_selector, dates(Config.APPROVE_DATES)[0])
        assertTrue(TestSupport.waitFor { !activity.fragment<ApproveFragment>().progressDialog.isShowing })
        // Choosing the target user limits the list to that user's plans.
        approve.pick(R.id.target_selector, "vikram3 (9000000003)")
        val rv = approve.findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(listOf("For Blue Star Foods|Pending|Pending"), rows(rv))
        // The plan's item sits at adapter position 1 behind a non-customer child; scrolling there
        // makes sure its holder is bound before the click.
        rv.scrollToPosition(1)
        TestSupport.waitFor { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.b_action_approve).performClick()
        TestSupport.waitForRequest(server, "validateJP")
        // Only plan 502 becomes approved; plan 501 keeps its earlier status.
        val status = server.rows("enterprise", "plans").associate { it.str("JP_MST_ID") to it.str("PLAN_STATUS") }
        assertEquals("A", status["502"])
        assertEquals("I", status["501"])
    }

    @Test
    fun markVisitShowsTheCustomerPickedInTheLastCity() {
        val home = home("9000000002")
        drawer(home, R.id.nav_fieldVisit)
        val visits = TestSupport.next(home, VisitsActivity::class.java)
        visits.findViewById<View>(R.id.markVisit).performClick()
        val mark = visits.page<MarkVisitMainFragment>()
        // A customer is picked in one city, then the city changes, so the detail must follow the
        // later choice.
        mark.cascade("Delhi", "North", "Connaught Place", "New Delhi")
        mark.pick(R.id.name_selector, "Sharma Traders")
        mark.cascade("Delhi", "South", "Saket", "South Delhi")
        mark.pick(R.id.name_selector, "Apex Logistics")
        val tabs = mark.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Information", "Image", "Locate"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val detail = visits.page<MarkDetailFragment>()
        TestSupport.waitFor { detail.findViewById<TextView>(R.id.customer_name).text == "Apex Logistics" }
        assertEquals("12 Main Road, Saket", detail.findViewById<TextView>(R.id.customer_address).text.toString())
        // The image page uploads a picture for the customer picked.
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        visits.page<DisplayVisitImageFragment>().findViewById<View>(R.id.b_action_update_image).performClick()
        // The camera intent is answered with a small bitmap in the data extra.
        val camera = shadowOf(visits).nextStartedActivityForResult.intent
        shadowOf(visits).receiveResult(camera, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        TestSupport.waitForRequest(server, "updateVisitImage")
        // The upload must name the customer picked after the city change.
        assertEquals("C003", server.requests.last { it.first == "updateVisitImage" }.second["custID"])
    }

    @Test
    fun targetContactsUpdateSendsOnlyTheCurrentFields() {
        val home = home("9000000002")
        drawer(home, R.id.navigation_target)
        // Waits for the second getZoneCityDetails call before touching the target page.
        TestSupport.waitForRequest(server, "getZoneCityDetails", 2)
        val target = home.page<TargetDetailsFragment>()
        target.cascade("Delhi", "North", "Karol Bagh", "New Delhi")
        target.pick(R.id.name_selector, "Gupta Electronics")
        val update = TestSupport.next(home, TargetDetailUpdateFragment::class.java)
        assertEquals("Gupta Electronics", update.findViewById<TextView>(R.id.et_name).text.toString())
        val form = update.page<CustomerDetailsUpdateFragment>()
        val itNumber = form.findViewById<TextView>(R.id.et_it_contact_number)
        assertEquals("9840000001", itNumber.text.toString())
        // Two updates in a row, each waiting for its own call count, so the second request must
        // carry only the newer number.
        for (n in listOf("9840000011", "9840000022")) {
            itNumber.text = n
            form.findViewById<View>(R.id.b_action_update_details).performClick()
            TestSupport.waitFor { server.requests.count { it.first == "updateCustMaster" } == (if (n.endsWith("11")) 1 else 2) }
        }
        val sent = JSONArray(server.requests.last { it.first == "updateCustMaster" }.second["jsonStrParam"])
        // The payload is the full list of fourteen code and value pairs, not just the changed
        // field.
        assertEquals(14, sent.length())
        assertEquals("9840000022", (0 until sent.length()).map { sent.getJSONObject(it) }.single { it.getString("pCode") == "IT_CONTACT_NO" }.getString("pValue"))
        assertEquals("C002", server.requests.last { it.first == "updateCustMaster" }.second["custID"])
        // The server's customer row must hold the last number sent.
        assertEquals("9840000022", server.rows("visit", "customers").single { it.str("custID") == "C002" }.str("IT_CONTACT_NO"))
    }

    @Test
    fun targetAndMarkVisitScreensDropOldNamesAndCloseTheirProgressDialogWhenTheServerIsDown() {
        // Adds a city with no customers under the same branch.
        server.table("visit", "locations").add(obj("STATE" to "Delhi", "zone" to "North", "branch" to "Karol Bagh", "city" to "Gurgaon"))
        val home = home("9000000002")
        drawer(home, R.id.navigation_target)
        TestSupport.waitForRequest(server, "getZoneCityDetails", 2)
        val target = home.page<TargetDetailsFragment>()
        target.cascade("Delhi", "North", "Karol Bagh", "New Delhi")
        TestSupport.waitForRequest(server, "getCustomerMaster")
        // A city without customers leaves no names of the last city to pick.
        target.pick(R.id.city_selector, "Gurgaon")
        TestSupport.waitForRequest(server, "getCustomerMaster", 2)
        // Choosing the empty city must leave the name list empty rather than keep the previous
        // city's names.
        assertTrue(TestSupport.waitFor { (target.findViewById<Spinner>(R.id.name_selector).adapter?.count ?: 0) == 0 })
        target.pick(R.id.city_selector, "New Delhi")
        target.pick(R.id.name_selector, "Gupta Electronics")
        val form = TestSupport.next(home, TargetDetailUpdateFragment::class.java).fragment<CustomerDetailsUpdateFragment>()
        // With the server stopped, the update request fails and the form's dialog must close.
        server.stop()
        form.view!!.findViewById<View>(R.id.b_action_update_details).performClick()
        assertTrue(TestSupport.waitFor { !form.progressDialog.isShowing })
        // Reopening the target screen with the server down must also close the dialog of its
        // failed request.
        drawer(home, R.id.navigation_target)
        shadowOf(Looper.getMainLooper()).idle()
        val again = home.fragment<TargetDetailsFragment>()
        assertTrue(TestSupport.waitFor { !again.progressDialog.isShowing })
        drawer(home, R.id.nav_fieldVisit)
        val visits = TestSupport.next(home, VisitsActivity::class.java)
        visits.findViewById<View>(R.id.markVisit).performClick()
        val mark = visits.fragment<MarkVisitMainFragment>()
        assertTrue(TestSupport.waitFor { !mark.progressDialog.isShowing })
    }

    /**
     * Waits for the second getCustF001Details call before returning the enterprise page.
     */
    private fun enterprise(): Pair<HomeActivity, View> {
        val home = home("9000000002")
        drawer(home, R.id.navigation_enterpriseDetails)
        TestSupport.waitForRequest(server, "getCustF001Details", 2)
        return home to home.page<EnterpriseDetailFragment>()
    }

    /** Types [query] into the SNG search, which must leave the one customer [name], and opens it. */
    private fun View.lookUp(query: String, name: String) {
        val list = findViewById<ListView>(R.id.list)
        findViewById<TextView>(R.id.cust_dn_number).text = query
        // Waits until the filtered list shows exactly one row, both in the adapter and on screen.
        TestSupport.waitFor { list.childCount == 1 && list.adapter.count == 1 }
        assertEquals(name, list.getChildAt(0).text(R.id.customer_names))
        list.getChildAt(0).performClick()
        // Opening the row fetches the full record through homeSummEntF001.
        TestSupport.waitForRequest(server, "homeSummEntF001")
    }

    /** Looks the seeded account up and opens the screen that [button] starts. */
    private fun <T : android.app.Activity> fromLookup(button: Int, cls: Class<T>): T {
        val (home, v) = enterprise()
        v.lookUp("SNG1001", "Sharma Traders Pvt Ltd")
        v.findViewById<View>(button).performClick()
        return TestSupport.next(home, cls)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun enterpriseLookupBySngListFilterAndByOtherNumber() {
        val (_, v) = enterprise()
        // The search also matches city text, here given in lower case.
        v.lookUp("south delhi", "Apex Logistics")
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.contentView).visibility)
        assertEquals(listOf("Apex Logistics", "01141000002", "2360.00"), listOf(R.id.customer_name, R.id.dn_edt, R.id.outstanding_amount).map { v.text(it) })
        // The other-number mode uses its own field and button, and each lookup sends the number as
        // p_value.
        v.findViewById<RadioButton>(R.id.oth).performClick()
        // An unknown number must show the error text instead of a record.
        for ((number, name) in listOf("01141000001" to "Sharma Traders Pvt Ltd", "0000" to "")) {
            v.findViewById<TextView>(R.id.cust_dn_oth).text = number
            v.findViewById<View>(R.id.dn_number).performClick()
            // Waits until the last request is this number's lookup, then gives the answer time to
            // display.
            TestSupport.waitFor { server.requests.last().second["p_value"] == number }
            TestSupport.waitFor(2) { false }
            if (name != "") assertEquals(listOf(name, "11300.00"), listOf(v.text(R.id.customer_name), v.text(R.id.outstanding_amount)))
            else assertEquals(View.VISIBLE, v.findViewById<View>(R.id.error_text).visibility)
        }
    }

    /**
     * Waits until the list of fragment T has laid out at least one row.
     */
    private inline fun <reified T : Fragment> FragmentActivity.list(): ListView =
        page<T>().findViewById<ListView>(R.id.list).also { l -> TestSupport.waitFor { l.childCount > 0 } }

    @Test
    fun enterpriseHistoryTabsShowTheAccountsRecords() {
        val history = fromLookup(R.id.history, EnterpriseHistoryF001Activity::class.java)
        // Both fault tickets of the account appear, in the order the server returned them.
        assertEquals(listOf("TT7001", "TT7002"), history.list<EnterpriseFaultHistoryFragment>().let { l -> (0 until l.childCount).map { l.getChildAt(it).text(R.id.ticket) } })
        val request = history.list<EnterpriseRequestHistoryFragment>().getChildAt(0)
        assertEquals(listOf("Provisioning", "Nitin Verma", "Upgrade to 200 Mbps", "anita2"), listOf(R.id.assigned_dep, R.id.assigned_user, R.id.notes, R.id.logged_by).map { request.text(it) })
        assertEquals(listOf("INV2401", "11800.00"), history.list<EnterPriseBillHistoryFragment>().getChildAt(0).let { listOf(it.text(R.id.invoice), it.text(R.id.amount)) })
        assertEquals("RC3001", history.list<EnterprisePaymentHistoryFragment>().getChildAt(0).text(R.id.receipt))
    }

    @Test
    fun requestLoggedFromTheLookupGoesToTheAccount() {
        val log = fromLookup(R.id.log_request, LogRequestActivity::class.java)
        log.window.decorView.pick(R.id.fault_selector, "Service")
        log.window.decorView.pick(R.id.category_selector, "Address change")
        log.findViewById<TextView>(R.id.remarks_edt).text = "Moving to Sector 5"
        log.findViewById<View>(R.id.submit_btn).performClick()
        // Waits for the second getFleetDetails call before reading what the server stored.
        TestSupport.waitForRequest(server, "getFleetDetails", 2)
        // The stored request is the newest one on the looked-up account.
        val logged = server.rows("enterprise", "accounts").single { it.str("SNG") == "SNG1001" }.getAsJsonArray("requests").last().asJsonObject
        assertEquals(listOf("Service", "Address change", "Provisioning", "Moving to Sector 5", "anita2"),
            listOf("CALLTYPE", "CATEGORY", "ASSIGNED_DEP", "NOTES", "LOGGED_BY").map { logged.str(it) })
    }

    @Test
    fun requestCategoryMustBeOfTheTypeNowChosenAndAFailedSubmitClosesTheDialog() {
        val log = fromLookup(R.id.log_request, LogRequestActivity::class.java)
        log.window.decorView.pick(R.id.fault_selector, "Service")
        log.window.decorView.pick(R.id.category_selector, "Address change")
        // Changing the fault type after choosing a category makes that category invalid, so submit
        // must refuse with a toast.
        log.window.decorView.pick(R.id.fault_selector, "Billing")
        log.findViewById<TextView>(R.id.remarks_edt).text = "Moving to Sector 5"
        log.findViewById<View>(R.id.submit_btn).performClick()
        assertEquals("Please Choose Fault Category", ShadowToast.getTextOfLatestToast())
        log.window.decorView.pick(R.id.category_selector, "Bill dispute")
        // The retry with a valid category fails at the server, and the dialog must close.
        server.stop()
        log.findViewById<View>(R.id.submit_btn).performClick()
        assertTrue(TestSupport.waitFor { !log.progressDialog.isShowing })
    }

    @Test
    fun salesLeadIsSentOnlyWithAValidEmail() {
        val sales = fromLookup(R.id.log_sales, LogSalesActivity::class.java)
        assertEquals("Sharma Traders Pvt Ltd", sales.findViewById<TextView>(R.id.name).text.toString())
        // An address without a domain is refused before any request.
        sales.findViewById<TextView>(R.id.email_id).text = "rohit@"
        sales.findViewById<TextView>(R.id.conn_number).text = "3"
        sales.findViewById<TextView>(R.id.remarks).text = "Branch offices"
        sales.findViewById<TextView>(R.id.locality).text = "Karol Bagh"
        sales.window.decorView.pick(R.id.conn_type, "Leased Line")
        sales.findViewById<View>(R.id.submit_btn).performClick()
        assertEquals("Please Valid Email ID!", ShadowToast.getTextOfLatestToast())
        sales.findViewById<TextView>(R.id.email_id).text = "rohit@sharma.example.com"
        sales.findViewById<View>(R.id.submit_btn).performClick()
        TestSupport.waitForRequest(server, "saleLeadF001")
        // Only the submit with a valid address reached the server.
        assertEquals(1, server.requests.count { it.first == "saleLeadF001" })
        val lead = server.rows("enterprise", "leads").single()
        // The connection type is sent as its code, and the contact number and city come from the
        // looked-up record rather than the form.
        assertEquals(listOf("SNG1001", "Sharma Traders Pvt Ltd", "9811100001", "rohit@sharma.example.com", "New Delhi", "Karol Bagh", "LL", "3"),
            listOf("SNG_NO", "NAME", "contact_no", "email_id", "city", "locality", "conn_type", "NUMBER_CONN").map { lead.str(it) })
    }

    @Test
    fun salesLeadFormClosesItsDialogWhenTheSubmitFails() {
        val sales = fromLookup(R.id.log_sales, LogSalesActivity::class.java)
        sales.findViewById<TextView>(R.id.email_id).text = "rohit@sharma.example.com"
        sales.findViewById<TextView>(R.id.conn_number).text = "3"
        sales.findViewById<TextView>(R.id.remarks).text = "Branch offices"
        sales.window.decorView.pick(R.id.conn_type, "Leased Line")
        // Stopping the server makes the submit fail, and the form's dialog must close.
        server.stop()
        sales.findViewById<View>(R.id.submit_btn).performClick()
        assertTrue(TestSupport.waitFor { !sales.progressDialog.isShowing })
    }
}
