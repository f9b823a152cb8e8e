/*
 * Binds each attendance regularisation entry in arrayList to a row showing date, reason and in and
 * out times, with an approve and a reject checkbox that act as a pair. The decision lives in the
 * list itself: checkBoxStatus "true" means approved, and any other value means rejected. Every
 * change replaces the entry with a new GetRegData carrying "true"/"APP" or "false"/"REJC". After
 * each replacement, the whole list and the row's position go to clickListener.onMethodCallback.
 * The ViewHolder only caches a row's views.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.listener.ClickListener
import com.alvalix.franchise.model.GetRegData

/**
 * arrayList is both the data source and the store of the user's choices, and it is changed in
 * place, so the caller's list reference sees each replacement.
 */
class AttDisplayData(val context: Context, var arrayList: ArrayList<GetRegData>, var clickListener: ClickListener) : RecyclerView.Adapter<AttDisplayData.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // but leaves attaching it to the RecyclerView.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.attregitem, parent, false)
            return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.date.text = arrayList[position].date
        holder.reason.text = arrayList[position].reason
        holder.inTime.text = arrayList[position].inTime
        holder.outTime.text = arrayList[position].outTime

        // The trim strips spaces and control characters from both ends, and the compare is case
        // sensitive, so " true" counts as approved but "True" falls to the reject branch.
        val checkBoxStatus = arrayList[position].checkBoxStatus
        if (checkBoxStatus.trim { it <= ' ' }.equals("true")) {
            holder.checkApprove.isChecked = true
            holder.checkReject.isChecked = false
            // Rewriting an approved entry sets its code to "APP" and reports it, so the callback
            // fires on every bind of an approved row, not only on a click. GetRegData takes date,
            // reason, rId, inTime, outTime, status, code, an order unlike the one shown on screen.
            arrayList.set(position, GetRegData(arrayList[position].date, arrayList[position].reason, arrayList[position].rId, arrayList[position].inTime, arrayList[position].outTime,"true","APP"))
            clickListener.onMethodCallback(context, position, arrayList)
        } else {
            // A row not approved shows as rejected, whatever state this holder last had.
            holder.checkApprove.isChecked = false
            holder.checkReject.isChecked = true
        }

        // The approve box works as a toggle: clicking it on an approved row flips that row to
        // rejected. Both boxes are therefore set by hand rather than left to their own checked
        // state.
        holder.checkApprove.setOnClickListener { v -> val currentStatus = arrayList[position].checkBoxStatus
            if (currentStatus.trim { it <= ' ' }.equals("true")) {
                holder.checkApprove.isChecked = false; holder.checkReject.isChecked = true
                arrayList.set(position, GetRegData(arrayList[position].date, arrayList[position].reason, arrayList[position].rId,arrayList[position].inTime, arrayList[position].outTime, "false","REJC"))
                clickListener.onMethodCallback(context, position,arrayList)
            } else {
                holder.checkApprove.isChecked = true; holder.checkReject.isChecked = false
                arrayList.set(position, GetRegData(arrayList[position].date, arrayList[position].reason, arrayList[position].rId,arrayList[position].inTime, arrayList[position].outTime, "true","APP"))
                clickListener.onMethodCallback(context, position, arrayList)
            } }

        // This is the same toggle as the approve box, so clicking reject on a rejected row
        // switches it back to approved, and either box flips the decision.
        holder.checkReject.setOnClickListener { v -> val currentStatus = arrayList[position].checkBoxStatus
            if (currentStatus.trim { it <= ' ' }.equals("true")) {
                holder.checkApprove.isChecked = false; holder.checkReject.isChecked = true
                arrayList.set(position, GetRegData(arrayList[position].date, arrayList[position].reason, arrayList[position].rId,arrayList[position].inTime, arrayList[position].outTime,  "false","REJC"))
                clickListener.onMethodCallback(context, position, arrayList)
            } else {
                holder.checkApprove.isChecked = true; holder.checkReject.isChecked = false
                arrayList.set(position, GetRegData(arrayList[position].date, arrayList[position].reason, arrayList[position].rId,arrayList[position].inTime, arrayList[position].outTime, "true","APP")); clickListener.onMethodCallback(context, position, arrayList)
            } } }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var date = itemView.findViewById<View>(R.id.date) as TextView
        internal var inTime = itemView.findViewById<View>(R.id.inTime) as TextView
        internal var outTime = itemView.findViewById<View>(R.id.outTime) as TextView
        internal var reason = itemView.findViewById<View>(R.id.reason) as TextView
        internal var checkApprove = itemView.findViewById<View>(R.id.checkApprove) as CheckBox
        internal var checkReject = itemView.findViewById<View>(R.id.checkReject) as CheckBox
        /**
         * Every bind overwrites this default, setting both boxes from checkBoxStatus.
         */
        init {
                this.checkApprove.isChecked = true
            }
        }
    }
