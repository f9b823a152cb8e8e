/*
 * Turns a list of enterprise request-history records into list rows, one row per record. For each
 * position, getView inflates the enterpriserequest_item layout and looks up fourteen text views by
 * id. It keeps them in the adapter's fields, then copies the record's values into them one by one.
 * The row is returned even when copying fails partway.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.GetEnterpriseRequestHistory

import java.util.ArrayList

class EnterpriseHistoryRequestAdapter(private val context: Context, private val list: ArrayList<GetEnterpriseRequestHistory>) : BaseAdapter() {

    /**
     * Each getView call overwrites these fourteen fields, so afterwards they point only into the
     * newest row, never an earlier one.
     */
    var call_type: TextView? = null
    var compalint_id: TextView? = null
    var complaint_date: TextView? = null
    var split: TextView? = null
    var category: TextView? = null
    var status: TextView? = null
    var resolution_date: TextView? = null
    var reminders: TextView? = null
    var closure_remarks: TextView? = null
    var logged_by: TextView? = null
    var resolved_by: TextView? = null
    var notes: TextView? = null
    var assigned_dep: TextView? = null
    var assigned_user: TextView? = null


    override fun getCount(): Int {
        return list.size
    }

    /**
     * Returns the position itself, not the request record, so callers needing data must read the
     * list directly.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each call inflates a fresh row; convertView and parent are ignored. Each row's views
     * therefore belong to that row alone, at the cost of a new inflation per call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = vi.inflate(R.layout.enterpriserequest_item, null)
        call_type = view?.findViewById<TextView>(R.id.call_type)
        compalint_id = view?.findViewById<TextView>(R.id.compalint_id)
        complaint_date = view?.findViewById<TextView>(R.id.complaint_date)
        split = view?.findViewById<TextView>(R.id.split)
        category = view?.findViewById<TextView>(R.id.category)
        status = view?.findViewById<TextView>(R.id.status)
        resolution_date = view?.findViewById<TextView>(R.id.resolution_date)
        reminders = view?.findViewById<TextView>(R.id.reminders)
        closure_remarks = view?.findViewById<TextView>(R.id.closure_remarks)
        logged_by = view?.findViewById<TextView>(R.id.logged_by)
        resolved_by = view?.findViewById<TextView>(R.id.resolved_by)
        notes = view?.findViewById<TextView>(R.id.notes)
        assigned_dep = view?.findViewById<TextView>(R.id.assigned_dep)
        assigned_user = view?.findViewById<TextView>(R.id.assigned_user)
        // Assignments run in field order and share one catch. If the sixth one throws, for example
        // through a !! on a view missing from the layout, the first five views already hold record
        // text. The sixth and the eight after it keep whatever the layout defines. The exception
        // is only printed, never rethrown.
        try {
            call_type!!.text = list[position].CALLTYPE
            compalint_id!!.text = list[position].COMPALINT_ID
            complaint_date!!.text = list[position].COMPLAINT_DATE
            split!!.text = list[position].SPLIT
            category!!.text = list[position].CATEGORY
            status!!.text = list[position].STATUS
            resolution_date!!.text = list[position].RESOLUTION_DATE
            reminders!!.text = list[position].REMINDERS
            closure_remarks!!.text = list[position].CLOSURE_REMARKS
            logged_by!!.text = list[position].LOGGED_BY
            resolved_by!!.text = list[position].RESOLVED_BY
            notes!!.text = list[position].NOTES
            assigned_dep!!.text = list[position].ASSIGNED_DEP
            assigned_user!!.text = list[position].ASSIGNED_USER
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }


}
