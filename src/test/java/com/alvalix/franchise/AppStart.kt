/*
 * Walks the app screen by screen from its launcher activity with native graphics on, against the
 * stub server and a fixed location. Each pass screenshots the current activity, advances the main
 * looper, then builds and sets up whatever activity it started, passing the started intent so its
 * extras arrive.
 */
package com.alvalix.franchise

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The start command (README), not a test: runs the app from its launcher activity against
 * stubs/server as a fresh install would, and saves a screenshot of each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        TestSupport.startServer()
        TestSupport.setLocation(28.6139, 77.2090)
        val app = TestSupport.app
        // Falls back to an explicit MAIN/LAUNCHER query when the package manager gives no launch
        // intent.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first activity the query resolves is the one launched.
        val component = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(Class.forName(component) as Class<Activity>, launcher).setup().get()
        // At most four screens; the loop stops early once an activity starts nothing with a
        // component.
        for (i in 1..4) {
            TestSupport.waitFor(3) { false }
            TestSupport.screenshot(activity, "$i-${activity.javaClass.simpleName}")
            // Two seconds of looper time let delayed navigation, such as the splash's, fire before
            // the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val next = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: break
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("screens written to target/screens/")
    }
}
