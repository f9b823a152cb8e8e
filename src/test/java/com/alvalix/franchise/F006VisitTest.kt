/*
 * Exercises the F006 and F007 visit form and the F007 tower project screen under Robolectric, with
 * a stub server per test. open signs in, selects a drawer item, waits until the submit button
 * exists and lets pending layout run. Field Visit leads to VisitsActivity, while tower projects
 * stay inside HomeActivity. The form's own lists are found by walking the form and skipping
 * spinners that have ids. pickCustomer goes down the location selectors and then through a
 * searchable dialog. submit returns how many visit uploads the server has seen, so tests compare
 * counts to tell a blocked submit from one that was sent.
 */
package com.alvalix.franchise

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import com.alvalix.franchise.TestSupport.waitFor
import com.alvalix.franchise.TestSupport.waitForRequest
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.VisitsActivity
import com.alvalix.franchise.f008activity.VehicleAllowance
import com.google.gson.JsonObject
import com.rengwuxian.materialedittext.MaterialEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.StubServer.Companion.str
import java.time.Duration

/** J25 F006/F007 mark visit and J26 F007 tower projects (MarkVisitF006Fragment + DynamicLayoutF006). */
@RunWith(RobolectricTestRunner::class)
class F006VisitTest {
    /**
     * JUnit creates a new instance per test, so every test has its own server.
     */
    private val server: StubServer = TestSupport.startServer()

    @After
    fun stop() {
        // Runs after each test, whatever its outcome.
        server.stop()
    }

    /** Signs in, picks the drawer item and returns the activity showing the form once it is built. */
    private fun open(msisdn: String, item: Int): Activity {
        // Signs in against this server before HomeActivity starts.
        TestSupport.signIn(server, msisdn)
        val home = TestSupport.start(HomeActivity::class.java).get()
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        // Only Field Visit starts another activity; other items swap the content inside home, so
        // the form is looked up there.
        val screen = if (item == R.id.nav_fieldVisit) TestSupport.next(home, VisitsActivity::class.java) else home
        // The submit button exists only once the form is built, so its presence marks the screen
        // as ready.
        waitFor { screen.findViewById<View>(R.id.b_action_update_details) != null }
        // Lets freshly built spinners run their first selection callbacks before the test touches
        // them.
        settle()
        return screen
    }

    /** Runs what is due on the main looper, layout passes (spinner selections) included. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** The form's lists, in form order (unlike the location spinners, they carry no id). */
    private fun lists(screen: Activity): List<Spinner> {
        // Depth-first, with each parent before its children, so the lists come out in form order.
        fun walk(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { walk(v.getChildAt(it)) } else listOf()
        // The location selectors are the spinners that carry ids, so dropping those leaves only
        // the form's own lists.
        return walk(screen.findViewById(R.id.digitattendence)).filterIsInstance<Spinner>().filter { it.id == View.NO_ID }
    }

    /** The form's text field with code [code] (its view id). */
    private fun text(screen: Activity, code: Int): EditText = screen.findViewById(code)

    private fun choose(spinner: Spinner, item: String) {
        // Searches the real positions only; an item that isn't present makes first throw and fails
        // the test.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == item })
        settle()
    }

    /** Picks state, zone, branch and city, then row [row] of the [found] customers found by searching [search]. */
    private fun pickCustomer(screen: Activity, vararg location: String, search: String, found: Int = 1, row: Int = 0) {
        // The state selector fills asynchronously, and choosing before it has items would find
        // nothing.
        waitFor { (screen.findViewById<Spinner>(R.id.state_selector).adapter?.count ?: 0) > 0 }
        val ids = listOf(R.id.state_selector, R.id.zone_selector, R.id.branch_selector, R.id.city_selector)
        // Names map to the selectors by position, from state down, each choice followed by
        // settling.
        location.forEachIndexed { i, name -> choose(screen.findViewById(ids[i]), name) }
        // The customer field is shown only after a city is chosen.
        assertTrue(waitFor { screen.findViewById<View>(R.id.customer_selector).visibility == View.VISIBLE })
        // Clicking the field opens a dialog with a search box and a list, taken here as the latest
        // dialog.
        screen.findViewById<View>(R.id.customer_selector).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Typing filters the list, and the wait checks that exactly found rows remain before row
        // is tapped.
        picker.findViewById<EditText>(R.id.search_text).setText(search)
        val list = picker.findViewById<ListView>(R.id.dialog_ListView)
        waitFor { list.adapter.count == found }
        // A null view is enough for the list's item listener, which fills the name and customer id
        // fields.
        list.performItemClick(null, row, 0)
    }

    private fun submit(screen: Activity): Int {
        screen.findViewById<Button>(R.id.b_action_update_details).performClick()
        // The condition never holds, so this only waits out its limit of 1 while pending work runs
        // and the submit's request can reach the server.
        waitFor(1) { false }
        // Returns the running total of visit uploads, so a blocked submit leaves the count
        // unchanged.
        return server.requests.count { it.first == "updateVisitDetailsNew" }
    }

    /**
     * Finds the sent answer whose pCode equals code; first throws if that code wasn't sent.
     */
    private fun value(visit: JsonObject, code: Int): String =
        visit.getAsJsonArray("params").map { it.asJsonObject }.first { it.str("pCode") == "$code" }.str("pValue")

    @Test
    fun f006MarkVisit() {
        val visits = open("9000000012", R.id.nav_fieldVisit)
        pickCustomer(visits, "Delhi", "North", "Connaught Place", "New Delhi", search = "nova")
        // Tapping the searched row fills the name and customer id fields.
        assertEquals("Nova Textiles", visits.findViewById<MaterialEditText>(R.id.name).text.toString())
        assertEquals("C008", visits.findViewById<MaterialEditText>(R.id.customer_id).text.toString())
        val lists = lists(visits)
        // The lists are picked in the order 0, 2, 1, 3; the NA values expected for codes 92 and 85
        // below follow from these choices.
        choose(lists[0], "Service")
        choose(lists[2], "Relocation")
        choose(lists[1], "NOT MET")
        choose(lists[3], "NO")
        // Field 91 takes the amount and keeps it as typed.
        text(visits, 91).setText("1250.50")
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        visits.findViewById<Button>(R.id.b_action_update_picture).performClick()
        val photo = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        shadowOf(visits).receiveResult(shadowOf(visits).nextStartedActivityForResult.intent, Activity.RESULT_OK, photo)

        // Exactly one visit was sent.
        assertEquals(1, submit(visits))
        // The image upload follows the visit, so it is awaited before the stored row and images
        // are read.
        waitForRequest(server, "updateVisitImage")
        val visit = server.rows("visit", "visits").last()
        assertEquals(listOf("F006", "C008", "NA", "NA", "Relocation", "1250.50"),
            listOf(visit.str("F_CODE"), value(visit, 80), value(visit, 92), value(visit, 85), value(visit, 88), value(visit, 91)))
        assertTrue(server.images.containsKey(visit.getAsJsonObject("images").str("V")))
        // Accepting the success dialog goes on to VehicleAllowance.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(VehicleAllowance::class.java.name, shadowOf(visits).nextStartedActivity.component!!.className)
        // a second later the lists are back on their "Select ..." prompts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A list showing its prompt reports a selected position equal to the adapter count, one
        // past the last real item.
        assertTrue(lists.all { it.selectedItemPosition == it.adapter.count })
    }

    @Test
    fun numberLimitsAndMandatoryCheck() {
        val visits = open("9000000012", R.id.nav_fieldVisit)
        // Amount Collected, length "8.2": no leading zero, 8 digits before the point, 2 after, one point.
        val amount = text(visits, 91)
        "0123456789.123.".forEach { amount.append("$it") }
        // Each character is appended on its own, as typing would. The filter drops the leading 0,
        // the ninth integer digit 9, the third decimal 3 and the second point, which leaves
        // 12345678.12.
        assertEquals("12345678.12", amount.text.toString())

        // Nothing is chosen yet, so submit sends nothing and shows the toast.
        assertEquals(0, submit(visits))
        assertEquals("Please enter all field ", ShadowToast.getTextOfLatestToast())
        pickCustomer(visits, "Delhi", "South", "Saket", "South Delhi", search = "lotus")
        val lists = lists(visits)
        choose(lists[0], "Sales")
        choose(lists[1], "MET")
        choose(lists[3], "NO")
        // "MET" shows contact person, number and discussion, which are mandatory.
        assertEquals(View.VISIBLE, text(visits, 85).visibility)
        // With MET chosen but its three fields empty, submit is still blocked.
        assertEquals(0, submit(visits))
        text(visits, 85).setText("Mr Rao")
        text(visits, 86).setText("9811122233")
        text(visits, 87).setText("Renewal discussed")
        // With the three fields filled, the visit goes out.
        assertEquals(1, submit(visits))
        // The customer found by the "lotus" search is sent as the answer to code 80.
        assertEquals("C009", value(server.rows("visit", "visits").last(), 80))
    }

    @Test
    fun f007CustomerDetailsFromMsisdn() {
        val visits = open("9000000013", R.id.nav_fieldVisit)
        pickCustomer(visits, "Delhi", "North", "Karol Bagh", "New Delhi", search = "karol")
        // For F007, picking a customer fills dynamic_items with three fields of that customer's
        // details, added asynchronously.
        val items = visits.findViewById<LinearLayout>(R.id.dynamic_items)
        waitFor { items.childCount == 3 }
        // Each field is rendered as label=value, so every label is checked together with its
        // value.
        val shown = (0 until items.childCount).map { (items.getChildAt(it) as MaterialEditText).let { f -> "${f.floatingLabelText}=${f.text}" } }
        assertEquals(listOf("Site ID=DL-T-0102", "Tower Type=Ground Based", "Height (m)=40"), shown)
    }

    @Test
    fun towerProjects() {
        val home = open("9000000013", R.id.navigation_towerProject)
        // The tower project form has no innerview, unlike the visit form.
        assertNull(home.findViewById(R.id.innerview))
        text(home, 301).setText("Sector 62 rooftop")
        choose(lists(home)[0], "New Tower")
        text(home, 303).setText("Plot 12, Sector 62")
        assertEquals(1, submit(home))
        val visit = server.rows("visit", "visits").last()
        assertEquals(listOf("F007", "Sector 62 rooftop", "New Tower"), listOf(visit.str("F_CODE"), value(visit, 301), value(visit, 302)))
        // The success dialog may come after the request, and getLatestAlertDialog can be null
        // until then, so the wait polls for its message.
        assertTrue(waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "Visit Update Sucessfully" })
    }

    @Test
    fun twoCustomersOfOneNameAreToldApart() {
        // Copies the seeded C008 customer under another id, so that two customers share one name.
        val nova = server.rows("visit", "customers").first { it.str("custID") == "C008" }
        server.table("visit", "customers").add(nova.deepCopy().apply { addProperty("custID", "C099") })
        val visits = open("9000000012", R.id.nav_fieldVisit)
        // The search finds both, and row 1 is the copy.
        pickCustomer(visits, "Delhi", "North", "Connaught Place", "New Delhi", search = "nova", found = 2, row = 1)
        assertEquals("C099", visits.findViewById<MaterialEditText>(R.id.customer_id).text.toString())
    }
}
