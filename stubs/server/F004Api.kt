// Part of the stand-in for the app's remote API (see StubServer.kt).
package stubserver

internal fun StubServer.f004Api() {
}
