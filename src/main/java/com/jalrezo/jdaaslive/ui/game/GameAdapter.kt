/*
 * Binds a list of Contest records to list rows and picks, per row, which labels, buttons and
 * winner views to show. The choice depends on the contest's status, subscription type and slot
 * constraint, and on the user's entry and test state. The host GameFragment supplies the list
 * through setDataValue and also serves as the CallBack, so row taps and app-version mismatches are
 * reported back to it. getView builds a fresh row on each call, fills its text fields, then runs
 * one decision chain that sets visibility and messages. Last, it attaches click listeners that
 * read data at the row's index when tapped. The data list is the only state shared between calls.
 */
package com.jalrezo.jdaaslive.ui.game

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.Contest
import com.jalrezo.jdaaslive.utilities.Constants

/**
 * The fragment is used both as the source of the inflater, through its activity, and as the
 * callback, so its activity must be available when the adapter is constructed.
 */
class GameAdapter(context: GameFragment) : BaseAdapter() {

    lateinit var c: GameFragment
    /**
     * Filled only through setDataValue; getCount, getView and every click listener read from it by
     * index.
     */
    lateinit var data: ArrayList<Contest>
    /**
     * Public and nullable: the click handlers use ?. so a null value drops taps, while the version
     * check in getView uses !!, whose exception the catch there absorbs.
     */
    var mCallBack: CallBack? = null
    private val mInflater: LayoutInflater
    var pos: Int = 0

    /**
     * Implemented by the host fragment. Most methods get the contest ID converted to a string or
     * the whole Contest, and onAppVersionChanged is raised from inside getView rather than by a
     * tap.
     */
    interface CallBack {
        fun onViewInstruction(contestID: String, position: Int)

        fun onJoin(contestID: String, contest: Contest)

        fun onWinner(contestID: String)

        fun onScore(contest: Contest)

        fun onShare(contest: Contest)

        fun onShareWin(contest: Contest)

        fun onAppVersionChanged()
    }

    init {
        // The inflater is fetched once here and reused for every row built in getView.
        mInflater = LayoutInflater.from(context.activity)
        this.c = context
        // Every click and the version check below go to the GameFragment passed in.
        this.mCallBack = c
        data = ArrayList()
        pos = 0
    }

    /**
     * Zero when setDataValue has not been called or was given an empty list, so the list then
     * shows no rows.
     */
    override fun getCount(): Int {
        return data.size
    }

    /**
     * Replaces the contents in place rather than the reference, so later changes to the caller's
     * array don't reach the adapter. Passing this adapter's own data list would clear it before
     * copying, leaving it empty. No redraw is triggered here; the caller must notify the list
     * itself.
     */
    fun setDataValue(array: ArrayList<Contest>) {
        data.clear()
        data.addAll(array)
    }

    /**
     * Returns the index itself, boxed as Any, not the Contest; callers that need the contest must
     * read data at that index.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    /**
     * Ids are just positions, so they shift when the list is replaced and do not follow a given
     * contest.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Builds one row: bind plain fields, show the slot labels for the constraint, run the status
     * chain, check the app version, then attach listeners. Any view the chain does not touch keeps
     * the visibility and text defined in layout_game_row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A new row is inflated on every call and the passed convertView is never reused, so no
        // state from an earlier row can leak into this one.
        var convertView = mInflater.inflate(R.layout.layout_game_row, null)
        // Holds the lookups for this call only; it is not attached to the row view.
        var holder = ViewHolder()

        holder.tv_ContestName = convertView.findViewById(R.id.tv_ContestName) as TextView
        holder.tv_MinSlots = convertView.findViewById<TextView>(R.id.tv_MinSlots)
        holder.tv_MinSlotCount = convertView.findViewById<TextView>(R.id.tv_MinSlotCount)
        holder.tv_MaxSlots = convertView.findViewById<TextView>(R.id.tv_MaxSlots)
        holder.tv_MaxSlotCount = convertView.findViewById<TextView>(R.id.tv_MaxSlotCount)
        holder.tv_JoiningDateTime = convertView.findViewById<TextView>(R.id.tv_JoiningDateTime)
        holder.tv_CloseDateTime = convertView.findViewById<TextView>(R.id.tv_CloseDateTime)
        holder.tv_QuizDate = convertView.findViewById<TextView>(R.id.tv_QuizDate)
        holder.tv_Duration = convertView.findViewById<TextView>(R.id.tv_Duration)

        holder.textViewLink = convertView.findViewById<TextView>(R.id.textViewLink)
        holder.btnJoin = convertView.findViewById<Button>(R.id.btnJoin)
        holder.textStatusMSG = convertView.findViewById<TextView>(R.id.textStatusMSG)
        holder.textWinner = convertView.findViewById<TextView>(R.id.textWinner)
        holder.textPrizeMoney = convertView.findViewById<TextView>(R.id.textPrizeMoney)
        holder.tv_Score = convertView.findViewById<TextView>(R.id.tv_Score)
        holder.tv_Winner = convertView.findViewById<TextView>(R.id.tv_Winner)
        holder.im_Share = convertView.findViewById<ImageView>(R.id.im_Share)
        holder.im_ShareWin = convertView.findViewById<ImageView>(R.id.im_ShareWin)
        holder.ll_Winner = convertView.findViewById<LinearLayout>(R.id.ll_Winner)
        holder.ll_Publish = convertView.findViewById<LinearLayout>(R.id.ll_Publish)
        holder.ll_Joining = convertView.findViewById<LinearLayout>(R.id.ll_Joining)
        holder.tv_PublishDate = convertView.findViewById<TextView>(R.id.tv_PublishDate)
        holder.tv_JoiningFee = convertView.findViewById<TextView>(R.id.tv_JoiningFee)
        holder.tv_Participants = convertView.findViewById<TextView>(R.id.tv_Participants)

        // Any exception inside this block is printed and the partly bound row is still returned,
        // with every step after the failing one left undone, listeners included.
        try {


            // Each binding is wrapped so that a view missing from the layout is skipped instead of
            // failing.
            holder.tv_ContestName?.let {
                holder.tv_ContestName?.setText(data.get(position).contestTitle)
            }
            holder.tv_MinSlotCount?.let {
                holder.tv_MinSlotCount?.setText(data.get(position).minLimit.toString())
            }
            holder.tv_MaxSlotCount?.let {
                holder.tv_MaxSlotCount?.setText(data.get(position).maxLimit.toString())
            }
            holder.tv_JoiningDateTime?.let {
                holder.tv_JoiningDateTime?.setText(data.get(position).startDateTime)
            }

            holder.tv_CloseDateTime?.let {
                holder.tv_CloseDateTime?.setText(data.get(position).closeDateTime)
            }
            holder.tv_QuizDate?.let {
                holder.tv_QuizDate?.setText(data.get(position).quizDate)
            }
            holder.tv_Duration?.let {
                holder.tv_Duration?.setText(data.get(position).duration.toString())
            }
            holder.tv_PublishDate?.let {
                holder.tv_PublishDate?.setText(data.get(position).publishDate)
            }

            // A positive fee is shown with the escaped symbol prefixed, e.g. 25.0 becomes that
            // symbol followed by 25.0; zero or a negative fee shows Free.
            if (data.get(position).joiningFee > 0) {
                holder.tv_JoiningFee?.let {
                    holder.tv_JoiningFee?.setText("\u20b9" + data.get(position).joiningFee)

                }
            } else {
                holder.tv_JoiningFee?.let {
                    holder.tv_JoiningFee?.setText("Free")
                }
            }

            // Constraint 1 shows only the minimum slot label and count, 2 only the maximum, and
            // any other value both.
            if (data.get(position).constraintID == 1) {

                holder.tv_MinSlots?.let {
                    holder.tv_MinSlots?.visibility = View.VISIBLE
                }
                holder.tv_MinSlotCount?.let {
                    holder.tv_MinSlotCount?.visibility = View.VISIBLE
                }

            } else if (data.get(position).constraintID == 2) {

                holder.tv_MaxSlots?.let {
                    holder.tv_MaxSlots?.visibility = View.VISIBLE
                }
                holder.tv_MaxSlotCount?.let {
                    holder.tv_MaxSlotCount?.visibility = View.VISIBLE
                }

            } else {
                holder.tv_MinSlots?.let {
                    holder.tv_MinSlots?.visibility = View.VISIBLE
                }
                holder.tv_MinSlotCount?.let {
                    holder.tv_MinSlotCount?.visibility = View.VISIBLE
                }
                holder.tv_MaxSlots?.let {
                    holder.tv_MaxSlots?.visibility = View.VISIBLE
                }
                holder.tv_MaxSlotCount?.let {
                    holder.tv_MaxSlotCount?.visibility = View.VISIBLE
                }
            }

            // Status 2 decides the join button and status message. Within it, subscriptionTypeID
            // selects one of three rule sets, and a type outside 1 to 3 leaves the row untouched.
            if (data.get(position).contestStatusID == 2) {
                // Type 2 rows go through booking first: book during entry status P, then join
                // during Y once a subscription exists.
                if (data.get(position).subscriptionTypeID == 2) {
                    // An attendedCount at or above maxLimit counts as full.
                    if ((data.get(position).constraintID == 3 || data.get(position).constraintID == 2) && data.get(position).attendedCount >= data.get(position).maxLimit) {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Max Slots Reached")
                        }
                    } else if (data.get(position).entryStatus == "P") {
                        // With entry status P the button offers booking, unless
                        // contestSubscriptionID is positive, in which case it is hidden again and
                        // the booked message is shown.
                        holder.btnJoin?.let {
                            holder.btnJoin?.visibility = View.VISIBLE
                        }
                        holder.btnJoin?.let {
                            holder.btnJoin?.setText("Book Slot")
                        }
                        if (data.get(position).contestSubscriptionID > 0) {
                            holder.btnJoin?.let {
                                holder.btnJoin?.visibility = View.INVISIBLE
                            }
                            holder.textStatusMSG?.let {
                                holder.textStatusMSG?.setText("Your Slot Booked. Please join contest at mentioned joining time.")
                            }
                        }
                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "P" && data.get(position).contestSubscriptionID > 0) {
                        // Open entry (Y), test pending (P) and an existing subscription allow
                        // joining.
                        holder.btnJoin?.let {
                            holder.btnJoin?.setText("Join")
                        }
                        holder.btnJoin?.let {
                            holder.btnJoin?.visibility = View.VISIBLE
                        }
                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "C" && data.get(position).contestSubscriptionID > 0) {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("You have attempted.")
                        }
                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "P" && data.get(position).contestSubscriptionID <= 0) {
                        // Same open, pending state but with no subscription: the user missed
                        // booking, so only a message is shown and no button.
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Contest Started")
                        }
                    } else if (data.get(position).entryStatus == "O") {
                        // Entry status O shows Timeout; any combination not listed here leaves the
                        // message and button at their layout defaults.
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Timeout")
                        }
                    }
                } else if (data.get(position).subscriptionTypeID == 3) {
                    // Type 3 uses the same full check as type 2. For example, maxLimit 50 and
                    // attendedCount 50 with constraint 2 show Max Slots Reached and no button.
                    if ((data.get(position).constraintID == 3 || data.get(position).constraintID == 2) && data.get(position).attendedCount >= data.get(position).maxLimit) {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Max Slots Reached")
                        }
                    } else if (data.get(position).entryStatus == "P") {
                        // Unlike type 2, entry status P here only announces the contest; booking
                        // is offered once entry opens.
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Comming Soon")
                        }

                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "P" && data.get(position).contestSubscriptionID <= 0) {
                        // Without a subscription the user books and joins in one step; both button
                        // labels lead to the same onJoin call, and the host tells them apart from
                        // the Contest.
                        holder.btnJoin?.let {
                            holder.btnJoin?.setText("Book Slot Then Join")
                        }
                        holder.btnJoin?.let {
                            holder.btnJoin?.visibility = View.VISIBLE
                        }
                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "P" && data.get(position).contestSubscriptionID > 0) {
                        // With a subscription already present, the button joins directly.
                        holder.btnJoin?.let {
                            holder.btnJoin?.setText("Join Now")
                        }
                        holder.btnJoin?.let {
                            holder.btnJoin?.visibility = View.VISIBLE
                        }
                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "C" && data.get(position).contestSubscriptionID > 0) {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("You have attempted.")
                        }
                    } else if (data.get(position).entryStatus == "O") {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Timeout")
                        }
                    }
                } else if (data.get(position).subscriptionTypeID == 1) {
                    // Type 1 checks fullness with constraint 3 or 1 rather than 3 or 2, still
                    // against maxLimit, and never looks at contestSubscriptionID.
                    if ((data.get(position).constraintID == 3 || data.get(position).constraintID == 1) && data.get(position).attendedCount >= data.get(position).maxLimit) {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Max Slots Reached")
                        }
                    } else if (data.get(position).entryStatus == "P") {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Comming Soon")
                        }

                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "P") {
                        // Any open entry with a pending test offers Join, with or without a
                        // subscription.
                        holder.btnJoin?.let {
                            holder.btnJoin?.setText("Join")
                        }
                        holder.btnJoin?.let {
                            holder.btnJoin?.visibility = View.VISIBLE
                        }
                    } else if (data.get(position).entryStatus == "Y" && data.get(position).testStatus == "C") {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("You have attempted.")
                        }
                    } else if (data.get(position).entryStatus == "O") {
                        holder.textStatusMSG?.let {
                            holder.textStatusMSG?.setText("Timeout")
                        }
                    }
                }
            } else if (data.get(position).contestStatusID == 3 && data.get(position).prizeMoney > 0 && data.get(position).userLoginID > 0 && data.get(position).testStatus == "C") {
                    // Status 3 with a positive prize, a positive userLoginID and a completed test
                    // is shown as a win, with prize, score and participant count.
                    holder.ll_Winner?.let {
                        holder.ll_Winner?.visibility = View.VISIBLE
                    }
                holder.textPrizeMoney?.let {
                    holder.textPrizeMoney?.visibility = View.VISIBLE
                }
                holder.tv_Score?.let {
                    holder.tv_Score?.visibility = View.VISIBLE
                }
                holder.tv_Winner?.let {
                    holder.tv_Winner?.visibility = View.VISIBLE
                }
                // The general share icon is removed for winners, while im_ShareWin keeps its
                // layout visibility.
                holder.im_Share?.let {
                    holder.im_Share?.visibility = View.GONE
                }
                holder.tv_Participants?.let {
                    holder.tv_Participants?.visibility = View.VISIBLE
                }
                // Example: an attendedCount of 120 gives the text Participants:120, with no space
                // after the colon.
                var totalASC = "Participants:" + data.get(position).attendedCount

                holder.tv_Participants?.let {
                    holder.tv_Participants?.setText(totalASC)
                }
                holder.textStatusMSG?.let {
                    holder.textStatusMSG?.setText("")
                }
                holder.textWinner?.let {
                    holder.textWinner?.setText("!! Congratulation You Won !!")
                }
                holder.textPrizeMoney?.let {
                    holder.textPrizeMoney?.setText("\u20b9" + data.get(position).prizeMoney)
                }
            } else if (data.get(position).contestStatusID == 3 && data.get(position).prizeMoney==0.0 && data.get(position).userLoginID > 0 && data.get(position).testStatus == "C") {
                // Same as the winner branch but for a prize of exactly 0.0: the prize view stays
                // invisible and im_ShareWin is removed. A negative prize matches neither branch
                // and falls through to Game Over.
                holder.ll_Winner?.let {
                    holder.ll_Winner?.visibility = View.VISIBLE
                }
                holder.tv_Score?.let {
                    holder.tv_Score?.visibility = View.VISIBLE
                }
                holder.tv_Winner?.let {
                    holder.tv_Winner?.visibility = View.VISIBLE
                }
                holder.im_ShareWin?.let {
                    holder.im_ShareWin?.visibility = View.GONE
                }
                holder.textPrizeMoney?.let {
                    holder.textPrizeMoney?.visibility = View.INVISIBLE
                }
                holder.tv_Participants?.let {
                    holder.tv_Participants?.visibility = View.VISIBLE
                }


                var totalASC = "Participants:" + data.get(position).attendedCount

                holder.tv_Participants?.let {
                    holder.tv_Participants?.setText(totalASC)
                }
                holder.textWinner?.let {
                    holder.textWinner?.setText("!! Try Next Time !!")
                }
                holder.textStatusMSG?.let {
                    holder.textStatusMSG?.setText("")
                }
            }else if(data.get(position).contestStatusID==3 && (data.get(position).userLoginID<=0 || data.get(position).userLoginID>0)){
                // A status 3 row that matched neither result branch above, for example one whose
                // testStatus is not C. The userLoginID test here accepts both signs, so only the
                // status decides. Score, prize and result text are hidden, and the winner list
                // stays reachable.
                holder.ll_Winner?.let {
                    holder.ll_Winner?.visibility = View.VISIBLE
                }
                holder.tv_Score?.let {
                    holder.tv_Score?.visibility = View.INVISIBLE
                }
                holder.tv_Winner?.let {
                    holder.tv_Winner?.visibility = View.VISIBLE
                }

                holder.textWinner?.let {
                    holder.textWinner?.visibility = View.INVISIBLE
                }
                holder.textPrizeMoney?.let {
                    holder.textPrizeMoney?.visibility = View.INVISIBLE
                }

                holder.im_ShareWin?.let {
                    holder.im_ShareWin?.visibility = View.GONE
                }



                holder.textStatusMSG?.let {
                    holder.textStatusMSG?.setText("Game Over")
                }
            }


            // Read per row, so each contest carries its own app version for comparison.
            var appVersion = data.get(position).appVersion

            // Tell the host when the contest targets a different app version than the installed one
            if (!Constants.version.equals("")) {
                // The check is skipped while Constants.version is empty.
                if (!Constants.version.equals(appVersion)) {
                    // Runs on every getView of a mismatched row, so the host can receive it many
                    // times, once per row drawn or redrawn.
                    mCallBack!!.onAppVersionChanged()
                }
            }


            // Listeners are attached whatever the status chain decided, including on views left
            // hidden.
            holder.btnJoin?.let {
                holder.btnJoin?.setOnClickListener {
                    // Position is captured, but data is read when the tap happens, so after
                    // setDataValue the tap reports whatever contest now sits at that index.
                    mCallBack?.onJoin(data.get(position).contestID.toString(), data.get(position))
                }
            }

            holder.textViewLink?.let {
                holder.textViewLink?.setOnClickListener {
                    // Instruction taps also pass the row position so the host can locate the row.
                    mCallBack?.onViewInstruction(data.get(position).contestID.toString(), position)
                }
            }

            holder.tv_Winner?.let {
                holder.tv_Winner?.setOnClickListener {
                    // Opens winner details by contest ID only.
                    mCallBack?.onWinner(data.get(position).contestID.toString())
                }
            }

            holder.tv_Score?.let {
                holder.tv_Score?.setOnClickListener {
                    // Score, share and share-win taps hand over the full Contest.
                    mCallBack?.onScore(data.get(position))
                }
            }

            holder.im_Share?.let {
                holder.im_Share?.setOnClickListener {
                    mCallBack?.onShare(data.get(position))
                }
            }
            holder.im_ShareWin?.let {
                holder.im_ShareWin?.setOnClickListener {
                    mCallBack?.onShareWin(data.get(position))
                }
            }
        } catch (ee: Exception) {
            // Swallows the failure so one bad record cannot stop the list from drawing.
            ee.printStackTrace()
        }
        // Returned even after a failure, so the row count always matches getCount.
        return convertView
    }


    /**
     * Plain set of view references for one row. Every field is nullable and filled by findViewById
     * in getView, and a missing id leaves it null.
     */
    inner class ViewHolder {

        var tv_ContestName: TextView? = null
        var tv_MinSlots: TextView? = null
        var tv_MinSlotCount: TextView? = null
        var tv_MaxSlots: TextView? = null
        var tv_MaxSlotCount: TextView? = null
        var tv_JoiningDateTime: TextView? = null
        var tv_CloseDateTime: TextView? = null
        var tv_QuizDate: TextView? = null
        var tv_Duration: TextView? = null

        var textViewLink: TextView? = null
        var btnJoin: Button? = null
        var textStatusMSG: TextView? = null
        var textPrizeMoney: TextView? = null
        var textWinner: TextView? = null
        var tv_Score: TextView? = null
        var tv_Winner: TextView? = null
        var im_Share: ImageView? = null
        var im_ShareWin: ImageView? = null
        var ll_Winner: LinearLayout? = null
        var ll_Publish: LinearLayout? = null
        var ll_Joining: LinearLayout? = null

        var tv_PublishDate: TextView? = null
        var tv_JoiningFee: TextView? = null
        var tv_Participants: TextView? = null
    }

}
