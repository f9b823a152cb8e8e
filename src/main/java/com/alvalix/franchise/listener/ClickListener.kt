package com.alvalix.franchise.listener

import android.content.Context
import com.alvalix.franchise.model.GetRegData

/**
 * The parameter named status carries a Context, not a status value.
 */
interface ClickListener{
    fun onMethodCallback(status : Context, viewTag: Int, list: ArrayList<GetRegData>)

}
