/*
 * Helpers shared by the Robolectric tests, used in a fixed order: startServer, then signIn, then
 * start to launch an activity, with next picking up any activity the app launches afterwards. The
 * server answers on its own threads, while the app's callbacks are posted to the main looper,
 * which Robolectric runs only when told to; waitFor and waitForRequest therefore idle it in a loop
 * until a check holds. waitForRequest compares its count with every request of that name since the
 * server started, so a second wait for the same endpoint needs 2. Its extra one-second idle always
 * runs, and its result comes from the first wait.
 */
package com.alvalix.franchise

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import stubserver.obj
import stubserver.user
import stubserver.userRecord
import stubserver.StubServer.Companion.str
import java.io.File
import java.io.FileOutputStream

/** Starts stubs/server for a test, points the app at it and drives the main looper. */
object TestSupport {
    /**
     * startServer writes this as the device's ANDROID_ID and signIn registers it for the user, so
     * the two agree.
     */
    const val DEVICE_ID = "device-0001"

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A fresh server from the seed data; the app's server setting points at it. */
    fun startServer(): StubServer {
        val server = StubServer().start()
        System.setProperty("franchise.server", server.baseUrl)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        return server
    }

    /** Stores the seeded user's record as sign-in does and registers this device on the server. */
    fun signIn(server: StubServer, msisdn: String) {
        // The !! fails at once if no seeded user has this msisdn.
        val u = server.userRecord(server.user(msisdn)!!)
        val db = TinyDB(app)
        // Each key is copied from the seeded record under the same name.
        listOf(Key.USER_UID, Key.USER_NAME, Key.FULL_NAME, Key.MOBILE_NO, Key.DEPARTMENT, Key.EMP_CODE, Key.ACCESS_LEVEL,
            Key.IMG_PATH, Key.LINK_TYPE, Key.IMG_ID, Key.DESIG).forEach { db.putString(it, u.str(it)) }
        server.table("account", "devices").add(obj("msisdn" to msisdn, "deviceId" to DEVICE_ID))
    }

    /** Sets the GPS position the Play services stand-in hands on. */
    fun setLocation(lat: Double, lng: Double) {
        val lm = app.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        val shadow = shadowOf(lm)
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        }
        shadow.simulateLocation(location)
    }

    /** Idles the main looper until [done] holds (replies arrive from the server on other threads). */
    fun waitFor(seconds: Int = 10, done: () -> Boolean): Boolean {
        // With the default of 10 seconds, the deadline is 10,000 ms ahead; each round idles,
        // checks, then sleeps 20 ms so the server threads can reply.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One last idle and check after the deadline, so a reply that came during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Waits until the server has answered [count] more requests named [endpoint]. */
    fun waitForRequest(server: StubServer, endpoint: String, count: Int = 1): Boolean =
        waitFor { server.requests.count { it.first == endpoint } >= count }.also { waitFor(1) { false } }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup()

    /** The activity the app asked to start next, built and shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // The intent is taken from the shadow's record of started activities, so each launch can
        // be picked up only once.
        val intent = shadowOf(from).nextStartedActivity
        check(intent != null && intent.component?.className == cls.name) { "expected ${cls.simpleName}, got $intent" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Width and height are raised to at least 1 because createBitmap rejects a zero size,
        // which a window that has not been laid out has.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The folder is relative to the working directory of the test run.
        File("target/screens").mkdirs()
        FileOutputStream(File("target/screens/$name.png")).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
