/*
 * List adapter that shows one row per Contest winner, with name, rank, score, answer time and
 * prize. setDataValue swaps in a new list. getView inflates a new row each time and fills it from
 * the item at that position, and any failure is only printed to the log.
 */
package com.jalrezo.jdaaslive.ui.game

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.Contest
import com.jalrezo.jdaaslive.view.WinnerActivity

class WinnerAdapter(var c: WinnerActivity) : BaseAdapter() {
    var data = ArrayList<Contest>()
    private val mInflater: LayoutInflater
    var pos = 0

    fun setDataValue(newData: java.util.ArrayList<Contest>?) {
        data.clear()
        // The list is cleared first, so a null argument throws at !! and leaves the adapter empty.
        data.addAll(newData!!)
    }

    /**
     * Returns the index itself rather than the Contest.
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

        // A fresh row is inflated on each call, whether or not a recycled view is offered.
        val rowView = mInflater.inflate(R.layout.layout_winner_row, null)


        val holder = ViewHolder()

        holder.tv_WinnerName = rowView.findViewById(R.id.tv_WinnerName) as TextView
        holder.tv_Rank = rowView.findViewById<TextView>(R.id.tv_Rank)
        holder.tv_Score = rowView.findViewById<TextView>(R.id.tv_Score)
        holder.tv_AnswerTime = rowView.findViewById<TextView>(R.id.tv_AnswerTime)
        holder.tv_Prize = rowView.findViewById<TextView>(R.id.tv_Prize)


        // A bad index or any other exception only prints a stack trace, and the row is still
        // returned, partly filled.
        try {
            if (holder.tv_WinnerName != null) {
                holder.tv_WinnerName!!.text = data[position].firstName
            }
            if (holder.tv_Rank != null) {
                // The numeric rank is shown as text, so a position of 1 shows as "1".
                holder.tv_Rank!!.text = data[position].position.toString()
            }
            if (holder.tv_AnswerTime != null) {
                holder.tv_AnswerTime!!.text = data[position].submitTime.toString()
            }
            if (holder.tv_Prize != null) {
                // Puts the rupee sign with no space before the prize's string form, so a prize of
                // 100 shows as "₹100".
                holder.tv_Prize!!.text = "₹"+data[position].prizeMoney.toString()
            }
            if (holder.tv_Score != null) {
                holder.tv_Score!!.text = data[position].testScore.toString()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return rowView
    }

    init {
        // Built once from the activity context and shared by all rows.
        mInflater = LayoutInflater.from(c)
    }


    inner class ViewHolder {

        var tv_WinnerName: TextView? = null
        var tv_Rank: TextView? = null
        var tv_Score: TextView? = null
        var tv_AnswerTime: TextView? = null
        var tv_Prize: TextView? = null
    }

}
