/*
 * Shows a list of journey-plan visits as rows, followed by one footer row that holds a remarks
 * field and approve and reject buttons. The footer's position is found by comparing the position
 * with the list size. Each visit row shows the customer, the assignee, and icon and text for the
 * plan status and visit status. The visit status text also depends on whether the plan date is
 * before today. Pressing a footer button calls validateJP, which checks the network, shows the
 * progress dialog and sends one request through dataManager with dataValue and From.validateJP.
 */
package com.alvalix.franchise.adapter

import android.app.ProgressDialog
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetJpVisitDetail
import com.rengwuxian.materialedittext.MaterialEditText

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The adapter holds a reference to list and reads it on every count, type and bind call. The
 * progressDialog is shown each time a validate request starts.
 */
class ApproveViewListAdapter(val list: ArrayList<GetJpVisitDetail>,
                             val context: Context,
                             val dataValue: DataValue,
                             val dataManager: DataManager,
                             val progressDialog: ProgressDialog)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These two view types only need to be distinct; getItemViewType returns nothing else.
     */
    private val TYPE_ITEM = 1
    private val TYPE_FOOTER = 2

    /**
     * Inflates a visit row or the footer, depending on the type that getItemViewType chose for the
     * position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_ITEM -> {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.jpvisitlistitem, parent, false))
            }

            TYPE_FOOTER -> {
                return FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.approvefooteritem, parent, false))
            }
        }

        // Reached only for a view type other than the two above.
        throw NullPointerException()
    }

    /**
     * There is one extra row for the footer. For example, 3 visits give 4 rows: positions 0 to 2
     * are visits and 3 is the footer. An empty list still gives 1 row, the footer alone. The count
     * is logged at error level on every call.
     */
    override fun getItemCount(): Int {
        val size = list.size
        Log.e("totalCount", (size + 1).toString())
        return size + 1
    }

    // The last position is the approve/reject footer
    private fun isPositionFooter(position: Int): Boolean {
        return position == list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isPositionFooter(position)) TYPE_FOOTER else TYPE_ITEM
    }

    /**
     * This is called only for non-footer positions; position list.size is past the end of the
     * list.
     */
    private fun getItem(position: Int): GetJpVisitDetail {
        return list.get(position)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (isPositionFooter(position)) {
            val footerViewHolder = viewHolder as FooterViewHolder

            // Listeners are set again on every bind and replace the earlier ones. Each click hides
            // the old error text before sending.
            footerViewHolder.bActionApprove.setOnClickListener {
                footerViewHolder.errorView.visibility = View.GONE
                // "A" means approve and "R" means reject; the remarks are passed as the text
                // currently typed.
                validateJP("A", "${footerViewHolder.etRemarks.text}")
            }

            footerViewHolder.bActionReject.setOnClickListener {
                footerViewHolder.errorView.visibility = View.GONE
                validateJP("R", "${footerViewHolder.etRemarks.text}")
            }

        } else if (viewHolder is ViewHolder) {
            val holder = viewHolder
            val visit = getItem(position)
            // These lines write the name fields with fixed English prefixes rather than string
            // resources.
            holder.tvCustomerName.text="For "+list.get(position).CUS_NAME
            holder.tvCustomerNumber.text="Assigned to "+list.get(position).J_USER
            // Plan status codes "A", "I" and "R" map to approved, pending and rejected. Other
            // codes set nothing on these two views.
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

            // Visit status "A" reads as visited. Only "I" goes on to the date check below.
            when (visit.VISIT_STATUS) {
                "A" -> {
                    holder.ivVisitStatus.setImageResource(R.drawable.ic_visit_status_visited)
                    holder.tvVisitStatus.text = context.resources.getString(R.string.visited_status)
                }
                "I"->{

                    holder.ivVisitStatus.setImageResource(R.drawable.ic_visit_status_initiated)
                    // A visit still at "I" reads as missed or not allowed only once its plan date
                    // has passed and the plan was approved or rejected. Otherwise it reads as
                    // pending.
                    if (isPreviousDate(list.get(position).PLAN_DATE)) {
                        when(visit.PLAN_STATUS) {
                            "A" -> {
                                holder.tvVisitStatus.text = context.resources.getString(R.string.missed_visit_status)
                            }
                            "R" -> {
                                holder.tvVisitStatus.text = context.resources.getString(R.string.visit_not_allowed)
                            }
                            else -> {
                                holder.tvVisitStatus.text = context.resources.getString(R.string.pending_visit_status)
                            }
                        }
                    }
                    else
                        holder.tvVisitStatus.text = context.resources.getString(R.string.pending_visit_status)
                    }

                }

        }
    }
    // Plan dates are stored as ddMMyy
    private fun isPreviousDate(strPlanDate: String): Boolean {
        // Today is formatted to ddMMyy and parsed back so the time of day is dropped, and only
        // calendar days are compared. With a two-digit year, SimpleDateFormat places the year
        // within its century window around the current date. A string that does not match the
        // pattern makes parse throw.
        val sdf= SimpleDateFormat("ddMMyy")
        val  today = sdf.format(Date())
        val date = sdf.parse(strPlanDate)
        val todayDate=sdf.parse(today)
        // The comparison is strict, so a plan dated today is not previous and still reads as
        // pending.
        if(date.before(todayDate))
            return true;
        else
            return false;

    }

    /**
     * Looks up the row's text and image views once per holder so binding does not search the
     * layout again.
     */
    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        val tvCustomerName = mView.findViewById(R.id.customer_name) as TextView
        val tvCustomerNumber = mView.findViewById(R.id.customer_number) as TextView
        val tvPlanStatus = mView.findViewById(R.id.plan_status) as TextView
        val ivPlanStatus = mView.findViewById(R.id.iv_plan_status) as ImageView
        val tvVisitStatus = mView.findViewById(R.id.visit_status) as TextView
        val ivVisitStatus = mView.findViewById(R.id.iv_visit_status) as ImageView

    }

    /**
     * Holds the remarks field, both action buttons and the error text shown under them.
     */
    class FooterViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        val etRemarks = mView.findViewById(R.id.et_remarks) as MaterialEditText
        val bActionApprove = mView.findViewById(R.id.b_action_approve) as Button
        val bActionReject = mView.findViewById(R.id.b_action_reject) as Button
        val errorView = mView.findViewById(R.id.error_result_bottom) as TextView
    }

    fun validateJP(status: String, remarks: String) {

        // With no rows there is no plan to act on, so nothing is sent.
        if (list.isEmpty()) return
        // Used only to read the stored user uid that is sent with the request.
        val db = TinyDB(context)

        // Without a network the progress dialog is never shown, and the user only gets a toast.
        if (AppStatus.isNetworkAvailable(context)) {

            // The dialog is shown before the request is handed to dataManager.
            progressDialog.show()
            // Approve and reject act on a single plan id taken from the first item, so all rows
            // are assumed to share one plan. The footer is present even when the list is empty;
            // that case returns above.
            dataManager.sendVolleyRequest(context, Api.BASE_URL + "validateJP",
                    dataValue, ApiParameter.validateJP(
                    list.get(0).JP_MST_ID, db.getString(Key.USER_UID), status, remarks
            ), From.validateJP)

        } else {
            AppStatus.toast(context, context.getString(R.string.internetconeect))
        }
    }
}
