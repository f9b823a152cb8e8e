/*
 * Robolectric tests of the approver's inbox against a per-test stub server. inbox() signs in the
 * approver, opens Inbox from the drawer, waits for getInboxDetails and returns the expandable
 * list, which groups() reads as group label to task ids. open() expands a group, clicks its first
 * request, builds the started screen from the captured intent and waits for the task details.
 * Decisions are checked in the server's stored tasks. Reloads pause and resume the home
 * controller, which makes the screen fetch the inbox again, so the home field must be set by
 * inbox() first.
 */
package com.alvalix.franchise

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.TestSupport.signIn
import com.alvalix.franchise.TestSupport.start
import com.alvalix.franchise.TestSupport.startServer
import com.alvalix.franchise.TestSupport.waitFor
import com.alvalix.franchise.TestSupport.waitForRequest
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.InboxSelectedItemAttReg
import com.alvalix.franchise.adapter.AttDisplayData
import com.alvalix.franchise.fragment.InboxDetailFragment
import com.alvalix.franchise.model.GetInboxDataResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.StubServer.Companion.str
import stubserver.inboxTask
import stubserver.obj

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    private val server: StubServer = startServer()
    /**
     * Set only by inbox(); reload() and open() use it and fail if no inbox was opened.
     */
    private lateinit var home: ActivityController<HomeActivity>

    /** The approver (FHEAD, everyone reports to her) opens Inbox from the drawer. */
    private fun inbox(): ExpandableListView {
        signIn(server, "9000000006")
        home = start(HomeActivity::class.java)
        home.get().onNavigationItemSelected(home.get().findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_inbox))
        waitForRequest(server, "getInboxDetails")
        return home.get().findViewById(R.id.expListView)
    }

    /**
     * Each child is cast to GetInboxDataResp. associate keeps the last entry when two groups share
     * a label.
     */
    private fun groups(list: ExpandableListView): Map<String, List<String>> {
        val a = list.expandableListAdapter
        return (0 until a.groupCount).associate { g ->
            a.getGroup(g).toString() to (0 until a.getChildrenCount(g)).map { (a.getChild(g, it) as GetInboxDataResp).taskId }
        }
    }

    /** Taps the first request of [group] and returns the screen it opens. */
    private fun open(list: ExpandableListView, group: String): Activity {
        // first throws when no group has this label, failing the test.
        val g = (0 until list.expandableListAdapter.groupCount).first { list.expandableListAdapter.getGroup(it) == group }
        list.expandGroup(g)
        // Clicks the group's first child by its flat list position, which counts the expanded
        // group rows before it.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0)
        // Robolectric records the intent instead of launching it, so the screen is built from the
        // intent's component class. This lets any details screen be opened the same way.
        val intent = shadowOf(home.get()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            .also { waitForRequest(server, "getPulseTaskDetails") }
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun reload() {
        // Counted before the pause/resume so the wait is for the fresh request.
        val asked = server.requests.count { it.first == "getInboxDetails" }
        home.pause().resume()
        waitForRequest(server, "getInboxDetails", asked + 1)
    }

    @Test
    fun inboxGroupsPendingRequestsByType() {
        // Map equality ignores key order, but each group's task ids must match in order.
        assertEquals(mapOf("Attendance Regularisation" to listOf("5005"), "Gate Pass" to listOf("5001"),
            "Local Conveyance" to listOf("5004"), "Leave/OFF Day/Tour (OD)" to listOf("5002", "5003")), groups(inbox()))
    }

    @Test
    fun approvingAGatePassTakesItOutOfTheInbox() {
        val list = inbox()
        val details = open(list, "Gate Pass")
        // The Gate Pass details list shows four rows.
        assertEquals(4, details.findViewById<ListView>(R.id.listView).adapter.count)
        click(details, R.id.chkApprove)
        details.findViewById<EditText>(R.id.remarks).setText("Back by four")
        click(details, R.id.submit_btn)
        waitForRequest(server, "gpLeaveApproval")
        // Approval is stored on the server as status A for that task.
        assertEquals("A", server.inboxTask("5001")!!.str("STATUS"))
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Gate Pass approved", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the success alert finishes the details screen.
        assertEquals(true, waitFor { details.isFinishing })
        val asked = server.requests.count { it.first == "getInboxDetails" }
        home.pause().resume()
        waitForRequest(server, "getInboxDetails", asked + 1)
        // Gate Pass had only this task, so its group disappears once the task is approved.
        assertEquals(setOf("Attendance Regularisation", "Local Conveyance", "Leave/OFF Day/Tour (OD)"), groups(list).keys)
    }

    @Test
    fun approvalNeedsOneExclusiveDecisionAndRemarks() {
        val details = open(inbox(), "Local Conveyance")
        click(details, R.id.submit_btn)
        // Submitting with neither box checked is refused with a toast.
        assertEquals("Please Check Atleast One", ShadowToast.getTextOfLatestToast())
        click(details, R.id.chkApprove)
        click(details, R.id.chkReject)
        // Checking reject unchecks approve, so only one decision stays selected.
        assertEquals(false, details.findViewById<CheckBox>(R.id.chkApprove).isChecked)
        click(details, R.id.submit_btn)
        assertEquals("Please Enter Remarks", ShadowToast.getTextOfLatestToast())
        // Neither refused attempt sent a request; only the third submit, with remarks, does.
        assertEquals(0, server.requests.count { it.first == "gpLeaveApproval" })
        details.findViewById<EditText>(R.id.remarks).setText("No bill attached")
        click(details, R.id.submit_btn)
        waitForRequest(server, "gpLeaveApproval")
        assertEquals("R", server.inboxTask("5004")!!.str("STATUS"))
    }

    @Test
    fun regularisationDatesAreDecidedOneByOneWithAReason() {
        val reg = open(inbox(), "Attendance Regularisation")
        val rows = reg.findViewById<RecyclerView>(R.id.attReg_recyclerView)
        // Waits for both regularisation dates to load before submitting.
        waitFor { rows.adapter?.itemCount == 2 }
        click(reg, R.id.submit_btn)
        // Submitting before a reason is chosen is refused.
        assertEquals("Please Select one Reason ", ShadowToast.getTextOfLatestToast())
        // Scrolling makes a view holder exist for the second row before its checkbox is clicked.
        rows.scrollToPosition(1)
        waitFor { rows.findViewHolderForAdapterPosition(1) != null }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.checkReject).performClick()
        reg.findViewById<Spinner>(R.id.attRegDrop).setSelection(2)
        waitFor(1) { false }
        click(reg, R.id.submit_btn)
        waitForRequest(server, "AttLeaveRegulariztion")
        val task = server.inboxTask("5005")!!
        assertEquals("C", task.str("STATUS"))
        // The untouched first date is sent as approved and the second as rejected; both carry the
        // chosen reason and the employee code.
        assertEquals(listOf("R901 APP OFF E0001 01-08-2026", "R902 REJC OFF E0001 02-08-2026"), task.getAsJsonArray("decisions").map {
            val d = it.asJsonObject; "${d.str("RAD_ID")} ${d.str("Status")} ${d.str("Reason")} ${d.str("EmpCode")} ${d.str("Date")}" })
    }

    @Test
    fun regularisationSubmittedBeforeItsDatesArriveIsSentWithoutThem() {
        signIn(server, "9000000006")
        // The server stops before the screen opens, so loading its dates fails and shows the first
        // toast.
        server.stop()
        val reg = start(InboxSelectedItemAttReg::class.java, Intent(TestSupport.app, InboxSelectedItemAttReg::class.java)
            .putExtra("header", "Attendance Regularisation").putExtra("REQUEST_CODE", "AR").putExtra("TASK_ID", "5005")
            .putExtra("userName", "Ravi Kumar").putExtra("empCode", "E0001")).get()
        assertTrue(waitFor { ShadowToast.shownToastCount() == 1 })
        reg.findViewById<Spinner>(R.id.attRegDrop).setSelection(2)
        waitFor(1) { false }
        click(reg, R.id.submit_btn)
        // Submitting without loaded dates shows a second toast instead of hanging.
        assertTrue(waitFor { ShadowToast.shownToastCount() == 2 })
    }

    @Test
    fun aRejectedDateStillShowsRejectedWhenItsRowIsBoundAgain() {
        val reg = open(inbox(), "Attendance Regularisation")
        val rows = reg.findViewById<RecyclerView>(R.id.attReg_recyclerView)
        waitFor { rows.adapter?.itemCount == 2 }
        rows.scrollToPosition(1)
        waitFor { rows.findViewHolderForAdapterPosition(1) != null }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.checkReject).performClick()
        // The row is bound again to a fresh holder, as when it scrolls back into view.
        val adapter = rows.adapter as AttDisplayData
        // A new holder bound to position 1 must show the rejection, so the choice has to be kept
        // by the adapter, not by the old row view.
        val row = adapter.onCreateViewHolder(rows, 0).also { adapter.onBindViewHolder(it, 1) }.itemView
        assertEquals(listOf(false, true), listOf(R.id.checkApprove, R.id.checkReject).map { row.findViewById<CheckBox>(it).isChecked })
    }

    @Test
    fun aTypeSentUnderTwoCodesKeepsAllItsRequests() {
        // A second request code is mapped to the same type label, and a copy of task 5002 is filed
        // under it as 5008.
        server.table("inbox", "requestTypes").add(obj("REQUEST_CODE" to "AL", "REQUEST_TYPE" to "Leave/OFF Day/Tour (OD)", "screen" to "approval"))
        server.table("inbox", "tasks").add(server.inboxTask("5002")!!.deepCopy().apply { addProperty("taskId", "5008"); addProperty("REQUEST_CODE", "AL") })
        // The single group holds the new task first, then the original two.
        assertEquals(listOf("5008", "5002", "5003"), groups(inbox())["Leave/OFF Day/Tour (OD)"])
    }

    @Test
    fun reloadShowsNoPendingThenNewRequestsAndAnErrorClosesTheDialog() {
        val list = inbox()
        val error = home.get().findViewById<TextView>(R.id.error_text)
        // Marking every task approved leaves nothing pending, so the reload shows an empty list
        // and the error text.
        server.rows("inbox", "tasks").forEach { it.addProperty("STATUS", "A") }
        reload()
        assertEquals(emptyMap<String, List<String>>(), groups(list))
        assertEquals(View.VISIBLE, error.visibility)
        // Reopening one task brings the list back and hides the error text.
        server.inboxTask("5001")!!.addProperty("STATUS", "P")
        reload()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(list.visibility, error.visibility))
        assertEquals(mapOf("Gate Pass" to listOf("5001")), groups(list))
        // The fragment is read before the server stops, so its progress dialog can be checked
        // after the failed reload.
        val fragment = home.get().supportFragmentManager.fragments.first { it is InboxDetailFragment } as InboxDetailFragment
        server.stop()
        home.pause().resume()
        assertTrue(waitFor { !fragment.progressDialog.isShowing })
    }
}
