/*
 * Queues Volley string requests on the queue owned by AppController, either POST with form
 * parameters or GET. Each response body or error goes back to the caller's DataValue, and
 * successes are tagged with the From value. Results arrive through the listener callbacks, not as
 * return values.
 */
package com.alvalix.franchise.data

import android.content.Context
import android.util.Log
import com.android.volley.toolbox.StringRequest
import com.alvalix.franchise.common.AppController

class DataManager(context: Context) {

    fun sendVolleyRequest(context: Context, url: String, dataValue: DataValue, map: HashMap<String, String>, from: From) {

        val postRequest = object : StringRequest(com.android.volley.Request.Method.POST, url,
                com.android.volley.Response.Listener<String> {
                    // The From tag lets one DataValue implementation tell which call this response
                    // answers.
                    dataValue.setJsonDataResponse(it, from)
                    Log.e(from.toString(), it)
                }, com.android.volley.Response.ErrorListener { volleyError ->
            dataValue.setVolleyErrorResponse(volleyError)
            volleyError.printStackTrace()
            Log.e("ErrorMsg", "" + volleyError)
        }) {
            // Volley encodes these entries as the URL-encoded POST body.
            override fun getParams(): Map<String, String> {
                return map
            }
        }
        // If AppController has no instance, the request is silently dropped and neither callback
        // runs.
        AppController.getInstance()?.addToRequestQueue(postRequest)
    }

    fun getVolleyRequest(context: Context, url: String, dataValue: DataValue, from: From) {

        val request = object : StringRequest(com.android.volley.Request.Method.GET, url,
                com.android.volley.Response.Listener<String> {
                    dataValue.setJsonDataResponse(it, from)
                    Log.e(from.toString(), it)
                }, com.android.volley.Response.ErrorListener { volleyError ->
            dataValue.setVolleyErrorResponse(volleyError)
            volleyError.printStackTrace()
            Log.e("ErrorMsg", "" + volleyError)
        }) {
        }
        AppController.getInstance()?.addToRequestQueue(request)
    }
}
