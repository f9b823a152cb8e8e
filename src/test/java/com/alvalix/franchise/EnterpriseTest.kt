package com.alvalix.franchise

import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.JourneyActivity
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

@RunWith(RobolectricTestRunner::class)
class EnterpriseTest {
    private lateinit var server: StubServer

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    private fun home(msisdn: String): HomeActivity {
        TestSupport.signIn(server, msisdn)
        return TestSupport.start(HomeActivity::class.java).get()
    }

    private fun drawer(home: HomeActivity, item: Int) {
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
    }

    private fun journey(msisdn: String): JourneyActivity {
        val home = home(msisdn)
        drawer(home, R.id.navigation_journey_plan)
        return TestSupport.next(home, JourneyActivity::class.java).also { TestSupport.waitForRequest(server, "getUserList") }
    }

    private inline fun <reified T : Fragment> FragmentActivity.page(): View {
        TestSupport.waitFor { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T }.view!!
    }

    /** Chooses the entry [text] the way a tap would, and lets its listener run. */
    private fun View.pick(id: Int, text: String) {
        val s = findViewById<Spinner>(id)
        TestSupport.waitFor { s.adapter != null && (0..s.adapter.count).any { s.adapter.getItem(it).toString() == text } }
        s.setSelection((0..s.adapter.count).first { s.adapter.getItem(it).toString() == text })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.cascade(vararg texts: String) =
        listOf(R.id.state_selector, R.id.zone_selector, R.id.branch_selector, R.id.city_selector).forEachIndexed { i, id -> pick(id, texts[i]) }

    private fun dates(type: Int) = AppStatus.getDates(type)

    @Test
    fun journeyPlanCreatedForCustomersOfTheLastCityChosen() {
        val activity = journey("9000000002")
        assertNotEquals("Error in Response!", ShadowToast.getTextOfLatestToast())
        val create = activity.page<CreateFragment>()
        create.cascade("Delhi", "North", "Connaught Place", "New Delhi")
        TestSupport.waitFor { create.findViewById<View>(R.id.customer_selector).visibility == View.VISIBLE }
        create.findViewById<View>(R.id.customer_selector).performClick()
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        // Another city: the dialog lists only its customers and none is checked from the first city.
        create.cascade("Delhi", "South", "Saket", "South Delhi")
        TestSupport.waitForRequest(server, "getCustomerMaster", 2)
        create.findViewById<View>(R.id.customer_selector).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Apex Logistics", "Lotus Hotel"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        create.pick(R.id.date_selector, dates(Config.CREATE_DATES)[1])
        create.pick(R.id.target_selector, "anita2 (9000000002)")
        create.findViewById<TextView>(R.id.purpose_text_input).text = "Demo"
        create.findViewById<View>(R.id.b_action_create_plan).performClick()
        TestSupport.waitForRequest(server, "createJPdetails")
        val plan = server.rows("enterprise", "plans").last()
        assertEquals("C009", plan.getAsJsonArray("details").single().asJsonObject.str("custID"))
        assertEquals(listOf("102", "102", AppStatus.dateFormat(dates(Config.CREATE_DATES)[1]), "I"),
            listOf("JP_USER", "J_USER", "PLAN_DATE", "PLAN_STATUS").map { plan.str(it) })
    }

    private fun rows(rv: RecyclerView): List<String> {
        TestSupport.waitFor { rv.adapter != null && rv.childCount > 0 }
        return (0 until rv.childCount).filter { rv.getChildAt(it).findViewById<View>(R.id.customer_name) != null }.map { i ->
            listOf(R.id.customer_name, R.id.plan_status, R.id.visit_status).joinToString("|") { rv.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    @Test
    fun viewTabShowsPlanAndVisitStatusByDate() {
        val view = journey("9000000002").page<ViewFragment>()
        val days = dates(Config.VIEW_DATES)
        view.pick(R.id.date_selector, days[2])
        TestSupport.waitForRequest(server, "getJPplanDetailsNew", 1)
        assertEquals(listOf("For Apex Logistics|Approved|Missed", "For Orbit Software|Approved|Visited"), rows(view.findViewById(R.id.recycleView)))
        view.pick(R.id.date_selector, days[3])
        TestSupport.waitForRequest(server, "getJPplanDetailsNew", 2)
        assertEquals(listOf("For Lotus Hotel|Rejected|Visit not allowed"), rows(view.findViewById(R.id.recycleView)))
        view.pick(R.id.date_selector, days[4])
        TestSupport.waitForRequest(server, "getJPplanDetailsNew", 3)
        assertEquals(listOf("For Sharma Traders|Pending|Pending", "For Gupta Electronics|Pending|Pending"), rows(view.findViewById(R.id.recycleView)))
    }

    @Test
    fun approveActsOnThePlanOfTheChosenUser() {
        val approve = journey("9000000004").page<ApproveFragment>()
        approve.pick(R.id.date_selector, dates(Config.APPROVE_DATES)[0])
        approve.pick(R.id.target_selector, "vikram3 (9000000003)")
        val rv = approve.findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(listOf("For Blue Star Foods|Pending|Pending"), rows(rv))
        rv.scrollToPosition(1)
        TestSupport.waitFor { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.b_action_approve).performClick()
        TestSupport.waitForRequest(server, "validateJP")
        val status = server.rows("enterprise", "plans").associate { it.str("JP_MST_ID") to it.str("PLAN_STATUS") }
        assertEquals("A", status["502"])
        assertEquals("I", status["501"])
    }
}
