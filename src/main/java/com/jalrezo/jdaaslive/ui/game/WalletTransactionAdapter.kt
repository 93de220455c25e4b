/*
 * Feeds a ListView-style widget with UserWallet transaction rows. The owner hands over a list
 * through setDataValue, and getView turns each item into a freshly inflated row with four text
 * fields filled in.
 */
package com.jalrezo.jdaaslive.ui.game

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.UserWallet
import com.jalrezo.jdaaslive.view.TransactionActivity

class WalletTransactionAdapter(var c: TransactionActivity) : BaseAdapter() {
    /**
     * setDataValue mutates this list in place, so the adapter keeps the same list object for its
     * whole life.
     */
    var data = ArrayList<UserWallet>()
    private val mInflater: LayoutInflater
    var pos = 0

    /**
     * The list is cleared before the copy. If null is passed, the !! throws after the clear, which
     * leaves the adapter empty.
     */
    fun setDataValue(newData: java.util.ArrayList<UserWallet>?) {
        data.clear()
        data.addAll(newData!!)
    }

    /**
     * Returns the index itself, not the UserWallet at that position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {

        // A new row is inflated on every call, and the recycled convertView is ignored.
        val rowView = mInflater.inflate(R.layout.layout_wallettrans_row, null)


        // The holder is never stored on the row, so it lasts only for this one call.
        val holder = ViewHolder()

        holder.tv_TransactionType = rowView.findViewById(R.id.tv_TransactionType) as TextView
        holder.tv_Amount = rowView.findViewById<TextView>(R.id.tv_Amount)
        holder.tv_Remarks = rowView.findViewById<TextView>(R.id.tv_Remarks)
        holder.tv_CreatedOn = rowView.findViewById<TextView>(R.id.tv_CreatedOn)



        // If an exception is thrown, for example when position is out of range, the stack trace is
        // printed and the row is returned with whatever fields were already set.
        try {
            if (holder.tv_TransactionType != null) {
                holder.tv_TransactionType!!.text = data[position].transactionType
            }
            if (holder.tv_Amount != null) {
                // Puts the rupee sign and a space before the amount, so an amount of 50 shows as
                // "₹ 50".
                holder.tv_Amount!!.text = "₹ "+data[position].amount
            }
            if (holder.tv_Remarks != null) {
                holder.tv_Remarks!!.text = data[position].remarks
            }
            if (holder.tv_CreatedOn != null) {
                holder.tv_CreatedOn!!.text = data[position].createdOn
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return rowView
    }

    init {
        // The inflater is built once from the owning activity and reused for every row.
        mInflater = LayoutInflater.from(c)
    }


    inner class ViewHolder {

        var tv_TransactionType: TextView? = null
        var tv_Amount: TextView? = null
        var tv_Remarks: TextView? = null
        var tv_CreatedOn: TextView? = null
    }

}
