/*
 * Shows the signed-in user's wallet balances from the server and lets them file a withdrawal
 * request or open the deposit screen. onCreate reads the stored login ID, shows a blocking
 * progress dialog and calls GetUserWallet, whose callback passes the wallet to DisplayWallet.
 * DisplayWallet fills the text views and caches PrizeMoney and WithdrawMoney, which the withdraw
 * dialog checks before WalletWithdraw posts a request. A successful withdrawal, or any return from
 * the deposit screen, reloads the wallet. Both network callbacks dismiss the shared progress
 * dialog on success and on failure.
 */
package com.jalrezo.jdaaslive.view

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.GsonBuilder
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.UserWallet
import com.jalrezo.jdaaslive.model.UserWalletResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants
import java.io.IOException
import java.net.MalformedURLException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WalletActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    lateinit var btnWithdraw: Button
    lateinit var progerssProgressDialog: ProgressDialog

    lateinit var tv_TotalBalance: TextView
    lateinit var tv_WalletID: TextView
    lateinit var tv_PrizeMoney: TextView
    lateinit var tv_DepositMoney: TextView
    lateinit var tv_ShareEarnMoney: TextView
    lateinit var tv_Withdraw: TextView
    lateinit var btnAddCash: Button

    /**
     * Falls back to "0" when no login ID is stored, and is sent unchanged to getWallet.
     */
    var userLoginID: String = ""
    /**
     * Until the first wallet load both cached amounts stay 0.0, so the withdraw dialog answers
     * with the no-prize-money alert.
     */
    var PrizeMoney: Double = 0.0
    var WithdrawMoney: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        btnWithdraw = findViewById(R.id.btnWithdraw)

        tv_TotalBalance = findViewById(R.id.tv_TotalBalance)
        tv_WalletID = findViewById(R.id.tv_WalletID)
        tv_PrizeMoney = findViewById(R.id.tv_PrizeMoney)
        tv_DepositMoney = findViewById(R.id.tv_DepositMoney)
        tv_ShareEarnMoney = findViewById(R.id.tv_ShareEarnMoney)
        tv_Withdraw = findViewById(R.id.tv_Withdraw)
        btnAddCash = findViewById(R.id.btnAddCash)

        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
        userLoginID = prefs!!.getString(Constants.userLoginID, "0").toString()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle("Your Wallet")
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);

        progerssProgressDialog = ProgressDialog(this)
        progerssProgressDialog.setTitle("Loading")
        progerssProgressDialog.setMessage("Please Wait...")
        progerssProgressDialog.setCancelable(false)
        // Shown before GetUserWallet so it covers the first load; the Retrofit callbacks are what
        // dismiss it.
        progerssProgressDialog.show()

        GetUserWallet()
        btnAddCash.setOnClickListener {
            var startNewActivity = Intent(this, DepositActivity::class.java)
            // Whatever DepositActivity returns, onActivityResult reloads the wallet for this
            // request code.
            startActivityForResult(startNewActivity,Constants.REQUEST_CODE)

        }
        btnWithdraw.setOnClickListener {
            Withdraw()
        }

    }

    fun Withdraw() {
        try {
            val builder = AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .setTitle("Withdraw Request")
                .setView(R.layout.withdraw_dialog)

            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()

            // The dialog's content views exist only after show(), so these lookups must come after
            // it or they return null.
            val btn_cancel = alertDialog.findViewById<Button>(R.id.btn_cancel)
            val btn_Submit = alertDialog.findViewById<Button>(R.id.btn_Submit)
            val et_Amount = alertDialog.findViewById<EditText>(R.id.et_Amount)
            et_Amount?.setText("0")

            btn_cancel!!.setOnClickListener { alertDialog.dismiss() }

            btn_Submit!!.setOnClickListener {
                // Empty or too large input counts as 0, which the checks below refuse.
                val WithdrawRequestamount = if (et_Amount?.text.toString()!="") et_Amount?.text.toString().toIntOrNull() ?: 0 else 0
                // Any positive pending withdrawal blocks a new request, whatever amount is
                // entered.
                if(WithdrawMoney<=0) {
                    if (PrizeMoney > 0) {
                        // With PrizeMoney 350, an entry of 300 is sent, 250 fails the
                        // multiple-of-100 rule, 400 exceeds the balance and 50 is below the
                        // minimum.
                        if (WithdrawRequestamount > 0 && WithdrawRequestamount >= 100 && (WithdrawRequestamount% 100 )== 0 && PrizeMoney >= WithdrawRequestamount) {
                            WalletWithdraw(alertDialog, WithdrawRequestamount)
                        } else {
                            showAlert("Please enter a valid amount. Please check your wallet balance. Withdraw amount must be less than or equal to prize money and it should be a multiplier of ₹ 100.")
                        }
                    } else {
                        showAlert("There is no Prize Money to withdraw.")
                    }
                } else {
                    showAlert("You have one pending withdrawal request. You can apply for withdrawal after the pending withdrawal request is credited.")
                }
            }

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /*
    onClickListener for back button in Top Bar
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Builds a fresh Retrofit client on each call and posts the UserWallet as a pretty-printed
     * JSON string rather than as an object body.
     */
    fun WalletWithdraw(withdrawDialog: AlertDialog, amount: Int) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val userWallet = UserWallet()
        // The wallet code is read back from the view DisplayWallet filled, so it is blank if no
        // wallet has loaded yet.
        userWallet.walletCode = tv_WalletID.text.toString()
        userWallet.amount = amount.toDouble()

        val json: String = GsonBuilder().setPrettyPrinting().create().toJson(userWallet)

        val tsdbApi = retrofit.create(TsdbApi::class.java)
        val call = tsdbApi.walletWithdrawRequest(json)
        call.enqueue(object : Callback<UserWalletResponse> {
            override fun onResponse(
                call: Call<UserWalletResponse>,
                response: Response<UserWalletResponse>
            ) {
                val userWalletResponse = response.body()
                // Retrofit gives a null body for unsuccessful HTTP responses, and then no message
                // is shown and the withdraw dialog stays open.
                if (userWalletResponse?.webResponse != null) {
                    // Only a true status reloads balances and closes the form; the server message
                    // is shown in both cases, so on refusal the user can correct the amount in the
                    // still-open form.
                    if (userWalletResponse.webResponse.status == true) {
                        GetUserWallet()
                        withdrawDialog.dismiss()
                    }
                    showAlert(userWalletResponse.webResponse.message)
                }

                progerssProgressDialog.dismiss()
            }

            // Network failures are silent: no alert, and the withdraw dialog stays open.
            override fun onFailure(call: Call<UserWalletResponse>, t: Throwable) {
                progerssProgressDialog.dismiss()
            }
        })
    }

    /**
     * Called from onCreate, after a successful withdrawal and on return from the deposit screen;
     * each call builds its own Retrofit client and queries by userLoginID.
     */
    fun GetUserWallet() {

        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val tsdbApi = retrofit.create(TsdbApi::class.java)
        val call = tsdbApi.getWallet(userLoginID)

        call.enqueue(object : Callback<UserWalletResponse> {
            override fun onResponse(
                call: Call<UserWalletResponse>,
                response: Response<UserWalletResponse>
            ) {
                val userWalletResponse = response.body()
                if (userWalletResponse?.userWallet != null) {
                    DisplayWallet(userWalletResponse.userWallet)

                } else {
                    // When no wallet comes back, the views and cached amounts keep their previous
                    // values.
                    Log.d("Wallet", "No Balance")
                }

                progerssProgressDialog.dismiss()
            }

            override fun onFailure(call: Call<UserWalletResponse>, t: Throwable) {
                progerssProgressDialog.dismiss()
            }
        })
    }

    /**
     * Prefixes each amount with the rupee sign and caches the prize and pending-withdrawal amounts
     * that Withdraw checks. An exception is printed and swallowed, so the views before the failing
     * line stay updated while later ones keep old values.
     */
    fun DisplayWallet(userWallet: UserWallet) {
        try {
            tv_TotalBalance.setText("₹ " + userWallet.walletAmount)
            tv_PrizeMoney.setText("₹ " + userWallet.prizeMoney)
            PrizeMoney = userWallet.prizeMoney
            tv_DepositMoney.setText("₹ " + userWallet.depositMoney)
            tv_ShareEarnMoney.setText("₹ " + userWallet.shareEarnMoney)
            tv_Withdraw.setText("₹ " + userWallet.withdrawMoney)
            WithdrawMoney = userWallet.withdrawMoney
            PrizeMoney = userWallet.prizeMoney
            tv_WalletID.setText(userWallet.walletCode)
        }
        catch (ex: Exception) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses the confirm-dialog layout as a plain message box: its cancel button is hidden and OK
     * only dismisses.
     */
    private fun showAlert(message: String) {
        val view = layoutInflater.inflate(R.layout.confirmdialog_custom, null)
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .show();
        val window: Window? = dialog.getWindow()
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val close: Button = view.findViewById(R.id.btn_ok)
        close.setText("OK")
        val dialogMessage: TextView = view.findViewById(R.id.dialog_message)
        val btnCancel: Button = view.findViewById(R.id.btn_cancel)
        dialogMessage.setText(message)
        btnCancel.setVisibility(View.GONE)
        close.setOnClickListener {
            try{
            dialog.dismiss()
            } catch (e:Exception) {

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not checked, so a cancelled deposit screen also triggers a reload.
        if(requestCode==Constants.REQUEST_CODE) {
            GetUserWallet()
        }
    }
}
