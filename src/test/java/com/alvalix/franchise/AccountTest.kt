/*
 * Robolectric tests that drive launch, sign-in, update prompt, drawer, logout and profile flows
 * against a stub server started by each test. Small helpers do the common steps: db reads what the
 * app stored, started peeks at the activity an activity launched, dialogWith finds a showing
 * dialog by its message, and login and register type into the login form and tap its buttons. Each
 * test arranges server tables, handlers or network state first, then checks the requests the
 * server saw, the keys stored on the device and the screen that opened. Request waits count every
 * call of that name made so far in the test, so each count depends on the steps before it.
 */
package com.alvalix.franchise

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Telephony
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alvalix.franchise.TestSupport.app
import com.alvalix.franchise.TestSupport.signIn
import com.alvalix.franchise.TestSupport.start
import com.alvalix.franchise.TestSupport.startServer
import com.alvalix.franchise.TestSupport.waitFor
import com.alvalix.franchise.TestSupport.waitForRequest
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.LoginActivity
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.obj
import stubserver.sentOtp
import stubserver.user
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so every use constructs a TinyDB on the application context instead of holding one
     * across steps.
     */
    private val db get() = TinyDB(app)

    /**
     * Peeks rather than takes, so the started intent stays queued and later checks on the same
     * activity still see it; null when nothing started or the intent has no component.
     */
    private fun started(from: Activity): String? = shadowOf(from).peekNextStartedActivity()?.component?.className

    /**
     * Searches every dialog shown in the run and keeps the last that is still showing and whose
     * standard message view contains the text; dialogs without that view never match.
     */
    private fun dialogWith(text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true
    }

    /**
     * Starts a new login screen, submits the number and blocks until the server has seen
     * validateLoginDetails, so callers can read the OTP it issued.
     */
    private fun login(server: StubServer, msisdn: String): LoginActivity {
        val login = start(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.mobile_number_input).setText(msisdn)
        login.findViewById<View>(R.id.b_action_login).performClick()
        waitForRequest(server, "validateLoginDetails")
        return login
    }

    /**
     * Only types and taps; callers wait for the outcome themselves, since a refused OTP sends no
     * request.
     */
    private fun register(login: LoginActivity, otp: String) {
        login.findViewById<EditText>(R.id.otp_input).setText(otp)
        login.findViewById<View>(R.id.b_action_register).performClick()
    }

    @Test
    fun launchWithRegisteredDeviceStoresRecordAndOpensHome() {
        val server = startServer()
        // The stored number together with a device row holding this device's ID is what lets the
        // splash go straight to home.
        db.putString(Key.MOBILE_NO, "9000000002")
        server.table("account", "devices").add(obj("msisdn" to "9000000002", "deviceId" to TestSupport.DEVICE_ID))
        val splash = start(SplashActivity::class.java).get()
        // Home opening is the signal; the role fields are then read from what the splash stored
        // from the server record.
        assertTrue(waitFor { started(splash) == HomeActivity::class.java.name })
        assertEquals("SAM", db.getString(Key.DESIG))
        assertEquals("F001", db.getString(Key.F_CODE))
        assertEquals("E0002", db.getString(Key.EMP_CODE))
    }

    @Test
    fun launchUnknownDeviceOpensLoginAfterOneSecondAndOfflineOffersRetry() {
        val server = startServer()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo!!
        // Marking the active network disconnected before launch keeps the splash from calling the
        // server at all, as the empty request list confirms.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        val splash = start(SplashActivity::class.java).get()
        // A condition that never holds makes waitFor run to its limit, giving queued work time to
        // run.
        waitFor(1) { false }
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.errorView).visibility)
        assertTrue(server.requests.isEmpty())

        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED)
        // After reconnecting, the retry view sends getLoginDetailsNew.
        splash.findViewById<View>(R.id.refreshView).performClick()
        waitForRequest(server, "getLoginDetailsNew")
        // Nothing has started yet: the login screen is only started once the main looper has
        // advanced a second.
        assertNull(started(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LoginActivity::class.java.name, started(splash))
        // An unknown device leaves no user ID stored.
        assertEquals("", db.getString(Key.USER_UID))
    }

    @Test
    fun launchWithAnUnreadableRecordOpensLoginAndAFailedCheckOffersRetry() {
        val server = startServer()
        db.putString(Key.MOBILE_NO, "9000000002")
        server.table("account", "devices").add(obj("msisdn" to "9000000002", "deviceId" to TestSupport.DEVICE_ID))
        // Dropping the designation from the server's user makes the returned record unreadable,
        // which must lead to login rather than home.
        server.user("9000000002")!!.remove(Key.DESIG)
        val splash = start(SplashActivity::class.java).get()
        waitForRequest(server, "getLoginDetailsNew")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LoginActivity::class.java.name, started(splash))

        // With the server stopped the check itself fails, and a second splash must show its error
        // view for a retry.
        server.stop()
        val failed = start(SplashActivity::class.java).get()
        assertTrue(waitFor { failed.findViewById<View>(R.id.errorView).visibility == View.VISIBLE })
    }

    @Test
    fun signInWithOtpRegistersTheDeviceAndOpensHome() {
        val server = startServer()
        val login = login(server, "9000000003")
        // An unregistered device gets the OTP form and its countdown once login succeeds.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.otp_layout).visibility)
        assertTrue(login.findViewById<TextView>(R.id.tickerView).text.startsWith("OTP expires in"))
        // sentOtp reads the code the server issued for the number.
        register(login, sentOtp("9000000003")!!)
        assertTrue(waitFor { started(login) == HomeActivity::class.java.name })
        // The registration request must carry this device's ID, which is what later lets the
        // device skip the OTP.
        assertEquals(TestSupport.DEVICE_ID, server.requests.last { it.first == "NewRegistration_1" }.second["deviceId"])
        assertEquals("KAM", db.getString(Key.DESIG))
    }

    @Test
    fun wrongOtpIsRefusedOnTheDeviceAndExpiredOtpCanBeResent() {
        val server = startServer()
        val login = login(server, "9000000003")
        // Picks an OTP that is surely wrong: the fixed guess, or a second one if the guess happens
        // to equal the code sent.
        register(login, "000000".takeIf { it != sentOtp("9000000003") } ?: "111111")
        waitFor(1) { false }
        // A mismatch is refused on the device: no registration request reaches the server and no
        // screen opens.
        assertTrue(server.requests.none { it.first == "NewRegistration_1" })
        assertNull(started(login))

        // Five minutes of looper time run the countdown out, which hides register and clears the
        // stored OTP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(View.GONE, login.findViewById<View>(R.id.b_action_register).visibility)
        assertEquals("", db.getString(Key.OTP))
        login.findViewById<View>(R.id.b_action_resend_otp).performClick()
        // The resend is the second validateLoginDetails call of this test.
        waitForRequest(server, "validateLoginDetails", 2)
        register(login, sentOtp("9000000003")!!)
        assertTrue(waitFor { started(login) == HomeActivity::class.java.name })
    }

    @Test
    fun knownDeviceSignsInWithoutOtpAndUnknownNumberIsRefused() {
        val server = startServer()
        // A device row for the number means login goes straight home, with no OTP and no
        // NewRegistration call of either kind.
        server.table("account", "devices").add(obj("msisdn" to "9000000004", "deviceId" to TestSupport.DEVICE_ID))
        val known = login(server, "9000000004")
        assertTrue(waitFor { started(known) == HomeActivity::class.java.name })
        assertEquals("ZEH", db.getString(Key.DESIG))
        assertTrue(server.requests.none { it.first.startsWith("NewRegistration") })

        // A number the server does not know ends in a dialog, with the login button back and the
        // OTP form hidden.
        val unknown = login(server, "9999999999")
        assertTrue(waitFor { dialogWith("not registered") != null })
        assertEquals(View.VISIBLE, unknown.findViewById<View>(R.id.b_action_login).visibility)
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.otp_layout).visibility)
    }

    @Test
    fun eachFailedSignInStepCanBeTriedAgain() {
        val server = startServer()
        server.table("account", "devices").add(obj("msisdn" to "9000000004", "deviceId" to TestSupport.DEVICE_ID))
        // Overriding the handler makes the record fetch fail with a message, which must appear in
        // a dialog while login becomes tappable again.
        server.handlers["getLoginDetailsNew"] = { StubServer.fail("Account locked") }
        val known = login(server, "9000000004")
        assertTrue(waitFor { dialogWith("Account locked") != null })
        assertEquals(View.VISIBLE, known.findViewById<View>(R.id.b_action_login).visibility)

        // The OTP has expired on the server when entered: a new one is sent and registers.
        server.db.getValue("account").addProperty("otpMinutes", 0)
        // With a zero lifetime the server refuses the code although it matches what it sent.
        val login = login(server, "9000000003")
        // This login is the second validateLoginDetails call; the first came from the known number
        // above.
        waitForRequest(server, "validateLoginDetails", 2)
        register(login, sentOtp("9000000003")!!)
        assertTrue(waitFor { dialogWith("Invalid or expired OTP") != null })
        // After the refusal the progress bar hides and register can be tapped again.
        assertEquals(View.GONE, login.findViewById<View>(R.id.progressBar_Reg).visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.b_action_register).visibility)
        // Restoring the lifetime before the resend lets the third code register.
        server.db.getValue("account").addProperty("otpMinutes", 5)
        login.findViewById<View>(R.id.b_action_resend_otp).performClick()
        waitForRequest(server, "validateLoginDetails", 3)
        register(login, sentOtp("9000000003")!!)
        assertTrue(waitFor { started(login) == HomeActivity::class.java.name })

        // Offline, the login tap must end with its button visible again so the user can retry.
        server.stop()
        val offline = start(LoginActivity::class.java).get()
        offline.findViewById<EditText>(R.id.mobile_number_input).setText("9000000005")
        offline.findViewById<View>(R.id.b_action_login).performClick()
        assertTrue(waitFor { offline.findViewById<View>(R.id.b_action_login).visibility == View.VISIBLE })
    }

    @Test
    fun otpFromIncomingSmsFillsTheFieldAndRegisters() {
        val server = startServer()
        val login = login(server, "9000000005")
        // The login screen must ask for RECEIVE_SMS, which the SMS path below depends on.
        assertTrue(shadowOf(login).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.RECEIVE_SMS))
        val otp = sentOtp("9000000005")!!
        // Mimics an incoming SMS whose text carries the OTP, with a PDU built by smsPdu and marked
        // as 3GPP format.
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(smsPdu("Your Franchise login OTP is $otp")))
            .putExtra("format", "3gpp"))
        assertTrue(waitFor { started(login) == HomeActivity::class.java.name })
        // The field holds the code read from the SMS, and the NewRegistration request sent that
        // same code.
        assertEquals(otp, login.findViewById<EditText>(R.id.otp_input).text.toString())
        assertEquals(otp, server.requests.last { it.first == "NewRegistration" }.second["otp"])
    }

    /** A GSM SMS-DELIVER PDU (UCS-2 text) from +919000000000. */
    private fun smsPdu(text: String): ByteArray {
        // UCS-2 text matches big-endian UTF-16 for the characters used here, so the body is those
        // bytes.
        val body = text.toByteArray(Charsets.UTF_16BE)
        // The header ends with the body's byte count.
        val head = intArrayOf(0x00, 0x04, 12, 0x91, 0x19, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08,
            0x52, 0x21, 0x41, 0x21, 0x43, 0x00, 0x00, body.size)
        // toByte keeps the low eight bits of each value, so the header goes out as raw octets
        // before the body; a body over 255 bytes would not fit its length octet.
        return head.map { it.toByte() }.toByteArray() + body
    }

    @Test
    fun newerServerVersionShowsAStickyUpdatePromptOpeningTheStore() {
        val server = startServer()
        signIn(server, "9000000001")
        start(HomeActivity::class.java)
        // At the seeded server version no prompt appears once appVersion has been answered.
        waitForRequest(server, "appVersion")
        assertNull(dialogWith("New version"))

        // Raising the server's version makes the next home screen show the prompt.
        server.db.getValue("account").addProperty("appVersion", 2)
        val home = start(HomeActivity::class.java).get()
        assertTrue(waitFor { dialogWith("New version") != null })
        val dialog = dialogWith("New version") as android.support.v7.app.AlertDialog
        // The prompt cannot be cancelled, and tapping update opens the store page while the prompt
        // stays showing.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("market://details?id=com.alvalix.franchise", shadowOf(home).nextStartedActivity.dataString)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun drawerShowsItemsByRole() {
        val server = startServer()
        // Only these items depend on role; expected lists which of them each seeded number must
        // see.
        val roleItems = listOf(R.id.navigation_journey_plan, R.id.navigation_target, R.id.navigation_enterpriseDetails, R.id.navigation_towerProject)
        val expected = mapOf(
            "9000000002" to listOf(R.id.navigation_journey_plan, R.id.navigation_target, R.id.navigation_enterpriseDetails), // SAM F001
            "9000000010" to listOf(R.id.navigation_journey_plan, R.id.navigation_target), // F004
            "9000000013" to listOf(R.id.navigation_journey_plan, R.id.navigation_towerProject), // F007
            "9000000005" to listOf(R.id.navigation_enterpriseDetails), // EBC F001
            "9000000001" to listOf()) // EXE F008
        // Each sign-in replaces the stored role before its own home screen reads it, so one server
        // serves every number.
        for ((msisdn, items) in expected) {
            signIn(server, msisdn)
            val menu = start(HomeActivity::class.java).get().findViewById<NavigationView>(R.id.nav_view).menu
            // The number is the assert message, naming the role whose menu differed.
            assertEquals(msisdn, items, roleItems.filter { menu.findItem(it).isVisible })
        }
    }

    @Test
    fun logoutClearsStoredDataAndReturnsToLogin() {
        val server = startServer()
        signIn(server, "9000000001")
        val home = start(HomeActivity::class.java).get()
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        // The first logout is cancelled with the negative button, so the stored number must
        // survive.
        home.onNavigationItemSelected(menu.findItem(R.id.navigation_logout))
        (dialogWith("Logout")!! as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("9000000001", db.getString(Key.MOBILE_NO))
        home.onNavigationItemSelected(menu.findItem(R.id.navigation_logout))
        val dialog = dialogWith("Logout")!! as android.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the posted work that clears storage and starts login.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", db.getString(Key.MOBILE_NO))
        assertEquals(LoginActivity::class.java.name, started(home))
        assertTrue(home.isFinishing)
    }

    @Test
    fun profileShowsTheStoredRecord() {
        val server = startServer()
        signIn(server, "9000000002")
        val home = start(HomeActivity::class.java).get()
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_profile))
        // Gives the profile screen time to fill its fields.
        waitFor(1) { false }
        val text = { id: Int -> home.findViewById<TextView>(id).text.toString() }
        // The expected code and access level include the leading space the profile screen puts
        // before them.
        assertEquals(listOf("anita2", " E0002", " 2", "9000000002", "Enterprise"),
            listOf(R.id.profile_name, R.id.emp_code, R.id.access_level, R.id.alt_contactNo, R.id.department_type).map(text))
    }
}
