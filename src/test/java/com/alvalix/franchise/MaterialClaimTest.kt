/*
 * Robolectric tests that sign a seeded user in, open the material or claim screen from the home
 * drawer, work its forms and lists, and then check the rows and requests the server recorded.
 * setUp gives each test a fresh server, so rows added in one test are not seen by another. The
 * helpers build on one another: home signs in and starts HomeActivity, drawer picks a menu item,
 * and materials or claims open a screen and wait for its first loads before a test touches it.
 * Clicks are followed by a one-second idle so that replies arriving on other threads reach the
 * views.
 */
package com.alvalix.franchise

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.activity.ClaimViewActivity
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.MaterialApprovalActivity
import com.alvalix.franchise.fragment.ClaimFragment
import com.alvalix.franchise.fragment.MaterialApprovedFragment
import com.alvalix.franchise.fragment.MaterialCommonFragment
import com.alvalix.franchise.fragment.MaterialFragment
import com.alvalix.franchise.fragment.MaterialHistoryFragment
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.StubServer.Companion.str
import java.util.Calendar

/** J40–J45: material requests, approvals and history; conveyance claims, their lines and submission. */
@RunWith(RobolectricTestRunner::class)
class MaterialClaimTest {
    private lateinit var server: StubServer

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    private fun home(msisdn: String): HomeActivity {
        TestSupport.signIn(server, msisdn)
        return TestSupport.start(HomeActivity::class.java).get()
    }

    private fun drawer(home: HomeActivity, item: Int) {
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        // A condition that never holds makes waitFor idle the main looper for the full second, so
        // the fragment change and any posted work run before the caller looks.
        TestSupport.waitFor(1) { false }
    }

    private fun materials(msisdn: String): MaterialCommonFragment {
        val home = home(msisdn)
        drawer(home, R.id.navigation_material)
        val screen = TestSupport.next(home, MaterialCommonFragment::class.java)
        // The count covers all getMatAppHistory requests since the server started, so 2 waits for
        // the screen's first two loads; a later wait that expects one more must pass 3, as the
        // failed-load test does.
        TestSupport.waitForRequest(server, "getMatAppHistory", 2)
        return screen
    }

    /**
     * Finds the first page of type T among the screen's fragments; the !! fails the test at once
     * if that page has no view yet.
     */
    private inline fun <reified T> page(screen: MaterialCommonFragment): View =
        screen.supportFragmentManager.fragments.first { it is T }.view!!

    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    private fun click(root: View, id: Int) { root.findViewById<View>(id).performClick(); TestSupport.waitFor(1) { false } }

    private fun requests() = server.rows("material", "requests")

    @Test
    fun materialRequestGoesToTheReportingManager() {
        val form = page<MaterialFragment>(materials("9000000001"))
        form.findViewById<Spinner>(R.id.material_type).setSelection(1)
        form.findViewById<Spinner>(R.id.zoneFrom).setSelection(0)
        form.findViewById<Spinner>(R.id.zoneTo).setSelection(1)
        type(form, R.id.matDescription, "Two routers")
        type(form, R.id.locFrom, "Store A")
        type(form, R.id.locTo, "Site 9")
        type(form, R.id.receiverName, "Mohan Lal")
        type(form, R.id.receiverContact, "9811100001")
        type(form, R.id.remarks, "Box & Tape 50%")
        click(form, R.id.submit_btn)
        TestSupport.waitForRequest(server, "saveMaterial")
        val saved = requests().last()
        // Position 1 of the type spinner and positions 0 and 1 of the zones must arrive as the
        // seeded names shown. The remark's & and % must survive the request encoding unchanged.
        // approverId is checked even though the form has no field for it.
        assertEquals(listOf("106", "ONT router", "North", "South", "Site 9", "Mohan Lal", "Box & Tape 50%"),
            listOf("approverId", "MAT_TYPE", "ZONE_FROM", "ZONE_TO", "LOC_TO", "REC_NAME", "REMARKS").map { saved.str(it) })
    }

    @Test
    fun materialFormAsksForEachFieldInOrder() {
        val form = page<MaterialFragment>(materials("9000000001"))
        val asked = ArrayList<String>()
        val fill = listOf<() -> Unit>(
            { form.findViewById<Spinner>(R.id.material_type).setSelection(0) }, { type(form, R.id.matDescription, "Cable") },
            { form.findViewById<Spinner>(R.id.zoneFrom).setSelection(0) }, { form.findViewById<Spinner>(R.id.zoneTo).setSelection(2) },
            { type(form, R.id.locFrom, "A") }, { type(form, R.id.locTo, "B") }, { type(form, R.id.receiverName, "C") },
            { type(form, R.id.receiverContact, "9811100002") })
        // Each round presses submit before it fills the next field, so the toast it records must
        // name exactly the field still missing; if a press raised no new toast, the previous text
        // would be recorded twice and the list would not match.
        for (step in fill) {
            click(form, R.id.submit_btn)
            asked.add(ShadowToast.getTextOfLatestToast())
            step()
        }
        // With all eight steps done, the ninth press still meets the empty remarks field, so the
        // form never reaches the server.
        click(form, R.id.submit_btn)
        asked.add(ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Please choose Material Type.", "Please Enter Material Description.", "Please choose Zone From.",
            "Please choose Zone To.", "Please Enter Location  From.", "Please Enter Location  To.", "Please Enter Receiver Name.",
            "Please Enter Receiver Contact.", "Please Enter Remarks."), asked)
        assertTrue(server.requests.none { it.first == "saveMaterial" })
    }

    private fun approval(): MaterialApprovalActivity {
        val list = page<MaterialApprovedFragment>(materials("9000000006")).findViewById<RecyclerView>(R.id.recyclerView)
        // A RecyclerView makes no view holders until it is measured and laid out; without this
        // step, findViewHolderForAdapterPosition gives null and the !! fails.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row click asks the hosting activity, reached through the list's context, to start
        // MaterialApprovalActivity; next builds that activity from the recorded intent.
        return TestSupport.next(list.context as MaterialCommonFragment, MaterialApprovalActivity::class.java)
    }

    @Test
    fun approverApprovesAWaitingRequest() {
        val approval = approval()
        val approve = approval.findViewById<CheckBox>(R.id.chkApprove)
        val reject = approval.findViewById<CheckBox>(R.id.chkReject)
        approve.isChecked = true
        // Checking reject must clear approve, so the two boxes are never both checked; approve is
        // then set again for the submit.
        reject.isChecked = true
        assertFalse(approve.isChecked)
        approve.isChecked = true
        approval.findViewById<Button>(R.id.submit_btn).performClick()
        assertEquals("Please Enter Remarks.", ShadowToast.getTextOfLatestToast())
        approval.findViewById<EditText>(R.id.remark).setText("Issue from store A")
        approval.findViewById<Button>(R.id.submit_btn).performClick()
        TestSupport.waitForRequest(server, "updateMaterialReq")
        assertEquals("Approved", requests().first { it.str("REQ_ID") == "701" }.str("STATUS"))
    }

    @Test
    fun approvalClosesItsDialogWhenTheUpdateFails() {
        val approval = approval()
        approval.findViewById<CheckBox>(R.id.chkApprove).isChecked = true
        approval.findViewById<EditText>(R.id.remark).setText("Issue from store A")
        // Stopping the server makes the update call fail, so this checks only that the wait dialog
        // is dismissed on that failure path, within waitFor's default ten seconds.
        server.stop()
        approval.findViewById<Button>(R.id.submit_btn).performClick()
        assertTrue(TestSupport.waitFor { !approval.progressDialog.isShowing })
    }

    @Test
    fun historyListsOwnRequestsOrSaysNoData() {
        val mine = page<MaterialHistoryFragment>(materials("9000000001"))
        assertEquals(View.VISIBLE, mine.findViewById<RecyclerView>(R.id.recyclerView).visibility)
        assertEquals(1, mine.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // A second HomeActivity is started for another user in the same test; signIn overwrites
        // the stored user first, and this user's empty history must show the blankData text.
        val none = page<MaterialHistoryFragment>(materials("9000000002"))
        assertTrue(TestSupport.waitFor { none.findViewById<TextView>(R.id.blankData).visibility == View.VISIBLE })
    }

    @Test
    fun failedLoadsEmptyTheApprovalListAndCloseTheDialogs() {
        val screen = materials("9000000006")
        val approved = screen.supportFragmentManager.fragments.first { it is MaterialApprovedFragment } as MaterialApprovedFragment
        val history = screen.supportFragmentManager.fragments.first { it is MaterialHistoryFragment } as MaterialHistoryFragment
        // Laying the list out makes childCount the number of rows on screen: one before the
        // failure, then zero once the failing reply has cleared the list and rows lays it out
        // again.
        val list = rows(approved.view!!.findViewById(R.id.recyclerView))
        assertEquals(1, list.childCount)
        // The handler now answers with a failure, and the wait counts to 3 because the screen's
        // first two loads already made two getMatAppHistory requests.
        server.handlers["getMatAppHistory"] = { StubServer.fail("Service unavailable") }
        approved.getMatAppHistory()
        TestSupport.waitForRequest(server, "getMatAppHistory", 3)
        assertEquals(0, rows(list).childCount)
        val form = screen.supportFragmentManager.fragments.first { it is MaterialFragment } as MaterialFragment
        server.stop()
        // With the server stopped, each of the three loads must close its own progress dialog and
        // show one toast, so the count rises by exactly three from this point.
        val toasts = ShadowToast.shownToastCount()
        approved.getMatAppHistory()
        history.getMatAppHistory()
        form.getMatLov()
        assertTrue(TestSupport.waitFor { listOf(approved.progressDialog, history.progressDialog, form.progressDialog).none { it.isShowing } })
        assertEquals(toasts + 3, ShadowToast.shownToastCount())
    }

    private fun claims(): View {
        val home = home("9000000001")
        drawer(home, R.id.navigation_claim)
        TestSupport.waitForRequest(server, "GETMst")
        return home.supportFragmentManager.fragments.first { it is ClaimFragment }.view!!
    }

    /**
     * The same measure-and-layout step as in approval; it returns the list so a call can be
     * chained.
     */
    private fun rows(list: RecyclerView): RecyclerView { list.measure(0, 0); list.layout(0, 0, 1000, 2000); return list }

    @Test
    fun newClaimForAMonthOnceOnly() {
        val screen = claims()
        // The month name in the default locale, for example "March" in an English locale, must
        // match a month spinner item exactly, or first() throws and the test fails.
        val month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.getDefault())
        for (attempt in 1..2) {
            click(screen, R.id.claimAddBtn)
            val dialog = ShadowDialog.getLatestDialog()
            val months = dialog.findViewById<Spinner>(R.id.spinnerMonth)
            months.setSelection((0 until months.adapter.count).first { months.adapter.getItem(it) == month })
            dialog.findViewById<Spinner>(R.id.year).setSelection(0)
            // Idles so that the spinner's selection listener runs before the dialog is submitted.
            TestSupport.waitFor(1) { false }
            dialog.findViewById<Button>(R.id.submitBtn).performClick()
            // The attempt number is the running total of NEW_CLAIM_REQ requests, first 1 and then
            // 2.
            TestSupport.waitForRequest(server, "NEW_CLAIM_REQ", attempt)
        }
        assertEquals(2, server.rows("claim", "claims").size)
        // A second GETMst request reloads the list; only after it does the adapter count reflect
        // the server's two claim rows.
        TestSupport.waitForRequest(server, "GETMst", 2)
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
    }

    @Test
    fun tripLineAmountIsKmTimesRate() {
        val list = rows(claims().findViewById(R.id.recycleView))
        // Tapping the row's image opens the line form as a dialog; its date field then opens a
        // DatePickerDialog, which becomes the latest dialog.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.leyImageClick).performClick()
        val form = ShadowDialog.getLatestDialog()
        form.findViewById<View>(R.id.tv_SelectDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The earliest date allowed is the first day of the month two months back, so in May it is
        // 1 March. Only the day of the year is compared.
        val earliest = Calendar.getInstance().apply { add(Calendar.MONTH, -2); set(Calendar.DAY_OF_MONTH, 1) }
        assertEquals(earliest.get(Calendar.DAY_OF_YEAR), Calendar.getInstance().apply { timeInMillis = picker.datePicker.minDate }.get(Calendar.DAY_OF_YEAR))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor(1) { false }
        form.findViewById<EditText>(R.id.fromTxt).setText("Office")
        form.findViewById<EditText>(R.id.toTxt).setText("Karol Bagh")
        form.findViewById<EditText>(R.id.purposeTxt).setText("Site survey & repair")
        form.findViewById<EditText>(R.id.distance).setText("20")
        // The amount fills in as soon as the distance is typed: 20 km at a rate of 3.5 gives 70.0,
        // and the same rate is sent as RATE_PER_KM.
        assertEquals("70.0", form.findViewById<EditText>(R.id.amountTxt).text.toString())
        form.findViewById<Button>(R.id.submit_btn).performClick()
        TestSupport.waitForRequest(server, "CLAIM_DET_REQ")
        // The line travels as one request parameter, detProps, which holds a JSON object; it is
        // parsed here so that its fields can be read with str.
        val sent = JsonParser.parseString(server.requests.last { it.first == "CLAIM_DET_REQ" }.second["detProps"]).asJsonObject
        assertEquals(listOf("Karol Bagh", "Site survey & repair", "20", "3.5"), listOf("TO_LOC", "PURPOSE", "TOTAL_KM", "RATE_PER_KM").map { sent.str(it) })
    }

    @Test
    fun claimLinesAreSubmittedThenLocked() {
        val list = rows(claims().findViewById(R.id.recycleView))
        val home = list.context as HomeActivity
        // The row's view button starts ClaimViewActivity, which loads the claim's lines through
        // GET_CLAIM_DET.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.viewBtn).performClick()
        val view = TestSupport.next(home, ClaimViewActivity::class.java)
        TestSupport.waitForRequest(server, "GET_CLAIM_DET")
        val lines = rows(view.findViewById(R.id.recyclerView))
        assertEquals(1, lines.adapter!!.itemCount)
        view.findViewById<View>(R.id.finalSubmit).performClick()
        TestSupport.waitForRequest(server, "CLAIM_FINAL_SUB_REQ")
        // Final submission must set the first row of the server's claims table to Submitted.
        assertEquals("Submitted", server.rows("claim", "claims").first().str("STATUS"))
        lines.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_Yes).performClick()
        TestSupport.waitForRequest(server, "CLAIM_REQ_DEL")
        assertEquals(1, server.rows("claim", "lines").size)
        assertEquals("9001", server.requests.last { it.first == "CLAIM_REQ_DEL" }.second["NPC_EC_LC_DET_ID"])
    }
}
