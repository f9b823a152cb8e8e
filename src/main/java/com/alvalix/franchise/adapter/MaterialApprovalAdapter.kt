/*
 * Shows a scrollable list of material approval requests, one row per GetMaterialApprovalData
 * entry, and opens MaterialApprovalActivity with the details of the tapped request.
 * onCreateViewHolder inflates the row layout, ViewHolder looks up the row's views once, and
 * onBindViewHolder fills them and sets the tap handler. The adapter reads the list it was given
 * directly, so the caller must notify the adapter after changing that list.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.activity.MaterialApprovalActivity
import com.alvalix.franchise.model.GetMaterialApprovalData

class MaterialApprovalAdapter (val list: ArrayList<GetMaterialApprovalData>, val context: Context) :
    RecyclerView.Adapter<MaterialApprovalAdapter.ViewHolder>() {
    /**
     * Holds the row's views, found once when the holder is created, so rebinding a recycled row
     * does not search the layout again.
     */
    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        internal var submitBy: TextView = mView.findViewById(R.id.submitBy)
        internal var materialType: TextView = mView.findViewById(R.id.materialType)
        internal var requestDate: TextView = mView.findViewById(R.id.requestDate)
        internal var matDesc: TextView = mView.findViewById(R.id.matDesc)
        internal var mainLey: LinearLayout = mView.findViewById(R.id.mainLey)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row layout parameters from the
        // RecyclerView while leaving attachment to the RecyclerView itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.materialapprovalitem, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.submitBy.text = list[position].SUBMIT_BY
        holder.materialType.text = list[position].MAT_TYPE
        holder.requestDate.text = list[position].REQUEST_DATE
        holder.matDesc.text = list[position].MAT_DESC
        // The listener is replaced on every bind, so a recycled row never keeps the handler of the
        // entry it showed before. It reads the entry at the position captured when this row was
        // bound.
        holder.mainLey.setOnClickListener {
            // Each field is passed as an extra under a key equal to its model field name, so the
            // receiving activity must read exactly these keys.
            context.startActivity(
                    Intent(context, MaterialApprovalActivity::class.java)
                        .putExtra("REQ_ID", list[position].REQ_ID)
                        .putExtra("REQUEST_DATE", list[position].REQUEST_DATE)
                        .putExtra("MAT_TYPE", list[position].MAT_TYPE)
                        .putExtra("MAT_DESC", list[position].MAT_DESC)
                        .putExtra("ZONE_FROM", list[position].ZONE_FROM)
                        .putExtra("LOC_FROM", list[position].LOC_FROM)
                        .putExtra("ZONE_TO", list[position].ZONE_TO)
                        .putExtra("LOC_TO", list[position].LOC_TO)
                        .putExtra("REC_NAME", list[position].REC_NAME)
                        .putExtra("REC_CONTACT_NO", list[position].REC_CONTACT_NO)
                        .putExtra("REMARKS", list[position].REMARKS)
                        .putExtra("SUBMIT_BY", list[position].SUBMIT_BY)
            )
        }
    }


}
