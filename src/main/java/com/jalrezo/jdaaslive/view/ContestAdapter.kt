/*
 * Binds a list of contests to RecyclerView rows and decides, per row, which status text, join
 * button or prize display to show from the contest's status fields. setDataValue copies the given
 * items into the adapter's own list; it makes no notify call, so the caller must refresh the view.
 * Clicks on the join button and the instruction link are forwarded to the optional CallBack with
 * the contest ID as a string.
 */
package com.jalrezo.jdaaslive.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.Contest
import com.jalrezo.jdaaslive.ui.game.GameFragment

class ContestAdapter (var context: GameFragment) : RecyclerView.Adapter<ContestAdapter.ViewHolder>() {

    var data: ArrayList<Contest> = ArrayList()
    var mCallBack: CallBack? = null
    lateinit var folderFile: String

    interface CallBack {
        fun onJoin(contestID: String)
        fun onViewInstruction(contestID: String, position: Int)
    }

    fun setDataValue(data: ArrayList<Contest>?) {
        this.data.clear()
        // A null list throws here through !!, after the old items have already been cleared.
        this.data.addAll(data!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_game_row,
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The ViewHolder caches no views, so each child is found again on every bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tv_ContestName = holder.itemView.findViewById<TextView>(R.id.tv_ContestName)
        val tv_MinSlotCount = holder.itemView.findViewById<TextView>(R.id.tv_MinSlotCount)
        val tv_MaxSlotCount = holder.itemView.findViewById<TextView>(R.id.tv_MaxSlotCount)
        val tv_JoiningDateTime = holder.itemView.findViewById<TextView>(R.id.tv_JoiningDateTime)
        val tv_CloseDateTime = holder.itemView.findViewById<TextView>(R.id.tv_CloseDateTime)
        val tv_Link = holder.itemView.findViewById<TextView>(R.id.textViewLink)
        val btnJoin = holder.itemView.findViewById<Button>(R.id.btnJoin)
        val textStatusMSG = holder.itemView.findViewById<TextView>(R.id.textStatusMSG)
        val textWinner = holder.itemView.findViewById<TextView>(R.id.textWinner)
        val textPrizeMoney = holder.itemView.findViewById<TextView>(R.id.textPrizeMoney)
        try {
            // A recycled row is reset to the layout's state before this contest is bound.
            btnJoin.visibility = View.GONE
            textStatusMSG.text = ""
            textWinner.text = ""
            textPrizeMoney.visibility = View.GONE
            tv_ContestName.text = data[position].contestTitle
            tv_MinSlotCount.text = data[position].minLimit.toString()
            tv_MaxSlotCount.text = data[position].maxLimit.toString()
            tv_JoiningDateTime.text = data[position].startDateTime
            tv_CloseDateTime.text = data[position].closeDateTime

            val contestStatusID = data[position].contestStatusID
            // For status 2 the checks run in order and later matches overwrite the text. For
            // example, attendedCount 10 with maxLimit 10 and entryStatus "P" ends showing "Comming
            // Soon", not "Max Slots Reached".
            if(contestStatusID==2) {
                if(data[position].attendedCount>=data[position].maxLimit) {
                    textStatusMSG.text = "Max Slots Reached"
                }
                if(data[position].entryStatus=="P") {
                    textStatusMSG.text = "Comming Soon"
                }
                if(data[position].entryStatus=="O") {
                    textStatusMSG.text = "Timeout"
                }
                // The join button appears only when entryStatus is "Y" and testStatus is "P"; "Y"
                // with "C" replaces any earlier message with the attempted text.
                if((data[position].entryStatus=="Y")&&(data[position].testStatus=="P")) {
                    btnJoin.visibility = View.VISIBLE
                } else if((data[position].entryStatus=="Y")&&(data[position].testStatus=="C")) {
                    textStatusMSG.text = "You have attempted."
                }
            } else if(((data[position].contestStatusID==3)&&(data[position].prizeMoney>0))&&(data[position].userLoginID>0)&&(data[position].testStatus=="C")) {
                textWinner.visibility = View.VISIBLE
                textPrizeMoney.visibility = View.VISIBLE
                textWinner.text = "!! Congratulation You Won !!"
                textPrizeMoney.text = "\u20b9" + data[position].prizeMoney
            } else if((data[position].contestStatusID==3)&&(data[position].prizeMoney==0.0)&&(data[position].userLoginID>0)&&(data[position].testStatus=="C")) {
                textStatusMSG.text = "Try Next Time"
            } else if((data[position].contestStatusID==3)&&((data[position].userLoginID<=0)||(data[position].userLoginID>0))) {
                textStatusMSG.text = "Game Over"
            }

            // The listener reads data[position] at click time using the position bound here, and
            // does nothing when no CallBack is set.
            btnJoin.setOnClickListener {
                mCallBack?.onJoin(data[position].contestID.toString())
            }


            tv_Link.setOnClickListener {
                mCallBack?.onViewInstruction(data[position].contestID.toString(), position)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

}
