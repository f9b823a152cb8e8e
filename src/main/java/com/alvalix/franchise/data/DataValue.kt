/*
 * Receives DataManager and DataManagerGet results: either a body tagged with From, or an error.
 */
package com.alvalix.franchise.data

import com.android.volley.VolleyError

interface DataValue {
    fun setJsonDataResponse(response: String, from: From)
    fun setVolleyErrorResponse(volleyError: VolleyError)
}
