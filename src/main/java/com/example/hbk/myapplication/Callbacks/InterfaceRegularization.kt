/*
 * Callback contract taking a context, an integer position and a GetRegData list; implementers
 * decide how to use them.
 */
package com.example.hbk.myapplication.Callbacks

import android.content.Context

import com.alvalix.franchise.model.GetRegData

import java.util.ArrayList

interface InterfaceRegularization {
    fun mOltInterFace(context: Context, position: Int, list: ArrayList<GetRegData>)
}
