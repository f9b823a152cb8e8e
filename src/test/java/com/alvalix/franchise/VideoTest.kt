/*
 * Tests of the troubleshooting video screen opened from the home drawer. The first test follows a
 * tap from the loaded list to the WebView's embed address, into fullscreen and back out. The
 * second checks the failure path of the list load, and that the WebView is paused and resumed
 * along with the activity.
 */
package com.alvalix.franchise

import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.alvalix.franchise.TestSupport.signIn
import com.alvalix.franchise.TestSupport.start
import com.alvalix.franchise.TestSupport.startServer
import com.alvalix.franchise.TestSupport.waitFor
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.fragment.HomeFragmentF008
import com.alvalix.franchise.fragment.TroubleShootVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @Test
    fun tappedVideoPlaysItsEmbedAddressInTheWebView() {
        val server = startServer()
        signIn(server, "9000000001")
        val home = start(HomeActivity::class.java).get()
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_troubleShoot))
        // A lambda, because the list may not exist at first and must be looked up again on each
        // check.
        val list = { home.findViewById<RecyclerView>(R.id.recycleView_video) }
        assertTrue(waitFor { list()?.adapter?.itemCount == 3 })
        // The list is requested for the signed-in user, who is 101 for this msisdn.
        assertEquals("101", server.requests.last { it.first == "getVideos" }.second["userId"])
        val fragment = home.supportFragmentManager.findFragmentById(R.id.homeframeF008) as TroubleShootVideoFragment
        // Each thumbnail is the video's id placed in the image address pattern shown; the same ids
        // give the embed addresses.
        assertEquals(listOf("aqz-KE-bpKQ", "ScMzIvxBSi4", "M7lc1UVf-VE").map { "http://img.youtube.com/vi/$it/0.jpg" },
            fragment.getTroubleArray.map { it.thumbNails })

        // Advances the main looper's clock 100 ms so that delayed work runs before the row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val web = home.findViewById<WebView>(R.id.webView)
        // Row 1 is the second video, so its id must appear in the embed address.
        assertEquals("https://www.youtube.com/embed/ScMzIvxBSi4", shadowOf(web).lastLoadedUrl)
        // fullscreen: the video's view takes the whole screen
        val video = FrameLayout(home)
        // Calls the WebChromeClient the app installed, as the WebView would when entering
        // fullscreen.
        shadowOf(web).webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { })
        // The video view must be put into a container added directly under the activity's content
        // view.
        assertEquals(home.findViewById<View>(android.R.id.content), video.parent.parent)
        // leaving fullscreen brings back the drawer and the video list; back then shows Home
        shadowOf(web).webChromeClient.onHideCustomView()
        assertTrue(home.findViewById<View>(R.id.drawer_layout).isShown)
        assertTrue(home.findViewById<View>(R.id.recycleView_video).isShown)
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Home", home.supportActionBar!!.title)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.homeframeF008) is HomeFragmentF008)
    }

    @Test
    fun listErrorClosesTheDialogAndReturningResumesThePlayer() {
        val server = startServer()
        signIn(server, "9000000001")
        val controller = start(HomeActivity::class.java)
        val home = controller.get()
        // Waits for the home screen's own first load, so stopping the server makes only the video
        // list request fail.
        TestSupport.waitForRequest(server, "getlcoFrnHomeSumm")
        server.stop()
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_troubleShoot))
        waitFor(1) { false }
        val fragment = home.supportFragmentManager.findFragmentById(R.id.homeframeF008) as TroubleShootVideoFragment
        assertTrue(waitFor { !fragment.progressDialog.isShowing })
        // Pausing and resuming the controller runs the activity's callbacks, which must pass on to
        // the WebView.
        controller.pause()
        assertTrue(shadowOf(home.findViewById<WebView>(R.id.webView)).wasOnPauseCalled())
        controller.resume()
        assertTrue(shadowOf(home.findViewById<WebView>(R.id.webView)).wasOnResumeCalled())
    }
}
