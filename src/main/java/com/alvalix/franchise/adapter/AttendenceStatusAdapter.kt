/*
 * Builds one attendance summary row per Response, showing its zone and the T, P, A, O, L and OD
 * values, and opens a per-zone details screen when the row's details area is tapped. The click
 * handler reads the user's designation from TinyDB at tap time, not at bind time. FHEAD and ZOH
 * users go to AttendenceDetailsFHeadActivity and all other users go to
 * AttendenceDetailsF008Activity. Both screens get the zone under the "zone" extra. The row's
 * position travels from binding to the click through the details view's tag.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.f008activity.AttendenceDetailsF008Activity
import com.alvalix.franchise.f008activity.AttendenceDetailsFHeadActivity
import com.alvalix.franchise.model.Response

import java.util.ArrayList

/**
 * context inflates rows and starts the details activities, and oDatabase is read on every tap to
 * pick the target screen.
 */
class AttendenceStatusAdapter(private var context: Context, private var list: ArrayList<Response>,
                              var oDatabase: TinyDB) : BaseAdapter() {

    var zone: TextView?=null
    var total: TextView?=null
    var present: TextView?=null
    var absent: TextView?=null
    var off: TextView?=null
    var leave: TextView?=null
    var od: TextView?=null
    var attendanceDetails: LinearLayout?=null

    /**
     * Returns the position itself rather than the Response at it, so callers get an Int and must
     * index list themselves.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * A new row is inflated on every call and convertView is never reused, so the view fields above
     * always refer to the last row built.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val gridView = inflater.inflate(R.layout.attendancestatus_item, null)

        zone = gridView?.findViewById(R.id.zone)
        total = gridView?.findViewById(R.id.total)
        present = gridView?.findViewById(R.id.present)
        absent = gridView?.findViewById(R.id.absent)
        off = gridView?.findViewById(R.id.off)
        leave = gridView?.findViewById(R.id.leave)
        od = gridView?.findViewById(R.id.od)
        attendanceDetails = gridView?.findViewById(R.id.attendanceDetails)


        // Fields are copied as they are, so a row shows exactly the values in the Response it was
        // built from.
        if (list != null && !list.isEmpty()) {
            zone!!.text=list[position].ZONE
            total!!.text=list[position].T
            present!!.text=list[position].P
            absent!!.text=list[position].A
            off!!.text=list[position].O
            leave!!.text=list[position].L
            od!!.text=list[position].OD
        }

        if(list[position].ZONE.equals("Total",true)){

        }

        // The tag holds this row's position so the shared click logic can find which Response was
        // tapped.
        attendanceDetails!!.setTag(position)
        attendanceDetails!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The "Total" row has no details screen
                if(!list[position].ZONE.equals("Total",true)) {
                    // Both checks ignore case, so "fhead" or "Zoh" pick the FHead screen too, and
                    // any other designation, including an unset one, falls through to the F008
                    // screen.
                    if (oDatabase.getString(Key.DESIG).equals("FHEAD",true) ||
                            oDatabase.getString(Key.DESIG).equals("ZOH",true)) {
                        // This shadows the outer position with the tagged value, which was set
                        // from the same position, so both refer to the same Response.
                        val position = v!!.tag as Int
                        context.startActivity(Intent(context, AttendenceDetailsFHeadActivity::class.java)
                                .putExtra("zone", list[position].ZONE))
                    } else {
                        val position = v!!.tag as Int
                        context.startActivity(Intent(context, AttendenceDetailsF008Activity::class.java)
                                .putExtra("zone", list[position].ZONE))
                    }
                }

            }
        })



        return gridView
    }
}
