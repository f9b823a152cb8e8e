/*
 * Binds each GetJpVisitDetail to a reused ApproveViewListAdapter.ViewHolder, mapping the
 * PLAN_STATUS and VISIT_STATUS codes to an icon and a text. For an initiated visit, the visit text
 * also depends on whether its PLAN_DATE lies before today, which isPreviousDate works out by
 * parsing both dates with one format. The list and the context are only read.
 */
package com.alvalix.franchise.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.alvalix.franchise.R
import com.alvalix.franchise.model.GetJpVisitDetail

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Read-only journey-plan visits: the rows of ApproveViewListAdapter (same jpvisitlistitem layout
 * and view holder) without its approve/reject footer.
 */
class VisitViewListAdapter(val list: ArrayList<GetJpVisitDetail>,
                           val context: FragmentActivity)
    : RecyclerView.Adapter<ApproveViewListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApproveViewListAdapter.ViewHolder {
        // Inflating against the parent without attaching it lets RecyclerView add the row itself.
        return ApproveViewListAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.jpvisitlistitem, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ApproveViewListAdapter.ViewHolder, position: Int) {
        val visit = list[position]
        holder.tvCustomerName.text = "For " + visit.CUS_NAME
        holder.tvCustomerNumber.text = "Assigned to " + visit.J_USER
        when (visit.PLAN_STATUS) {
            "A" -> {
                holder.ivPlanStatus.setImageResource(R.drawable.ic_plan_status_approved)
                holder.tvPlanStatus.text = context.resources.getString(R.string.approved_plan_status)
            }
            "I" -> {
                holder.ivPlanStatus.setImageResource(R.drawable.ic_plan_status_pending)
                holder.tvPlanStatus.text = context.resources.getString(R.string.pending_plan_status)
            }
            "R" -> {
                holder.ivPlanStatus.setImageResource(R.drawable.ic_plan_status_rejected)
                holder.tvPlanStatus.text = context.resources.getString(R.string.rejected_plan_status)
            }
        }

        when (visit.VISIT_STATUS) {
            "A" -> {
                holder.ivVisitStatus.setImageResource(R.drawable.ic_visit_status_visited)
                holder.tvVisitStatus.text = context.resources.getString(R.string.visited_status)
            }
            "I" -> {
                holder.ivVisitStatus.setImageResource(R.drawable.ic_visit_status_initiated)
                // Past plan dates read as missed (approved plan) or not allowed (rejected plan).
                if (isPreviousDate(visit.PLAN_DATE)) {
                    when (visit.PLAN_STATUS) {
                        "A" -> holder.tvVisitStatus.text = context.resources.getString(R.string.missed_visit_status)
                        "R" -> holder.tvVisitStatus.text = context.resources.getString(R.string.visit_not_allowed)
                    }
                } else
                    holder.tvVisitStatus.text = context.resources.getString(R.string.pending_visit_status)
            }
        }
    }

    // Plan dates are ddMMyy; only days before today count as previous.
    private fun isPreviousDate(strPlanDate: String): Boolean {
        val sdf = SimpleDateFormat("ddMMyy")
        // Today is formatted and parsed back so that both sides sit at midnight. A plan date equal
        // to today's text is therefore not before it, while the previous day's is. Text not in
        // ddMMyy form makes parse throw ParseException.
        return sdf.parse(strPlanDate).before(sdf.parse(sdf.format(Date())))
    }
}
