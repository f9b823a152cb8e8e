package com.alvalix.franchise.listener

import android.content.Context
import com.alvalix.franchise.model.GetRegData

/**
 * Receives the changed row's position and the whole list.
 */
interface ClickListener{
    fun onMethodCallback(context : Context, position: Int, list: ArrayList<GetRegData>)

}
