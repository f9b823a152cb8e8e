/*
 * Turns a list of enterprise payment records into list rows, one row per record. For each
 * position, getView inflates the enterprisepayment_item layout and looks up nine text views. It
 * stores them in the adapter's fields and copies the record's string values into them. Every row
 * shares these fields, so they only hold the views of the row built most recently.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.GetEnterprisePayment

import java.util.ArrayList

class EnterpriseHistoryPaymentAdapter(private val context: Context, private val list: ArrayList<GetEnterprisePayment>) : BaseAdapter() {

    var account_number: TextView? = null
    var payment: TextView? = null
    var cheque: TextView? = null
    var bank: TextView? = null
    var receipt: TextView? = null
    var doc: TextView? = null
    var payment_date: TextView? = null
    var amount: TextView? = null
    var remarks: TextView? = null


    override fun getCount(): Int {
        return list.size
    }

    /**
     * Returns the position itself, not the payment record, so callers must index the list to reach
     * the data.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new row is inflated on every call, and convertView and parent are not used.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = vi.inflate(R.layout.enterprisepayment_item, null)
        account_number = view?.findViewById<TextView>(R.id.account_number)
        payment = view?.findViewById<TextView>(R.id.payment)
        cheque = view?.findViewById<TextView>(R.id.cheque)
        bank = view?.findViewById<TextView>(R.id.bank)
        receipt = view?.findViewById<TextView>(R.id.receipt)
        doc = view?.findViewById<TextView>(R.id.doc)
        payment_date = view?.findViewById<TextView>(R.id.payment_date)
        amount = view?.findViewById<TextView>(R.id.amount)
        remarks = view?.findViewById<TextView>(R.id.remarks)
        // Values are copied in field order. If an assignment throws, for example a !! on a missing
        // view or a position outside the list, the trace is printed. The row is still returned,
        // with only the earlier views filled.
        try {
            account_number!!.text = list[position].ACCOUNT_NUMBER
            payment!!.text = list[position].PAYMENT_MODE
            cheque!!.text = list[position].CHEQUE_NO
            bank!!.text = list[position].BANK
            receipt!!.text = list[position].RECEIPT_NO
            doc!!.text = list[position].DOC_NO
            payment_date!!.text = list[position].PAYMENT_DATE
            amount!!.text = list[position].AMOUNT
            remarks!!.text = list[position].REMARK
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }


}
