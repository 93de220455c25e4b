/*
 * Lets a user add money to a wallet, either on its own or to cover the fee for joining a contest.
 * onCreate reads the login ID from shared preferences and the contest ID and fee from intent
 * extras, then fetches the wallet asynchronously. When the wallet arrives, DisplayWallet stores
 * the payment gateway URL and chooses among prefilling a shortfall, offering to pay from the
 * existing balance, or asking for a deposit. The add button opens PaymentActivity with that URL,
 * and onActivityResult then either subscribes to the contest or finishes with result 1. Until the
 * wallet response arrives, PGURL stays empty and the button only shows the gateway alert.
 */
package com.jalrezo.jdaaslive.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.GsonBuilder
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.Contest
import com.jalrezo.jdaaslive.model.ContestResponse
import com.jalrezo.jdaaslive.model.UserWallet
import com.jalrezo.jdaaslive.model.UserWalletResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DepositActivity : AppCompatActivity() {
    /**
     * The "0" defaults act as markers: a contestID of "0" means no contest, and DisplayWallet and
     * onActivityResult both branch on it.
     */
    var userLoginID: String = "0"
    var contestID: String = "0"
    var joiningFee: String = "0"
    lateinit var et_DepositMoney : TextView
    lateinit var ll_Deposit : LinearLayout
    lateinit var btnAdd : Button
    /**
     * This is filled only by DisplayWallet from the wallet response, so it is empty while the
     * request is pending or if it never succeeds.
     */
    var PGURL : String = ""
    private var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setTitle("Deposit")

        et_DepositMoney = findViewById(R.id.et_DepositMoney)
        ll_Deposit = findViewById(R.id.ll_Deposit)
        btnAdd = findViewById(R.id.btnAdd)

        // Starting at "0" means an untouched field fails the greater-than-zero test rather than
        // the empty-text test; both lead to the same alert.
        et_DepositMoney.setText("0")

        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
        userLoginID = prefs!!.getString(Constants.userLoginID, "0").toString()
        // A missing extra falls back to "0", the same value that means no contest and a zero fee.
        contestID = intent.getStringExtra(Constants.contestID) ?: "0"
        joiningFee = intent.getStringExtra(Constants.joiningFee) ?: "0"
        // The call is asynchronous, so the fields set in DisplayWallet are not ready when onCreate
        // returns.
        GetUserWallet(userLoginID)

        btnAdd.setOnClickListener {
            if (et_DepositMoney.getText().toString() != "") {
                // For example, "0" or "0.0" parse to 0.0 and get the validation alert, while "50"
                // goes on to the gateway check.
                if(et_DepositMoney.getText().toString().toDouble() > 0)
                {
                    if(PGURL.isNotEmpty()) {
                        val intent = Intent(this, PaymentActivity::class.java)
                        intent.putExtra(Constants.webURL, PGURL)
                        intent.putExtra(Constants.userLoginID, userLoginID)
                        // The amount entered in the field is sent under the joiningFee key, and it
                        // is not necessarily the contest fee held in joiningFee.
                        intent.putExtra(Constants.joiningFee, et_DepositMoney.getText().toString())
                        intent.putExtra(Constants.contestID, contestID)
                        // The result comes back in onActivityResult, which checks only the request
                        // code.
                        startActivityForResult(intent, Constants.REQUEST_CODE)
                    }
                    else
                    {
                        showAlert("We are facing some technical issue with payment gateway. Please try after sometime.")
                    }
                }
                else
                {
                    validationAlert("Please Enter Some Deposit Amount")
                }
            }
            else {
                validationAlert("Please Enter Some Deposit Amount")
            }
        }
    }
    /**
     * A new Retrofit instance is built for each call. A response with no body or no wallet is only
     * logged, and onFailure does nothing, so the screen keeps its "0" amount and an empty PGURL.
     */
    fun GetUserWallet(loginID: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(TsdbApi::class.java)
        val call = service.getWallet(loginID)
        call.enqueue(object : Callback<UserWalletResponse> {
            override fun onResponse(call: Call<UserWalletResponse>, response: Response<UserWalletResponse>) {
                val userWalletResponse = response.body()
                if (userWalletResponse?.userWallet != null) {
                    DisplayWallet(userWalletResponse.userWallet)
                }
                else
                {
                    Log.d("Wallet","No Balance")
                }
            }

            override fun onFailure(call: Call<UserWalletResponse>, t: Throwable) {
            }
        })
    }

    /**
     * For example, with a fee of 100 and a balance of 30, the field shows 70.0 and is locked. With
     * a balance of 150, the deposit row is hidden and the prize-money dialog appears. With a
     * balance of 0, the row stays visible, the field shows 100.0 and a low-balance alert appears.
     */
    fun DisplayWallet(userWallet: UserWallet)
    {
        try {
            PGURL = userWallet.pgurl
            // The balance combines deposit and prize money, and both count toward the fee.
            var totalBalance = userWallet.depositMoney + userWallet.prizeMoney
            // Without a contest, only PGURL is set and the amount field stays editable at "0".
            if(contestID != "0")
            {
                // The positive-balance test sends a zero balance to the else branch, where it is
                // handled separately.
                if(joiningFee.toDouble() > totalBalance && totalBalance > 0.0)
                {
                    et_DepositMoney.setText(((joiningFee.toDouble() - totalBalance)).toString())
                    et_DepositMoney.setEnabled(false)
                }
                else
                {
                    // The row is hidden first and shown again only in the zero-balance branch. A
                    // negative balance below the fee matches neither inner case, so the row stays
                    // hidden and no dialog appears.
                    ll_Deposit.setVisibility(View.GONE)
                    // With a fee of 0 and a balance of 0, this test is true, so the prize-money
                    // dialog appears instead of the low-balance alert.
                    if(totalBalance >= joiningFee.toDouble())
                    {
                        showPrizeMoneyAlert("You have wallet balance ₹ " + totalBalance + ". Are you sure? You want to use prize money/deposit to book slot and join contest.")
                    }
                    else if(totalBalance == 0.0)
                    {
                        ll_Deposit.setVisibility(View.VISIBLE)
                        et_DepositMoney.setText(joiningFee.toDouble().toString())
                        commonAlert("You have low wallet balance. Please add some cash in deposit.")
                    }
                }
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }
    
    /**
     * OK subscribes using the full contest fee from the existing balance. Cancel finishes this
     * screen with result 1 without subscribing.
     */
    private fun showPrizeMoneyAlert(message : String) {
        val dialogBuilder = AlertDialog.Builder(this)
        // Get the layout inflater
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.confirmdialog_custom, null)

        // Pass null as the parent view because its going in the dialog layout
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        var ok_button = dialogView.findViewById<Button>(R.id.btn_ok)
        var dialogMessage = dialogView.findViewById<TextView>(R.id.dialog_message)
        var cancel_button = dialogView.findViewById<Button>(R.id.btn_cancel)

        dialogMessage.setText(message)

        ok_button.setOnClickListener {
            try {
                // The request is only enqueued here; its reply later opens showAlert, which
                // finishes the activity.
                SubscribeContest()
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
        cancel_button.setOnClickListener {
            try {
                dialog.dismiss()
                val returnIntent = Intent()
                setResult(1, returnIntent)
                finish()
            } catch (e: Exception) {
            }
        }
    }
    
    fun SubscribeContest() {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        var contest = Contest()
        // This runs only when contestID is not "0", because both callers are reached only in that
        // case.
        contest.contestID = contestID.toLong()
        contest.userLoginID = userLoginID.toLong()
        contest.joiningFee = joiningFee.toDouble()

        val requestJson = GsonBuilder().setPrettyPrinting().create().toJson(contest)

        val service = retrofit.create(TsdbApi::class.java)
        val call = service.subscribeContest(requestJson)
        call.enqueue(object : Callback<ContestResponse> {
            override fun onResponse(call: Call<ContestResponse>, response: Response<ContestResponse>) {
                val contestResponse = response.body()
                if(contestResponse?.webResponse != null) {
                    showAlert(contestResponse.webResponse.message)
                }
            }

            override fun onFailure(call: Call<ContestResponse>, t: Throwable) {
            }
        })
    }

    /**
     * Shows a message dialog with a single OK button that only dismisses, so the activity stays
     * open; the prize-money dialog's message layout is reused with Cancel hidden.
     */
    private fun commonAlert(message : String) {
        val dialogBuilder = AlertDialog.Builder(this)
        // Get the layout inflater
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.confirmdialog_custom, null)

        // Pass null as the parent view because its going in the dialog layout
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var ok_button = dialogView.findViewById<Button>(R.id.btn_ok)
        ok_button.setText("OK")
        var dialogMessage = dialogView.findViewById<TextView>(R.id.dialog_message)
        var cancel_button = dialogView.findViewById<Button>(R.id.btn_cancel)

        dialogMessage.setText(message)
        cancel_button.visibility = View.GONE

        ok_button.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * This matches commonAlert line for line and is used for empty or non-positive deposit
     * amounts.
     */
    private fun validationAlert(message : String) {
        val dialogBuilder = AlertDialog.Builder(this)
        // Get the layout inflater
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.confirmdialog_custom, null)

        // Pass null as the parent view because its going in the dialog layout
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var ok_button = dialogView.findViewById<Button>(R.id.btn_ok)
        ok_button.setText("OK")
        var dialogMessage = dialogView.findViewById<TextView>(R.id.dialog_message)
        var cancel_button = dialogView.findViewById<Button>(R.id.btn_cancel)

        dialogMessage.setText(message)
        cancel_button.visibility = View.GONE

        ok_button.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Unlike commonAlert, OK here also sets result 1 and finishes the activity. That makes it the
     * closing step after a subscribe reply or a missing gateway URL.
     */
    private fun showAlert(message : String) {
        val dialogBuilder = AlertDialog.Builder(this)
        // Get the layout inflater
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.confirmdialog_custom, null)

        // Pass null as the parent view because its going in the dialog layout
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var ok_button = dialogView.findViewById<Button>(R.id.btn_ok)
        ok_button.setText("OK")
        var dialogMessage = dialogView.findViewById<TextView>(R.id.dialog_message)
        var cancel_button = dialogView.findViewById<Button>(R.id.btn_cancel)

        dialogMessage.setText(message)
        cancel_button.visibility = View.GONE

        ok_button.setOnClickListener {
            try {
                dialog.dismiss()
                val returnIntent = Intent()
                // Every exit path in this class uses result code 1 with an empty intent, so the
                // caller cannot tell them apart by result.
                setResult(1, returnIntent)
                finish()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Any result from PaymentActivity with this request code is handled the same way, because
     * resultCode and data are not read. With a contest, it subscribes using the contest fee rather
     * than the deposited amount; otherwise it finishes at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_CODE) {
            if(contestID != "0") {
                SubscribeContest()
            }
            else {
                val returnIntent = Intent()
                setResult(1, returnIntent)
                finish()
            }
        }
    }
}
