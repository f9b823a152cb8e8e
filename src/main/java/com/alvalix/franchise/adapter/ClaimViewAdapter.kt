/*
 * Shows GetClaimViewData records in a RecyclerView, one claimviewitem row per record, and sends
 * delete taps to the supplied onDeleteClaim. RecyclerView calls onCreateViewHolder to inflate a
 * row and keep its widgets in a MyViewHolder, then calls onBindViewHolder to fill that row for a
 * position. The row count is read from getClaimDataArrayList, which is a public var that callers
 * can replace.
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
import com.alvalix.franchise.listener.onDeleteClaim
import com.alvalix.franchise.model.GetClaimViewData

import java.util.ArrayList

class ClaimViewAdapter(
        val context: Context,
        var getClaimDataArrayList: ArrayList<GetClaimViewData>,
        val onDelete: onDeleteClaim

) : RecyclerView.Adapter<ClaimViewAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.claimviewitem, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount () : Int{
        return getClaimDataArrayList.size
    }

    /**
     * Looks up each widget once per inflated row, so rebinding skips the tree search; a lookup
     * gives null if the layout lacks that id.
     */
    class MyViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var fromLoc: TextView ? = mView.findViewById(R.id.fromLoc)
        var fromTo : TextView ? = mView.findViewById(R.id.fromTo)
        var date : TextView ? = mView.findViewById(R.id.date)
        var totalKm : TextView ? = mView.findViewById(R.id.totalKm)
        var rateKM : TextView ? = mView.findViewById(R.id.rateKM)
        var amount : TextView ? = mView.findViewById(R.id.amount)
        var purpose : TextView ? = mView.findViewById(R.id.purpose)
        var delete : LinearLayout ? = mView.findViewById(R.id.delete)


    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

     holder.fromLoc!!.text = getClaimDataArrayList[position].FROM_LOC
        holder.fromTo!!.text = getClaimDataArrayList[position].TO_LOC
        holder.date!!.text = getClaimDataArrayList[position].LC_DATE
        holder.totalKm!!.text = getClaimDataArrayList[position].TOTAL_KM
        holder.rateKM!!.text = getClaimDataArrayList[position].RATE_PER_KM
        holder.amount!!.text = getClaimDataArrayList[position].AMOUNT
        holder.purpose!!.text = getClaimDataArrayList[position].PURPOSE

        // The click passes this adapter's context and the NPC_EC_LC_DET_ID of the record bound at
        // this position to onDeleteClaimData.
        holder.delete!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onDelete.onDeleteClaimData(context ,getClaimDataArrayList.get(position).NPC_EC_LC_DET_ID)
            }
        })
    }
}
