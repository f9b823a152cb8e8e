/*
 * Shows a read-only list of past material requests from GetMaterialHistory entries, with status,
 * dates, type, description, source and destination locations, and any approval remark.
 * onCreateViewHolder inflates the row, ViewHolder caches its views, and onBindViewHolder copies
 * one entry's fields into them. Rows get no click handling.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.GetMaterialHistory

class MaterialHistoryAdapter(val list: ArrayList<GetMaterialHistory>, val context: Context) :
    RecyclerView.Adapter<MaterialHistoryAdapter.ViewHolder>() {
    /**
     * Caches every view the bind step writes to, found once per inflated row.
     */
    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        internal var status: TextView = mView.findViewById(R.id.status)
        internal var approveAt: TextView = mView.findViewById(R.id.approveAt)
        internal var matDesc: TextView = mView.findViewById(R.id.matDesc)
        internal var materialType: TextView = mView.findViewById(R.id.materialType)
        internal var requestDate: TextView = mView.findViewById(R.id.requestDate)
        internal var remark: TextView = mView.findViewById(R.id.remark)
        internal var siteIdFrom: TextView = mView.findViewById(R.id.siteIdFrom)
        internal var siteIdTo: TextView = mView.findViewById(R.id.siteIdTo)
        internal var leyRemark: LinearLayout = mView.findViewById(R.id.leyRemark)
        internal var mainLey: LinearLayout = mView.findViewById(R.id.mainLey)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.materialhistoryitem, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.status.text = list[position].STATUS
        holder.materialType.text = list[position].MAT_TYPE
        holder.requestDate.text = list[position].REQUEST_DATE
        holder.matDesc.text = list[position].MAT_DESC
        holder.approveAt.text = list[position].APPROVAL_AT
        holder.siteIdFrom.text = list[position].LOC_FROM
        holder.siteIdTo.text = list[position].LOC_TO

        // Only an exact empty string hides the remark block, and a null remark is not equal to "",
        // so it leaves the block visible. Both branches set visibility because rows are recycled.
        // Without the VISIBLE branch, a row that once hid its remark would stay hidden for a later
        // entry that has one.
        if (list[position].APP_REMARKS == "") {
            holder.leyRemark.visibility = View.GONE
        } else {
            holder.leyRemark.visibility = View.VISIBLE
            holder.remark.text = list[position].APP_REMARKS
        }
    }


}
