/*
 * Sends a plain GET through the shared AppController request queue and reports the body or the
 * Volley error to the given DataValue, tagging successes with From.
 */
package com.alvalix.franchise.data

import android.content.Context
import android.util.Log
import com.android.volley.toolbox.StringRequest
import com.alvalix.franchise.common.AppController

class DataManagerGet(context: Context) {

    fun sendVolleyRequest(context: Context, url: String, dataValue: DataValue, from: From) {

        val request = object : StringRequest(com.android.volley.Request.Method.GET, url,
                com.android.volley.Response.Listener<String> {
                    dataValue.setJsonDataResponse(it, from)
                    Log.e(from.toString(), it)
                }, com.android.volley.Response.ErrorListener { volleyError ->
            dataValue.setVolleyErrorResponse(volleyError)
            Log.e("ErrorMsg", "" + volleyError)
        }) {
        }
        // Nothing is queued when AppController has no instance, so the DataValue is never called
        // back.
        AppController.getInstance()?.addToRequestQueue(request)
    }
}
