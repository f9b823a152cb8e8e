/*
 * Turns a list of GetEnterpriseBillHistory records into list rows. Each row is a new
 * enterprisebill_item view filled with nine billing fields: invoice number, period, amounts,
 * balances, payments, adjustments and due date. getView stores each row's widgets in fields on the
 * adapter, and the next call overwrites them. getItem returns the position, not the record.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.GetEnterpriseBillHistory

import java.util.ArrayList

class EnterpriseHistoryBillAdapter(
        private var context: Context,
        private var list:  ArrayList<GetEnterpriseBillHistory>) : BaseAdapter() {

    /**
     * These hold the views of whichever row getView built last, not the views of any fixed
     * position.
     */
    var  invoice:TextView ?= null
    var from_date:TextView ?= null
    var to_date:TextView ?= null
    var amount:TextView ?= null
    var due:TextView ?= null
    var bill:TextView ?= null
    var previous:TextView ?= null
    var payment:TextView ?= null
    var adjustment:TextView ?= null

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var layoutInflator = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflator.inflate(R.layout.enterprisebill_item, null)

        invoice = view?.findViewById(R.id.invoice)
        from_date = view?.findViewById(R.id.from_date)
        to_date = view?.findViewById(R.id.to_date)
        amount = view?.findViewById(R.id.amount)
        due = view?.findViewById(R.id.due)
        bill = view?.findViewById(R.id.bill)
        previous = view?.findViewById(R.id.previous)
        payment = view?.findViewById(R.id.payment)
        adjustment = view?.findViewById(R.id.adjustment)

        // A failure while filling, such as a field left null by a missing view id, is printed. The
        // row is still returned, with only the fields set before the failure.
        try {
            invoice!!.text = list.get(position).INVOICE_NUMBER
            from_date!!.text = list.get(position).FROMDATE
            to_date!!.text = list.get(position).TODATE
            amount!!.text = list.get(position).AMOUNT_DUE
            due!!.text = list.get(position).DUEDATE
            bill!!.text = list.get(position).BILLED_AMOUNT
            previous!!.text = list.get(position).PREVIOUS_BALANCE
            payment!!.text = list.get(position).PAYMENTS
            adjustment!!.text = list.get(position).ADJUSTMENTS
        }catch (e : Exception){
            e.printStackTrace()
        }

        return view
    }

    /**
     * The position doubles as the row id, so ids move when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
