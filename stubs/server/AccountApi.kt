// Part of the stand-in for the app's remote API (see StubServer.kt): sign-in, device registration,
// the app version and the users' profile images.
package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Companion.fail

import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import java.util.Random

/** OTPs sent, by mobile number: (code, expiry in ms). */
private val otps = HashMap<String, Pair<String, Long>>()

/** The OTP last sent to [msisdn] by SMS, as the user reads it. */
fun sentOtp(msisdn: String): String? = otps[msisdn]?.first

fun StubServer.user(msisdn: String?): JsonObject? = rows("account", "users").firstOrNull { it.str("MOBILE_NO") == msisdn }

fun StubServer.userById(id: String?): JsonObject? = rows("account", "users").firstOrNull { it.str("USER_UID") == id }

/** The user record the app stores, without the server's own fields; IMG_PATH is a full address on this server. */
fun StubServer.userRecord(u: JsonObject): JsonObject =
    u.deepCopy().apply { remove("REPORTING_TO"); addProperty("IMG_PATH", baseUrl + u.str("IMG_PATH")) }

private fun StubServer.registered(msisdn: String?, deviceId: String?): Boolean =
    rows("account", "devices").any { it.str("msisdn") == msisdn && it.str("deviceId") == deviceId }

internal fun StubServer.accountApi() {
    handlers["validateLoginDetails"] = { p ->
        val msisdn = p["msisdn"]
        if (user(msisdn) == null) fail("This mobile number is not registered with us.", "3")
        else if (registered(msisdn, p["deviceId"])) ok(emptyList<Any>(), "Device already registered")
        else {
            val code = String.format("%06d", Random().nextInt(1000000))
            val expiry = System.currentTimeMillis() + db.getValue("account").get("otpMinutes").asLong * 60000
            otps[msisdn!!] = code to expiry
            obj("ResponseCode" to "1", "ResponseMsg" to "OTP sent", "Response" to listOf(mapOf("OTP" to code, "OTP_EXP" to expiry.toString())))
        }
    }
    val register: Handler = { p ->
        val msisdn = p["msisdn"]
        val sent = otps[msisdn]
        val u = user(msisdn)
        if (u == null) fail("This mobile number is not registered with us.", "3")
        else if (registered(msisdn, p["deviceId"])) fail("Device already registered")
        else if (sent == null || sent.first != p["otp"] || sent.second < System.currentTimeMillis()) fail("Invalid or expired OTP", "2")
        else {
            otps.remove(msisdn)
            table("account", "devices").add(obj("msisdn" to msisdn, "deviceId" to p["deviceId"]))
            ok(listOf(userRecord(u)))
        }
    }
    handlers["NewRegistration_1"] = register
    handlers["NewRegistration"] = register
    handlers["getLoginDetailsNew"] = { p ->
        val u = user(p["msisdn"])
        if (u != null && registered(p["msisdn"], p["deviceId"])) ok(listOf(userRecord(u)))
        else fail("Device not registered")
    }
    handlers["appVersion"] = { obj("Response" to db.getValue("account").get("appVersion").asInt) }
}
