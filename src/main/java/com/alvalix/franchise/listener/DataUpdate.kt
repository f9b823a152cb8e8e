package com.alvalix.franchise.listener

import android.content.Context

interface DataUpdate {
    /**
     * Passes the customer name and address, both as Strings, with a Context.
     */
    fun data(context : Context, name: String, address : String)

}
