package com.alvalix.franchise.listener

import android.content.Context

interface DataUpdate {
    /**
     * Passes the contract number and plan name, both as Strings, with a Context.
     */
    fun data(status : Context, contractNo: String, planName : String)

}
