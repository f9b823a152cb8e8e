package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.ResponseReferHistory

/**
 * One row per entry of list; getCount follows its size, so an empty list shows no rows.
 */
class ReferHistoryAdapter(private val context: Context, private val list: ArrayList<ResponseReferHistory>) : BaseAdapter() {

    var requestId: TextView? = null
    var requestDate: TextView? = null
    var connectionType: TextView? = null
    var name: TextView? = null
    var safNumber: TextView? = null
    var closureDate: TextView?=null
    var reason: TextView?=null
    var status: TextView?=null

    override fun getItem(p0: Int): Any {
        return p0
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Every call inflates a new referhistoryitem row and fills it from the entry at p0, so the
     * eight fields above end up holding the views of the most recently built row.
     */
    override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {

        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view1 = inflator.inflate(R.layout.referhistoryitem, null)

        requestId = view1.findViewById(R.id.requestId)
        requestDate = view1.findViewById(R.id.requestDate)
        connectionType = view1.findViewById(R.id.connectionType)
        name = view1.findViewById(R.id.name)
        safNumber = view1.findViewById(R.id.safNumber)
        closureDate = view1.findViewById(R.id.closureDate)
        reason = view1.findViewById(R.id.reason)
        status = view1.findViewById(R.id.status)

        // The !! requires each id to exist in referhistoryitem; if findViewById returns null, this
        // throws.
        requestId!!.text = list[p0].request_id
        requestDate!!.text = list[p0].received_date
        connectionType!!.text = list[p0].conn_type
        name!!.text = list[p0].name
        safNumber!!.text = list[p0].saf_number
        closureDate!!.text = list[p0].closure_date
        reason!!.text = list[p0].reason
        status!!.text = list[p0].STATUS


        return view1
    }

    /**
     * Ids are positions, so row 3 has id 3.
     */
    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }
}
