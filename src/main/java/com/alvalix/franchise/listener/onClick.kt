/*
 * Declares one callback that receives a Context and a String id.
 */
package com.alvalix.franchise.listener

import android.content.Context

interface onClick{
    fun onClick(context: Context, id: String)
}
