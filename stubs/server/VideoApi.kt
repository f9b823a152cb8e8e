// Part of the stand-in for the app's remote API (see StubServer.kt): the troubleshooting videos.
package stubserver

import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok

internal fun StubServer.videoApi() {
    handlers["getVideos"] = { p ->
        if (userById(p["userId"]) == null) fail("Unknown user")
        else ok(rows("videos", "videos"))
    }
}
