/*
 * Declares one callback, onDeleteClaimData, that takes a Context and a String id.
 */
package com.alvalix.franchise.listener

import android.content.Context

interface onDeleteClaim{
    fun onDeleteClaimData(context: Context, id: String)
}
