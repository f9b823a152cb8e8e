/*
 * Splash screen that decides at start-up whether the user goes to the home screen or the login
 * screen. onCreate sets up storage and the request manager, registers the activity itself as the
 * response receiver, and sends the mobile number saved in TinyDB with the device id to the server
 * for validation. A ResponseCode of "0" copies the user's fields into TinyDB and opens
 * HomeActivity; any other reply, or one that cannot be parsed, goes through checkValidation to
 * LoginActivity. With no network, or after a Volley error, an error view appears whose refresh
 * button retries the matching step.
 */
package com.alvalix.franchise

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.android.volley.VolleyError
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.LoginActivity
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.utils.Utils
import com.google.gson.Gson
import org.json.JSONObject

class SplashActivity : AppCompatActivity(), DataValue {

    internal lateinit var dataManager: DataManager
    /**
     * Holds this activity and is handed to DataManager as the callback target, so replies come
     * back to setJsonDataResponse and setVolleyErrorResponse.
     */
    internal lateinit var dataValue: DataValue
    internal lateinit var oDatabase: TinyDB
    internal lateinit var gson: Gson
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {
        // Replies tagged with any other From value are ignored.
        if (from == From.GET_LOGIN_DETAILS) {
            try {
                val oResponse = JSONObject(response)
                // Any ResponseCode other than "0" is treated as a rejected login.
                if (oResponse.getString("ResponseCode") == "0") {
                    val mResponse = oResponse.getJSONArray("Response")
                    // Only the first entry of Response is read. An empty array throws, and the
                    // catch below goes on as for a rejected login.
                    val mObj = mResponse.getJSONObject(0)
                        // Each getString throws if its key is missing, which sends control to the
                        // catch block even when some fields have already been saved.
                        oDatabase.putString(Key.USER_UID, mObj.getString(Key.USER_UID))
                        oDatabase.putString(Key.USER_NAME, mObj.getString(Key.USER_NAME))
                        oDatabase.putString(Key.FULL_NAME, mObj.getString(Key.FULL_NAME))
                        oDatabase.putString(Key.MOBILE_NO, mObj.getString(Key.MOBILE_NO))
                        oDatabase.putString(Key.DEPARTMENT, mObj.getString(Key.DEPARTMENT))
                        oDatabase.putString(Key.EMP_CODE, mObj.getString(Key.EMP_CODE))
                        oDatabase.putString(Key.ACCESS_LEVEL, mObj.getString(Key.ACCESS_LEVEL))
                        oDatabase.putString(Key.IMG_PATH, mObj.getString(Key.IMG_PATH))
                        oDatabase.putString(Key.LINK_TYPE,mObj.getString(Key.LINK_TYPE))
                        oDatabase.putString(Key.IMG_ID, mObj.getString(Key.IMG_ID))
                        oDatabase.putString(Key.DESIG, mObj.getString(Key.DESIG))
                        oDatabase.putBoolean(Key.IMG_POP_UP, true)
                        startActivity(Intent(this, HomeActivity::class.java))
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        // finishAffinity closes this activity and those below it in the task, so
                        // Back from HomeActivity does not return to the splash.
                        finishAffinity()
                } else {
                    checkValidation()
                }
            } catch (e: Exception) {
                checkValidation()
            }
        }
    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        AppStatus.toast(this,volleyError.toString())
        // Each error registers the refresh listener again, replacing the previous one, and the
        // retry re-sends the whole login request.
        findViewById<LinearLayout>(R.id.errorView).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.refreshView).setOnClickListener { checkLoginValidation() }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<ImageView>(R.id.outer_logo).animation =AppStatus.rotateMethod(this)
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        dataValue = this
        gson = Gson()
        // No request is sent while offline; it waits for the refresh button.
        if (AppStatus.isNetworkAvailable(this)) {
            checkLoginValidation()
        }
        else {
            findViewById<LinearLayout>(R.id.errorView).visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.refreshView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    checkLoginValidation()
                }
            })
        }
    }

     fun checkLoginValidation() {
       // The !! throws a NullPointerException if Utils.getDeviceId returns null.
       val urlParams= ApiParameter.getLoginDetails(oDatabase.getString(Key.MOBILE_NO),Utils.getDeviceId(this)!!,"")
        // The From tag sent here is what setJsonDataResponse matches on to recognise this reply.
        dataManager.sendVolleyRequest(this@SplashActivity, Api.BASE_URL + Key.VALIDATELOGINDETAILS, dataValue, urlParams,
                From.GET_LOGIN_DETAILS)
    }

    /**
     * Reached after the server rejects the login or sends a reply that cannot be read. The network
     * is checked again before leaving for the login screen.
     */
    fun checkValidation() {
        if (AppStatus.isNetworkAvailable(this@SplashActivity)) {
            redirectToLoginActivity()
        } else {
            findViewById<LinearLayout>(R.id.errorView).visibility = View.VISIBLE
            // Refresh here repeats only the network check and redirect, not the login request.
            findViewById<AppCompatButton>(R.id.refreshView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    checkValidation()
                }
            })
        }
    }

    private fun redirectToLoginActivity() {
        // Handler() posts to the looper of the calling thread, and the switch to LoginActivity
        // runs 1000 ms later; finish closes only this activity.
        Handler().postDelayed({
            val oIntent = Intent(this@SplashActivity, LoginActivity::class.java)
            this@SplashActivity.startActivity(oIntent)
            this@SplashActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            this@SplashActivity.finish()
        }, 1000)
    }
}
