/*
 * Runs a sign-in screen that checks a mobile number against the server and then confirms it with a
 * one-time code. The number and device id go to validateLoginDetails. The reply either carries an
 * OTP or leads straight to getLoginDetail. An OTP is stored in TinyDB under Key.OTP, starts a
 * countdown and opens the SMS listener. A code typed by the user or taken from an incoming SMS is
 * compared with the stored one, and a match posts a new-registration request. Every reply returns
 * through setJsonDataResponse, keyed by From; a good profile reply is copied into TinyDB before
 * HomeActivity replaces the task, and failures restore the right button through showRetry.
 */
package com.alvalix.franchise.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.SmsListener
import com.alvalix.franchise.common.SmsReceiver
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.utils.Utils

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements DataValue so DataManager can hand both Volley failures and JSON replies back to this
 * activity.
 */
class LoginActivity : AppCompatActivity(), DataValue {
    /**
     * Request code that lets onRequestPermissionsResult recognise the reply to the SMS permission
     * request made in createSmsRequest.
     */
    private val CHECK_SMS_PERMISSION = 10024
    /**
     * Holds the issued OTP and, after sign-in, the profile fields; assigned in onCreate before any
     * listener or request can use it.
     */
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    /**
     * Set true once a matching OTP has been sent. onTick checks it, so the countdown stops at its
     * next tick rather than at once; startTicker resets it to false.
     */
    internal var invalidateTicker: Boolean = false
    /**
     * Gate for the SMS listener: incoming messages are ignored until a validate reply has actually
     * issued an OTP.
     */
    internal var isOtpThreadAlive: Boolean = false
    private val TAG = "LoginActivity"
    /**
     * Assigned only in startTicker, so touching it before the first OTP reply would throw
     * UninitializedPropertyAccessException.
     */
    internal lateinit var tickerTimer: CountDownTimer

    /**
     * Shared failure path for every request: shows the error text, hides the login spinner and
     * gives back the button of the current step.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        AppStatus.toast(this, volleyError.toString())
        progressLogin.visibility = View.GONE
        showRetry()
    }

    /**
     * Routes each JSON reply by the From tag its request was sent with; every branch hides the
     * login spinner before parsing.
     */
    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {


        when (from) {
            // Reply to validateLoginApi. Code "1" carries the OTP in Response[0], "0" moves
            // straight to fetching the profile, and "3" or any other code shows the server message
            // and restores the login button.
            From.VALIDATE_LOGIN_DETAILS -> {

                progressLogin.visibility = View.GONE
                try {
                    val json = JSONObject(response)
                    val responseCode = json.getString("ResponseCode")
                    val responseMsg = json.getString("ResponseMsg")
                    if (responseCode == "1") {

                        val responseArray = json.getJSONArray("Response")
                        val responseObject = responseArray.getJSONObject(0)
                        val responseotp = responseObject.getString("OTP")
                        // The value is discarded, but getString still throws JSONException when
                        // OTP_EXP is missing, which sends the reply to the catch before any screen
                        // change.
                        responseObject.getString("OTP_EXP")
                        // Opens the gate checked by the SMS listener, so only messages arriving
                        // after this point are read.
                        isOtpThreadAlive = true
                        oDatabase.putString(Key.OTP, responseotp)
                        otp_layout.visibility = View.VISIBLE
                        mobile_number_layout.visibility = View.GONE
                        b_action_register.visibility = View.VISIBLE
                        b_action_login.visibility = View.GONE
                        // The countdown starts before the listener is bound, so by the time an SMS
                        // can fill the field the timer exists and invalidateTicker can stop it.
                        startTicker()
                        smsAutoOtp()
                    } else if (responseCode == "3") {
                        b_action_login.visibility = View.VISIBLE
                        AppStatus.alert(this, responseMsg)
                    } else if (responseCode == "0") {
                        getLoginDetail()

                    } else {
                        b_action_login.visibility = View.VISIBLE
                        AppStatus.alert(this, responseMsg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            // Reply to the OTP-match request from either registerationCall or the SMS path. Code
            // "0" saves the profile, "1" falls back to getLoginDetail, and anything else alerts
            // and restores the register and resend buttons.
            From.NEW_REGISTRATION -> {
                Log.d("getLoginDetails", response)
                progressLogin.visibility = View.GONE
                try {
                    val json = JSONObject(response)
                    val responseCode = json.getString("ResponseCode")
                    val responseMsg = json.getString("ResponseMsg")
                    if (responseCode == "0") {
                        val responseArray = json.getJSONArray("Response")
                        val responseObject = responseArray.getJSONObject(0)
                        // Each field is read from the JSON under the same Key constant it is
                        // stored under, so the server field names must equal those constants; a
                        // missing one throws and skips the navigation below.
                        oDatabase.putString(Key.USER_UID, responseObject.getString(Key.USER_UID))
                        oDatabase.putString(Key.USER_NAME, responseObject.getString(Key.USER_NAME))
                        oDatabase.putString(Key.FULL_NAME, responseObject.getString(Key.FULL_NAME))
                        oDatabase.putString(Key.MOBILE_NO, responseObject.getString(Key.MOBILE_NO))
                        oDatabase.putString(Key.DEPARTMENT, responseObject.getString(Key.DEPARTMENT))
                        oDatabase.putString(Key.EMP_CODE, responseObject.getString(Key.EMP_CODE))
                        oDatabase.putString(Key.ACCESS_LEVEL, responseObject.getString(Key.ACCESS_LEVEL))
                        oDatabase.putString(Key.IMG_PATH, responseObject.getString(Key.IMG_PATH))
                        oDatabase.putString(Key.LINK_TYPE, responseObject.getString(Key.LINK_TYPE))
                        oDatabase.putString(Key.IMG_ID, responseObject.getString(Key.IMG_ID))
                        oDatabase.putString(Key.DESIG, responseObject.getString(Key.DESIG))
                        oDatabase.putBoolean(Key.IMG_POP_UP, true)

                        val home = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(home)
                        // Clears this activity and any below it from the task, so Back from
                        // HomeActivity cannot return to the login screen.
                        finishAffinity()
                    } else if (responseCode == "1") {
                        getLoginDetail()
                    } else {
                        AppStatus.alert(this, responseMsg)
                        showRetry()
                    }
                } catch (e: JSONException) {
                    // Parse or lookup failures show a fixed message in errorView; Exception is
                    // caught last so the two narrower catches still match first.
                    AppStatus.dispatchError(errorView, "JSONException Caught@LoginActivity")
                } catch (e: NullPointerException) {
                    AppStatus.dispatchError(errorView, "NullPointerException Caught@LoginActivity")
                } catch (e: Exception) {
                    AppStatus.dispatchError(errorView, "Exception Caught@LoginActivity")
                }

            }
            // Reply to getLoginDetail. Only code "0" is accepted, and the profile is copied
            // exactly as in the NEW_REGISTRATION branch; any other code shows ResponseMsg and
            // restores the current step's button.
            From.GET_LOGIN_DETAILS -> {

                progressLogin.visibility = View.GONE
                try {
                    val json = JSONObject(response)
                    val responseCode = json.getString("ResponseCode")
                    if (responseCode == "0") {
                        val responseArray = json.getJSONArray("Response")
                        val responseObject = responseArray.getJSONObject(0)
                        oDatabase.putString(Key.USER_UID, responseObject.getString(Key.USER_UID))
                        oDatabase.putString(Key.USER_NAME, responseObject.getString(Key.USER_NAME))
                        oDatabase.putString(Key.FULL_NAME, responseObject.getString(Key.FULL_NAME))
                        oDatabase.putString(Key.MOBILE_NO, responseObject.getString(Key.MOBILE_NO))
                        oDatabase.putString(Key.DEPARTMENT, responseObject.getString(Key.DEPARTMENT))
                        oDatabase.putString(Key.EMP_CODE, responseObject.getString(Key.EMP_CODE))
                        oDatabase.putString(Key.ACCESS_LEVEL, responseObject.getString(Key.ACCESS_LEVEL))
                        oDatabase.putString(Key.IMG_PATH, responseObject.getString(Key.IMG_PATH))
                        oDatabase.putString(Key.LINK_TYPE, responseObject.getString(Key.LINK_TYPE))
                        oDatabase.putString(Key.IMG_ID, responseObject.getString(Key.IMG_ID))
                        oDatabase.putString(Key.DESIG, responseObject.getString(Key.DESIG))
                        oDatabase.putBoolean(Key.IMG_POP_UP, true)

                        val home = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(home)
                        finishAffinity()
                    } else {
                        AppStatus.alert(this, json.getString("ResponseMsg"))
                        showRetry()
                    }
                } catch (e: JSONException) {
                    AppStatus.dispatchError(errorView, "JSONException Caught@LoginActivity")
                } catch (e: NullPointerException) {
                    AppStatus.dispatchError(errorView, "NullPointerException Caught@LoginActivity")
                } catch (e: Exception) {
                    AppStatus.dispatchError(errorView, "Exception Caught@LoginActivity")
                }

            }
        }

    }

    /**
     * Fields are assigned before the text watchers and click listeners are attached, because any
     * of those callbacks uses oDatabase, dataManager or dataValue.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        supportActionBar!!.title = "Login"
        AppStatus.hideKeyboard(this, mobile_number_input)
        outer_logo.animation = AppStatus.rotateMethod(this)
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        dataValue = this
        // Runs validation on every edit; a wrong length only shows an error and does not stop the
        // login button from sending the request.
        mobile_number_input.afterTextChanged {
            validateMobileNumber()
        }
        deviceAndVersion()
        // Asks for SMS access up front, so the listener bound later by smsAutoOtp can receive the
        // code when it arrives.
        createSmsRequest()
        b_action_login.setOnClickListener {
            validateLoginApi()
        }
        // Resend reuses the validate call: a fresh code-"1" reply stores a new OTP and restarts
        // the countdown.
        b_action_resend_otp.setOnClickListener {
            validateLoginApi()
        }
        otp_input.afterTextChanged {
            validateOtpNumber()
        }
        b_action_register.setOnClickListener { view ->
            registerationCall()
        }


    }

    /**
     * Fills both labels only when Utils returns a device id and a version; if either is null, both
     * are blanked.
     */
    fun deviceAndVersion() {
        if (Utils.getDeviceId(this) != null && Utils.getVersion(this) != null) {
            device_id.text = Utils.getDeviceId(this)
            version_txt.text = "Version: " + Utils.getVersion(this)
        } else {
            device_id.text = ""
            version_txt.text = ""
        }
    }

    /**
     * Checks the typed code in a fixed order: empty input, then an empty stored OTP, which is the
     * state after the countdown has finished and cleared Key.OTP, then an exact string match. Only
     * a match disables the inputs and sends the request.
     */
    fun registerationCall() {
        if (AppStatus.isNetworkAvailable(this)) {
            val inputOtp = otp_input.text.toString().trim()
            val strActualOtp = oDatabase.getString(Key.OTP)
            val deviceId = Utils.getDeviceId(this)
            if (inputOtp.isEmpty()) {
                AppStatus.displaySnackbar(this, rootView, "Please enter OTP!")
            } else if (strActualOtp.isEmpty()) {
                AppStatus.displaySnackbar(this, rootView, "Exception while matching OTP.")

            } else if (inputOtp == strActualOtp) {
                b_action_register.visibility = View.GONE
                progressBar_Reg.visibility = View.VISIBLE
                otp_input.isEnabled = false
                b_action_register.isEnabled = false
                // Stops the countdown so its onFinish cannot clear the stored OTP or show resend
                // while the registration request is in flight.
                invalidateTicker = true
                tickerView.visibility = View.INVISIBLE
                // The SMS path posts to "NewRegistration" instead; both requests send the same
                // parameters and are answered under From.NEW_REGISTRATION.
                val url = Api.BASE_URL + "NewRegistration_1"
                val mobileNumber = mobile_number_input.text.toString()
                // deviceId!! throws NullPointerException if Utils.getDeviceId returns null.
                dataManager.sendVolleyRequest(this, url, dataValue, ApiParameter.getNewRegistrationLogin(mobileNumber, deviceId!!, strActualOtp), From.NEW_REGISTRATION)
            } else {
                AppStatus.displaySnackbar(this, rootView, "OTP didn't match!")

            }
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }


    /**
     * Binds a listener to SmsReceiver each time an OTP is issued. A message is acted on only once
     * the OTP gate is open and the network is up; otherwise it is dropped without any message.
     */
    fun smsAutoOtp() {
        SmsReceiver.bindListener(object : SmsListener {
            override fun messageReceived(messageText: String) {
                if (isOtpThreadAlive) {
                    if (AppStatus.isNetworkAvailable(this@LoginActivity)) {

                        // Example: "Your code is 482913" gives "482913"; text without six digits
                        // in a row gives "", which ends in the empty-input snackbar.
                        val inputOtp = extractDigits(messageText)
                        // Writing into the field also fires the OTP text watcher, so
                        // validateOtpNumber runs on the filled-in code.
                        otp_input.text = Editable.Factory.getInstance().newEditable(inputOtp)
                        // The message must match the stored OTP exactly, in the same order of
                        // checks as registerationCall.
                        val strActualOtp = oDatabase.getString(Key.OTP)
                        val deviceId = Utils.getDeviceId(this@LoginActivity)
                        if (inputOtp.isEmpty()) {
                            AppStatus.displaySnackbar(this@LoginActivity, rootView, getString(R.string.pleaseenterotp))
                        } else if (strActualOtp.isEmpty()) {
                            AppStatus.displaySnackbar(this@LoginActivity, rootView, getString(R.string.Exception_while_matching_OTP))

                        } else if (inputOtp == strActualOtp) {
                            otp_input.isEnabled = false
                            b_action_register.isEnabled = false
                            b_action_register.visibility = View.GONE
                            progressBar_Reg.visibility = View.VISIBLE
                            invalidateTicker = true
                            tickerView.visibility = View.INVISIBLE
                            val url = Api.BASE_URL + "NewRegistration"
                            val mobileNumber = mobile_number_input.text.toString()
                            dataManager.sendVolleyRequest(this@LoginActivity, url, dataValue, ApiParameter.getNewRegistrationLogin(mobileNumber, deviceId!!, strActualOtp), From.NEW_REGISTRATION)
                        }
                        else {
                            AppStatus.displaySnackbar(this@LoginActivity, rootView, "OTP didn't match!")

                        }
                    }
                }
            }

        })

    }


    /**
     * Rejects only an empty field; the length check done by validateMobileNumber is not enforced
     * before sending.
     */
    fun validateLoginApi() {
        if (AppStatus.isNetworkAvailable(this)) {
            if (mobile_number_input.text.isEmpty() == true) {
                Toast.makeText(this, "Please enter Your Phone Number", Toast.LENGTH_LONG).show()
            } else  {
                val mobileNumber = mobile_number_input.text.toString()
                val deviceId =  Utils.getDeviceId(this)
                progressLogin.visibility = View.VISIBLE
                b_action_login.visibility = View.GONE
                val url = Api.BASE_URL + "validateLoginDetails"
                dataManager.sendVolleyRequest(this,url,dataValue,ApiParameter.validateLoginDetails(mobileNumber,deviceId!!),From.VALIDATE_LOGIN_DETAILS)

            }
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))

        }
    }

    /**
     * Requests the full profile for the entered number and device, passing an empty third
     * parameter; it is reached only from the code-"0" validate reply and the code-"1" registration
     * reply.
     */
    fun getLoginDetail() {
        val deviceId = Utils.getDeviceId(this)
        val   mobile_number= mobile_number_input.text.toString()
        val url = Api.BASE_URL + Key.VALIDATELOGINDETAILS
        dataManager.sendVolleyRequest(this,url,dataValue,ApiParameter.getLoginDetails(mobile_number,deviceId!!,""),From.GET_LOGIN_DETAILS)

    }



    // Returns the first six-digit code found in the text, or an empty string.
    fun extractDigits(str: String): String {
        var matchString = ""
        // Finds the first run of six digits anywhere, even inside a longer number: "1234567"
        // yields "123456". Group 0 equals the single group here.
        val pattern = Pattern.compile("(\\d{6})")
        val matcher = pattern.matcher(str)
        if (matcher.find()) {
            matchString = matcher.group(0)

        }
        return matchString
    }


    /**
     * Declared inside the activity, so this helper is usable only here; only the after-change
     * callback forwards, and a null Editable reaches the lambda as the text "null".
     */
    fun EditText.afterTextChanged(function: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                function.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Trims spaces and control characters at both ends before comparing with
     * Config.MOBILE_NUMBER_LENGTH. The Boolean result is not used by the text watcher that calls
     * it.
     */
    private fun validateMobileNumber(): Boolean {
        val mobileNumber = mobile_number_input.getText().toString().trim { it <= ' ' }
        if (mobileNumber.length != Config.MOBILE_NUMBER_LENGTH) {
            mobile_number_layout.setError(getString(R.string.VALIDATE_MOBILE_NUMBER))
            errorView.visibility = View.GONE
            return false
        } else {
            mobile_number_layout.setErrorEnabled(false)
        }
        // Runs only once the length is right, so the keyboard closes as soon as the last expected
        // digit is typed.
        AppStatus.hideKeyboard(this, mobile_number_layout)
        return true
    }

    /**
     * Same rule as the mobile check, against Config.OTP_LENGTH; an SMS-filled code is always six
     * digits long.
     */
    private fun validateOtpNumber(): Boolean {
        val otpNumber = otp_input.getText().toString().trim { it <= ' ' }
        if (otpNumber.length != Config.OTP_LENGTH) {
            otp_layout.setError(getString(R.string.Otp_Validate))
            errorView.visibility = View.GONE
            return false
        } else {
            otp_layout.setErrorEnabled(false)
        }
        AppStatus.hideKeyboard(this, otp_layout)
        return true
    }

    private fun createSmsRequest() {
        // Runtime permission requests exist only from API 23, so older devices skip straight past.
        if (Build.VERSION.SDK_INT >= 23) {
            // The request is made only when both READ_SMS and RECEIVE_SMS are missing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS), CHECK_SMS_PERMISSION)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            CHECK_SMS_PERMISSION -> {
                // Results follow the order of the request array, [0] READ_SMS and [1] RECEIVE_SMS;
                // an empty array, as when the request is interrupted, also shows the dialog.
                if (grantResults.size <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDeniedDialog()
                }
            }
        }
    }

    private fun showPermissionDeniedDialog() {
        // The later setCancelable(false) overrides the earlier true, so the dialog closes only
        // through its buttons or Back; Enable asks for the permissions again.
        AlertDialog.Builder(this).setCancelable(true).setTitle(getString(R.string.app_name) + " says,").setCancelable(false).setMessage(getString(R.string.SMS_PERMISSION_DENIED)).setNegativeButton(getString(R.string.close)) { di, i -> di.dismiss() }.setPositiveButton(getString(R.string.enable)) { di, i ->
            di.dismiss()
            createSmsRequest()
        }.setOnCancelListener { dialogInterface -> dialogInterface.dismiss() }.setOnKeyListener { dialogInterface, i, keyEvent ->
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) run { finish() }
            true
        }.show()
    }


    // Gives back the button of the step that failed: login before an OTP was sent, register and
    // resend after.
    private fun showRetry() {
        // Uses otp_layout visibility to tell which step failed: visible means an OTP was already
        // issued.
        progressBar_Reg.visibility = View.GONE
        if (otp_layout.visibility == View.VISIBLE) {
            b_action_register.visibility = View.VISIBLE
            b_action_register.isEnabled = true
            otp_input.isEnabled = true
            b_action_resend_otp.visibility = View.VISIBLE
        } else {
            b_action_login.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the stop flag and opens the OTP step for a fresh code. The countdown lasts
     * Config.OTP_EXPIRY_TIME minutes and ticks once per second.
     */
    fun startTicker() {
        invalidateTicker = false
        tickerView.visibility = View.VISIBLE
        b_action_register.visibility = View.VISIBLE
        b_action_resend_otp.visibility = View.GONE
        otp_input.isEnabled = true
        tickerTimer = object : CountDownTimer((Config.OTP_EXPIRY_TIME * 60000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 125000 ms left gives 125 seconds, so 2 minutes and 5 seconds, shown as
                // "2 minutes 5 seconds"; 59000 ms shows only "59 seconds".
                val seconds = (millisUntilFinished / 1000).toInt()
                val minutes = seconds / 60
                val leftSeconds = seconds - minutes * 60
                when (minutes) {
                    0 -> tickerView.setText("OTP expires in  " + leftSeconds + " seconds")

                    1 -> tickerView.setText("OTP expires in  " + minutes + " minute " + leftSeconds + " seconds")

                    else -> tickerView.setText("OTP expires in  " + minutes + " minutes " + leftSeconds + " seconds")
                }
                // Checked after the label update, so the label changes once more before stopping;
                // cancel also means onFinish never runs.
                if (invalidateTicker) {

                    Log.e(TAG, "Timer has been cancelled")
                    tickerTimer.cancel()
                }

            }

            // On expiry the stored OTP is cleared, so a later typed or SMS code reaches the
            // empty-stored branch, and resend is the only way forward.
            override fun onFinish() {
                tickerView.visibility = View.GONE
                b_action_register.visibility = View.GONE
                b_action_resend_otp.visibility = View.VISIBLE
                otp_input.text = Editable.Factory.getInstance().newEditable("")
                otp_input.isEnabled = false
                oDatabase.putString(Key.OTP,"")

            }
        }
        tickerTimer.start()
    }
}
