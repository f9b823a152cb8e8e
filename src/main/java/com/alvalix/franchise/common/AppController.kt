/*
 * Keeps the running Application in a static field and lazily creates one Volley queue that all
 * added requests share.
 */
package com.alvalix.franchise.common

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The Application: holds the one Volley queue every request goes through.
 */
class AppController : Application() {

    /**
     * The queue is built from applicationContext on first use, so it outlives any activity.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(applicationContext) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        private var instance: AppController? = null

        /**
         * Returns null until onCreate has run.
         */
        fun getInstance(): AppController? = instance
    }
}
