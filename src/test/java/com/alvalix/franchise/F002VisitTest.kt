/*
 * Drives the visit screens in Robolectric against a stub server and checks what reaches the
 * server. Each test signs in a user, opens a screen, picks list options, fills views by their
 * numeric codes, submits, then reads back the requests and the visit the server stored. The
 * helpers share `form` and `lists`, which only `openForm` sets, so every form test calls it first.
 * `idle` runs the main looper after each click or pick so that posted listeners, requests and
 * dialogs have happened before the assertions.
 */
package com.alvalix.franchise

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.alvalix.franchise.TestSupport.waitForRequest
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.VisitsActivity
import com.alvalix.franchise.common.DynamicLayout
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.f004fragment.AlarmVisit
import com.alvalix.franchise.f004fragment.OtherVisit
import com.alvalix.franchise.f008activity.VehicleAllowance
import com.alvalix.franchise.fragment.MarkVisitF002Fragment
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.StubServer.Companion.str
import stubserver.visit
import java.net.URL
import java.time.Duration

/** Visits hub (J20), the F002 visit form (J21) and its existing-customer pick (J22). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class F002VisitTest {
    private lateinit var server: StubServer

    // Spinners select as on a device: without it Robolectric's setSelection(int) also calls the listener at once.
    @Before fun setUp() { server = TestSupport.startServer(); System.setProperty("robolectric.useRealSpinnerSelection", "true") }
    /**
     * Clearing the property keeps the real spinner selection mode from leaking into other test
     * classes in the same JVM.
     */
    @After fun tearDown() { server.stop(); System.clearProperty("robolectric.useRealSpinnerSelection") }

    /**
     * Advances the main looper clock by 200 ms and runs every task that falls due, including
     * spinner listeners and request callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** Home of the signed-in [msisdn] after the drawer's "field visit" item. */
    private fun drawerFieldVisit(msisdn: String): HomeActivity {
        // Signing in before the activity starts lets HomeActivity read the signed-in user when it
        // is created.
        TestSupport.signIn(server, msisdn)
        val home = TestSupport.start(HomeActivity::class.java).get()
        // Calls the drawer callback directly, as a tap on the field visit menu item would.
        home.onNavigationItemSelected(home.nav_view.menu.findItem(R.id.nav_fieldVisit))
        return home
    }

    /** The F002 user's form, built from getParamList (MARK_VISIT). */
    private fun openForm(): HomeActivity {
        val home = drawerFieldVisit("9000000008")
        assertTrue(waitForRequest(server, "getParamList"))
        // `sent` returns the latest getParamList request, and its "module" entry picks the
        // parameter set used to build the form.
        assertEquals("MARK_VISIT", sent("getParamList")["module"])
        idle()
        // The form is built only once the getParamList reply has been handled, so this lookup must
        // come after `idle`.
        form = home.findViewById(R.id.digitattendence)
        // The item at index `count`, one past the visible options, is the hint. For example,
        // "Select Visit Purpose" becomes the key "Visit Purpose". Spinners without an adapter are
        // skipped.
        lists = all(form).filterIsInstance<Spinner>().filter { it.adapter != null }.associateBy { it.adapter.getItem(it.adapter.count).toString().removePrefix("Select ") }
        return home
    }

    /**
     * Reversing the list makes n = 0 the most recent request to that endpoint and n = 1 the one
     * before. It throws if fewer than n + 1 such requests were sent.
     */
    private fun sent(endpoint: String, n: Int = 0) = server.requests.filter { it.first == endpoint }.reversed()[n].second

    private lateinit var form: LinearLayout
    /** The form's lists by label (from their "Select <label>" hint; lists get no id). */
    private lateinit var lists: Map<String, Spinner>

    private fun <T : View> view(code: Int) = form.findViewById<T>(code)
    /**
     * Depth-first walk that lists each view before its children. A view that is not a ViewGroup
     * yields only itself.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun Spinner.options() = (0 until adapter.count).map { adapter.getItem(it).toString() }
    /**
     * Fails with the full option list when the item is missing, so a pick made before a cascade
     * has filled the list fails here. `idle` lets the selection listener run on the looper.
     */
    private fun Spinner.pick(item: String) { setSelection(options().indexOf(item).also { assertTrue("$item in ${options()}", it >= 0) }); idle() }

    /** Fills the mandatory fields that are not the customer's. */
    private fun fillVisit() {
        // Both options must already be in the lists, which the form fills from getParamList.
        lists.getValue("Visit Purpose").pick("Complaint")
        lists.getValue("Visit Outcome").pick("Resolved")
        view<EditText>(143).setText("Bill explained")
    }

    /**
     * `idle` lets validation, the request and any resulting dialog or toast settle before the
     * caller asserts.
     */
    private fun submit(home: Activity) { home.findViewById<Button>(R.id.b_action_update_details).performClick(); idle() }

    /** pCode -> pValue of the visit the server kept under [batch]. */
    private fun params(batch: String) =
        server.visit(batch)!!.getAsJsonArray("params").associate { it.asJsonObject.str("pCode") to it.asJsonObject.str("pValue") }

    /** Location LIST -> getCust002Details -> state/zone/branch/city cascade -> the customer dialog. */
    private fun customerDialog(home: Activity, location: String, state: String, zone: String, branch: String, calls: Int = 1): Dialog {
        lists.getValue("Location").pick(location)
        // `calls` is how many getZoneCityDetails requests must have arrived in total, so a second
        // city in the same test passes 2.
        assertTrue(waitForRequest(server, "getZoneCityDetails", calls))
        assertEquals(location, sent("getCust002Details")["value"])
        val inner = home.findViewById<View>(R.id.innerview)
        // The picks follow the state, zone, branch, city order because `pick` asserts that each
        // option is already present.
        inner.findViewById<Spinner>(R.id.state_selector).pick(state)
        inner.findViewById<Spinner>(R.id.zone_selector).pick(zone)
        inner.findViewById<Spinner>(R.id.branch_selector).pick(branch)
        inner.findViewById<Spinner>(R.id.city_selector).pick(location)
        inner.findViewById<View>(R.id.customer_selector).performClick()
        idle()
        // Returns whichever dialog opened most recently, which is expected to be the customer list
        // opened by the click.
        return ShadowDialog.getLatestDialog()
    }

    private fun rows(dialog: Dialog): List<String> {
        val list = dialog.findViewById<ListView>(R.id.dialog_ListView)
        // Builds each row through the adapter and reads its text1. The count therefore reflects
        // any search filter currently applied.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.text1).text.toString() }
    }

    @Test
    fun j20_drawerFieldVisit_F002InHome() {
        val f002 = openForm()
        // The F002 user's field visit opens in the home screen's own frame, not in VisitsActivity.
        assertTrue(f002.supportFragmentManager.findFragmentById(R.id.homeframeF008) is MarkVisitF002Fragment)
    }

    @Test
    fun visitsRouting_tabsFragmentAndTitleByDesigAndFCode() {
        val tabs = listOf(R.id.markVisit to "Mark", R.id.fieldVisit to "Field", R.id.other_Visit to "Other", R.id.alarm_Visit to "Alarm")
        // user -> tabs shown, first fragment, title
        val cases = listOf(
            Triple("9000000005", "", "FieldVisitF008Fragment Field Visit"), // EBC F001
            Triple("9000000009", "", "FieldVisitF008Fragment Field Visit"), // F003
            Triple("9000000001", "", "FieldVisitF008Fragment Field Visit"), // F008
            Triple("9000000010", "Mark Other Alarm", "OtherVisit Visits"), // F004
            Triple("9000000012", "", "MarkVisitF006Fragment Mark Visit"), // F006
            Triple("9000000013", "", "MarkVisitF006Fragment Mark Visit"), // F007
            Triple("9000000004", "Mark Field", "FieldVisitF008Fragment Visits"), // ZEH F001
            Triple("9000000011", "", "FieldVisitF008Fragment Visits")) // F005
        for ((msisdn, shown, opened) in cases) {
            TestSupport.signIn(server, msisdn)
            val visits = TestSupport.start(VisitsActivity::class.java).get()
            idle()
            // Joins the labels of the visible tabs with spaces, so an empty string means no tab is
            // shown.
            assertEquals(msisdn, shown, tabs.filter { visits.findViewById<View>(it.first).isShown }.joinToString(" ") { it.second })
            val fragment = visits.supportFragmentManager.findFragmentById(R.id.frameContainer)!!
            // Compares the first fragment's class name together with the action bar title, giving
            // one message per user on failure.
            assertEquals(msisdn, opened, fragment.javaClass.simpleName + " " + visits.supportActionBar!!.title)
            // Only this user's case checks the TYPE value kept in TinyDB.
            if (msisdn == "9000000013") assertEquals("MarkVisit", TinyDB(visits).getString(Key.TYPE))
            if (msisdn == "9000000010") {
                // Switching tabs replaces the fragment in the same container, which is why the
                // container is read again after each click.
                visits.findViewById<View>(R.id.alarm_Visit).performClick(); idle()
                assertTrue(visits.supportFragmentManager.findFragmentById(R.id.frameContainer) is AlarmVisit)
                visits.findViewById<View>(R.id.other_Visit).performClick(); idle()
                assertTrue(visits.supportFragmentManager.findFragmentById(R.id.frameContainer) is OtherVisit)
            }
        }
    }

    @Test
    fun j21_formPhotoSubmitImageAndAllowance() {
        val home = openForm()
        view<EditText>(135).setText("AC00001")
        view<EditText>(136).setText("0114000001")
        lists.getValue("Location").pick("Mumbai")
        fillVisit()

        // The permissions are granted before the click so that the camera intent starts without a
        // permission prompt.
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        DynamicLayout.b_action_update_picture!!.performClick()
        val camera = shadowOf(home).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
        // Returns the bitmap under the "data" extra, the key a thumbnail capture uses, and the
        // preview must then become visible.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertEquals(View.VISIBLE, DynamicLayout.imageView!!.visibility)

        submit(home)
        assertTrue(waitForRequest(server, "updateVisitImage"))
        // With a photo attached, the visit is sent to updateVisitImage, and "1001" is the first
        // batch the stub server assigns.
        assertEquals("1001", sent("updateVisitImage")["BatchID"])
        assertEquals(listOf("Bill explained", ""), listOf("143", "141").map { params("1001")[it] }) // Next Action left on its prompt
        // The stored image is fetched over HTTP from the path the server recorded under "V", so
        // the check covers the whole upload.
        val png = URL(Api.IMAGE_URL + server.visit("1001")!!.getAsJsonObject("images").str("V")).readBytes()
        val stored = BitmapFactory.decodeByteArray(png, 0, png.size)
        // Checks size and one pixel, so a rescaled or recoloured upload would fail.
        assertEquals(listOf(40, 30, 0xFF336699.toInt()), listOf(stored.width, stored.height, stored.getPixel(5, 5)))

        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Visit Update Sucessfully", shadowOf(done).message)
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the success dialog is expected to open VehicleAllowance next.
        assertEquals(VehicleAllowance::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // a second later the form is blank again, its lists back on their prompts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); idle()
        assertEquals(listOf("", "Select Location"), listOf(view<EditText>(143).text.toString(), lists.getValue("Location").selectedItem))
        // Only the Mumbai pick sent getCust002Details, so resetting Location to its prompt sends
        // no further lookup.
        assertEquals(1, server.requests.count { it.first == "getCust002Details" })
    }

    @Test
    fun j22_existingCustomer_cascadeSearchPickFillsAndSubmits() {
        val home = openForm()
        val dialog = customerDialog(home, "New Delhi", "Delhi", "North", "Connaught Place")
        // Before any search, the dialog lists all four customers of the picked branch.
        assertEquals(4, rows(dialog).size)
        dialog.findViewById<EditText>(R.id.search_text).setText("0114000007")
        assertEquals(listOf("Orbit Software(0114000007)"), rows(dialog))
        val list = dialog.findViewById<ListView>(R.id.dialog_ListView)
        // A click on the row's text view selects the customer, which closes the dialog and fills
        // the inner view.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.text1).performClick()
        assertFalse(dialog.isShowing)
        val inner = home.findViewById<View>(R.id.innerview)
        assertEquals(listOf("Orbit Software", "BB 500", "FTTH", "New Delhi"),
            listOf(R.id.name, R.id.plan, R.id.technology, R.id.city).map { inner.findViewById<TextView>(it).text.toString() })

        fillVisit()
        submit(home)
        assertTrue(waitForRequest(server, "updateVisitDetailsNew"))
        // Codes 134 to 137 come from the picked customer, not from text typed into the form.
        assertEquals(listOf("New Delhi", "AC00007", "0114000007", "600"), listOf("134", "135", "136", "137").map { params("1001")[it] })
    }

    @Test
    fun customerDialog_aSecondCityListsOnlyItsCustomers() {
        val home = openForm()
        customerDialog(home, "New Delhi", "Delhi", "North", "Connaught Place").dismiss()
        // The New Delhi dialog was dismissed, so the latest dialog is now Mumbai's, built from the
        // second lookup.
        val dialog = customerDialog(home, "Mumbai", "Maharashtra", "West", "Andheri", calls = 2)
        assertEquals(listOf("Blue Star Foods(0114000004)", "Zenith Motors(0114000010)"), rows(dialog))
    }

    @Test
    fun formRules_groupsListCheckboxDateValuesAndDependentRows() {
        val home = openForm()
        // one header per grp_name, in order; its status and payload views take ids offset from its first code
        assertEquals(listOf("Customer 4", "Visit 5", "Feedback 2"), listOf(134, 138, 143).map {
            form.findViewById<View>(it + 1000000000).let { p -> ((p.parent as ViewGroup).getChildAt(0).findViewById<TextView>(R.id.tvHeader)).text.toString() + " " + (p as ViewGroup).childCount } })
        // A status badge has id code + 1000000, and `createdFromResId` tells which circle drawable
        // it shows.
        val badge = { code: Int -> shadowOf(view<ImageView>(code + 1000000).drawable).createdFromResId }
        // Visit's mandatory lists still on their "Select ..." hints leave it red
        assertEquals(listOf(R.drawable.circle_red, R.drawable.circle_red, R.drawable.circle_red), listOf(badge(134), badge(138), badge(143)))
        view<EditText>(143).setText("Bill explained")
        // Filling the only mandatory field of the Feedback group turns its badge green, while the
        // other groups stay red.
        assertEquals(R.drawable.circle_green, badge(143))

        // DEP_ID/DEP_VALUE: Visit Outcome drives the Next Action options and the Follow-up Date
        val date = view<View>(140)
        lists.getValue("Visit Outcome").pick("Escalate")
        // With "Escalate", the date row is hidden and Next Action offers only that value's
        // options.
        assertEquals(View.GONE, date.visibility)
        assertEquals(listOf("Supervisor", "Zonal Head"), lists.getValue("Next Action").options())
        // Changing Visit Outcome puts Next Action back on its prompt, so a stale option is not
        // carried over.
        assertEquals("Select Next Action", lists.getValue("Next Action").selectedItem)
        lists.getValue("Visit Outcome").pick("Follow Up")
        assertEquals(View.VISIBLE, date.visibility)
        assertEquals(listOf("Call Back", "Revisit"), lists.getValue("Next Action").options())
        assertEquals("Select Next Action", lists.getValue("Next Action").selectedItem)
        lists.getValue("Next Action").pick("Revisit")

        date.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2025, 0, 15) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A click on the checkbox ticks it, and the checked box is sent as "Y".
        view<CheckBox>(142).performClick()
        view<EditText>(135).setText("AC00001")
        view<EditText>(136).setText("0114000001")
        lists.getValue("Location").pick("Pune")
        lists.getValue("Visit Purpose").pick("Retention")
        // Visit turns green only once Purpose, Outcome and the dependent fields are all set.
        assertEquals(R.drawable.circle_green, badge(138))
        submit(home)
        assertTrue(waitForRequest(server, "updateVisitDetailsNew"))
        // 137 and 144 were never filled and go out empty, while 141 carries the Next Action picked
        // under "Follow Up".
        assertEquals(mapOf("134" to "Pune", "137" to "", "138" to "Retention", "139" to "Follow Up", "140" to "15/1/2025 9:05",
            "141" to "Revisit", "142" to "Y", "144" to ""), params("1001").filterKeys { it in setOf("134", "137", "138", "139", "140", "141", "142", "144") })
        // a second later the form is cleared, the date's stored value with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); idle()
        view<EditText>(135).setText("AC00002")
        view<EditText>(136).setText("0114000002")
        lists.getValue("Location").pick("Pune")
        fillVisit()
        submit(home)
        // A second submit creates batch 1002, and the count of 2 waits for this new request.
        assertTrue(waitForRequest(server, "updateVisitDetailsNew", 2))
        // The reset cleared the stored date too, so the second visit sends no Follow-up Date.
        assertEquals("", params("1002")["140"])
    }

    @Test
    fun mandatoryFields_blockSubmitUntilEveryOneIsFilled() {
        val home = openForm()
        view<EditText>(135).setText("AC00001")
        view<EditText>(143).setText("Bill explained")
        lists.getValue("Location").pick("Pune")
        lists.getValue("Visit Purpose").pick("Retention")
        lists.getValue("Visit Outcome").pick("Resolved")
        // A value of only a space counts as empty, so submit is blocked with a toast and no
        // request is sent.
        view<EditText>(136).setText(" ")
        submit(home)
        assertEquals("Please enter all field ", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requests.count { it.first == "updateVisitDetailsNew" })
        // Once every mandatory field holds a value, the same submit goes through.
        view<EditText>(136).setText("0114000001")
        submit(home)
        assertTrue(waitForRequest(server, "updateVisitDetailsNew"))
    }
}
