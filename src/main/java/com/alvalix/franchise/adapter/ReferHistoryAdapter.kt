/*
 * Shows a list of ResponseReferHistory entries in an AdapterView, with one inflated row per entry
 * and eight text fields copied from that entry. getCount takes its size from the backing
 * ArrayList. getItem and getItemId both answer with the position itself rather than the entry.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.ResponseReferHistory

class ReferHistoryAdapter(private val context: Context, private val list: ArrayList<ResponseReferHistory>) : BaseAdapter() {

    /**
     * These fields are shared across rows: each getView call overwrites all eight, so they only
     * point at the last row built.
     */
    var requestId: TextView? = null
    var requestDate: TextView? = null
    var connectionType: TextView? = null
    var name: TextView? = null
    var safNumber: TextView? = null
    var closureDate: TextView?=null
    var reason: TextView?=null
    var status: TextView?=null

    /**
     * Returns the position boxed as Any, not the ResponseReferHistory, so callers that need the
     * entry must index list themselves.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Every call inflates a new referhistoryitem row and fills it from the entry at position, so the
     * eight fields above end up holding the views of the most recently built row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflator.inflate(R.layout.referhistoryitem, null)

        requestId = view.findViewById(R.id.requestId)
        requestDate = view.findViewById(R.id.requestDate)
        connectionType = view.findViewById(R.id.connectionType)
        name = view.findViewById(R.id.name)
        safNumber = view.findViewById(R.id.safNumber)
        closureDate = view.findViewById(R.id.closureDate)
        reason = view.findViewById(R.id.reason)
        status = view.findViewById(R.id.status)

        // The !! calls throw if the layout lacks any of these ids; each view gets the matching
        // property of list[position].
        requestId!!.text = list[position].request_id
        requestDate!!.text = list[position].received_date
        connectionType!!.text = list[position].conn_type
        name!!.text = list[position].name
        safNumber!!.text = list[position].saf_number
        closureDate!!.text = list[position].closure_date
        reason!!.text = list[position].reason
        status!!.text = list[position].STATUS


        return view
    }

    /**
     * Ids equal positions, so the third row gets id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
