/*
 * Shows the stored user's profile. Once the view is inflated, initUi reads name, employee code,
 * access level, mobile number and department from TinyDB into the matching TextViews. Nothing is
 * fetched from the network, so each field shows whatever was last saved under its key.
 */
package com.alvalix.franchise.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB

class ProfileFragment : Fragment() {


    internal var oDatabase: TinyDB?=null

    fun newInstance(): ProfileFragment {
        return ProfileFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view=inflater.inflate(R.layout.fragment_profile, container, false)
        initUi(view)
        return view
    }
    fun initUi(view: View){
        oDatabase= TinyDB(activity!!)
        view.findViewById<TextView>(R.id.profile_name).text=oDatabase!!.getString(Key.USER_NAME)
        // Employee code and access level get a leading space, while the other fields are written
        // exactly as stored.
        view.findViewById<TextView>(R.id.emp_code).text=" "+oDatabase!!.getString(Key.EMP_CODE)
        view.findViewById<TextView>(R.id.access_level).text=" "+oDatabase!!.getString(Key.ACCESS_LEVEL)
        view.findViewById<TextView>(R.id.alt_contactNo).text=oDatabase!!.getString(Key.MOBILE_NO)
        view.findViewById<TextView>(R.id.department_type).text=oDatabase!!.getString(Key.DEPARTMENT)
    }
}
