/*
 * Binds GetTroubleShootVideo entries to RecyclerView rows, each showing a thumbnail loaded through
 * Picasso and a link name. onCreateViewHolder inflates videositem, and the ViewHolder looks up its
 * three views once, so onBindViewHolder only sets content and a click handler. Tapping a row
 * reports its position and the entry's CODE to the TroubleshootVideos listener.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.listener.TroubleshootVideos
import com.alvalix.franchise.model.GetTroubleShootVideo
import com.squareup.picasso.Picasso

class TroubleShootVideosAdapter(val context: Context, var arrayList: ArrayList<GetTroubleShootVideo>, var clickListener: TroubleshootVideos) : RecyclerView.Adapter<TroubleShootVideosAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the row take the parent's layout params
        // without being added to it here.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.videositem, parent, false);


        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: TroubleShootVideosAdapter.ViewHolder, position: Int) {

        Picasso.with(context).load(arrayList.get(position).thumbNails).into(holder.imageView)
        holder.textView.text = arrayList.get(position).LINK_NAME

        // The listener captures the position given at bind time and is replaced each time the
        // holder is rebound.
        holder.linearLey.setOnClickListener(View.OnClickListener {

            clickListener.clickVideosData(position, arrayList.get(position).CODE)

        })


    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal lateinit var imageView: ImageView
        internal lateinit var textView: TextView

        internal lateinit var linearLey: LinearLayout


        init {
            imageView = itemView.findViewById<View>(R.id.imageView) as ImageView
            textView = itemView.findViewById<View>(R.id.textView) as TextView
            linearLey = itemView.findViewById<View>(R.id.linearLey) as LinearLayout


        }


    }


}
