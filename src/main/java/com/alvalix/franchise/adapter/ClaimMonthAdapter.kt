/*
 * A RecyclerView adapter that lists claims by month, showing each entry's MONTH, STATUS and
 * CLAIM_NUMBER. Each row has two tap targets. The leyImageClick area passes the entry's NPC_EC_ID
 * to the supplied onClick listener. The view button starts ClaimViewActivity with that ID and the
 * month. The holder looks up its views once, and the adapter reattaches both listeners each time a
 * row is bound.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.activity.ClaimViewActivity
import com.alvalix.franchise.listener.onClick
import com.alvalix.franchise.model.GetClaimData

import java.util.ArrayList

/**
 * list is a public var and getItemCount reads its size on every call, so replacing or editing it
 * needs an adapter notify call before the view reflects it.
 */
class ClaimMonthAdapter (val context:Context,var list:ArrayList<GetClaimData>,val onClick: onClick) : RecyclerView.Adapter<ClaimMonthAdapter.MyViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.claimmonth, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.monthTxt!!.text=list[position].MONTH
        holder.statusTxt!!.text=list[position].STATUS
        holder.dataTxt!!.text=list[position].CLAIM_NUMBER

        // setOnClickListener replaces any earlier listener, so a recycled holder only reacts for
        // the position it was last bound to.
        holder.leyImageClick!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The adapter's own context and the entry's ID are handed to the listener, and
                // what happens next is up to whoever supplied onClick.
                onClick.onClick(context,list[position].NPC_EC_ID)

            }

        })

        holder.viewBtn!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                context.startActivity(Intent(context, ClaimViewActivity::class.java).putExtra("ID",list[position].NPC_EC_ID).putExtra("month",list[position].MONTH))
            }

        })

    }

    /**
     * Views are found once per holder in init and then reused across every rebind of that holder.
     */
    class MyViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var monthTxt: TextView?=null
        var statusTxt: TextView?=null
        var dataTxt: TextView?=null
        var leyImageClick: LinearLayout?=null
        var viewBtn: Button?=null

        init {
            monthTxt=mView.findViewById(R.id.monthTxt)
            statusTxt=mView.findViewById(R.id.statusTxt)
            dataTxt=mView.findViewById(R.id.dataTxt)
            leyImageClick=mView.findViewById(R.id.leyImageClick)
            viewBtn=mView.findViewById(R.id.viewBtn)
        }
    }

}
