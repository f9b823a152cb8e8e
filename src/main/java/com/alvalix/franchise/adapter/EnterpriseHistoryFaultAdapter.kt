/*
 * Shows a list of GetEnterpriseFaultDetails as fault-history rows. Each row is a new
 * faulthistory_item view showing the account number, complaint, ticket, open and close dates and
 * status. getView looks up the six text views into shared fields, fills them from the record at
 * the position and returns the row. getItem returns the position itself.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.GetEnterpriseFaultDetails

import java.util.ArrayList

class EnterpriseHistoryFaultAdapter(
        private var context: Context,
        private var list:  ArrayList<GetEnterpriseFaultDetails>) : BaseAdapter() {

    var  account_number:TextView ?= null
    var complaint:TextView ?= null
    var ticket:TextView ?= null
    var open_date:TextView ?= null
    var close_date:TextView ?= null
    var status:TextView ?= null

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var layoutInflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflator.inflate(R.layout.faulthistory_item, null)

        account_number = view?.findViewById(R.id.account_number)
        complaint = view?.findViewById(R.id.complaint)
        ticket = view?.findViewById(R.id.ticket)
        open_date = view?.findViewById(R.id.open_date)
        close_date = view?.findViewById(R.id.close_date)
        status = view?.findViewById(R.id.status)

        // A failed lookup or assignment is only logged, so a row with a missing view comes back
        // partly filled and the list keeps going.
        try {
            account_number!!.text = list.get(position).ACCOUNT_NUMBER
            complaint!!.text = list.get(position).COMPLAINT
            ticket!!.text = list.get(position).TICKET_NO
            open_date!!.text = list.get(position).OPEN_DATE
            close_date!!.text = list.get(position).CLOSE_DATE
            status!!.text = list.get(position).STATUS
        }catch (e : Exception){
            e.printStackTrace()
        }

        return view
    }

    /**
     * The position is used as the id, so ids are not stable when records are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
