/*
 * Lists the logged-in user's wallet transactions. onCreate reads the user ID from private
 * preferences, shows a modal progress dialog and starts GetWalletTrans, which fetches the list
 * asynchronously through Retrofit. When the response body holds a list, BindUserWalletTrans copies
 * it into userWalletTrans and attaches a fresh adapter to the ListView. Both callbacks dismiss the
 * dialog, so it stays up until the request ends.
 */
package com.jalrezo.jdaaslive.view

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.UserWallet
import com.jalrezo.jdaaslive.model.UserWalletResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.ui.game.WalletTransactionAdapter
import com.jalrezo.jdaaslive.utilities.Constants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TransactionActivity : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences

    lateinit var user_wallet_Adapter: WalletTransactionAdapter
    lateinit var recyclerView: ListView
    var userLoginID: String = ""
    /**
     * This list is shared between the two methods: it is cleared at each fetch and filled only
     * when a response arrives.
     */
    var userWalletTrans: ArrayList<UserWallet> = ArrayList()

    lateinit var progerssProgressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle("Wallet Transactions")
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recyclerView)

        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
        // Without a stored ID, the request is made for "0".
        userLoginID = prefs.getString(Constants.userLoginID, "0").toString()

        progerssProgressDialog = ProgressDialog(this)
        progerssProgressDialog.setTitle("Loading")
        progerssProgressDialog.setMessage("Please Wait...")
        // The dialog cannot be cancelled, so the screen stays blocked until a callback dismisses
        // it.
        progerssProgressDialog.setCancelable(false)
        progerssProgressDialog.show()

        GetWalletTrans()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    fun GetWalletTrans() {

        // Clearing before the request keeps a repeated fetch from appending to old rows.
        userWalletTrans.clear()
        // A new Retrofit instance is built on every call, with Gson turning the JSON body into
        // UserWalletResponse.
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val api = retrofit.create(TsdbApi::class.java)
        val call = api.getWalletTrans(userLoginID)

        call.enqueue(object: Callback<UserWalletResponse> {
            override fun onResponse(
                call: Call<UserWalletResponse>,
                response: Response<UserWalletResponse>
            ) {
                val response = response.body()
                // A non-success status, empty body or null list leaves the list empty but still
                // closes the dialog.
                if (response?.userWalletList != null) {
                    BindUserWalletTrans(response.userWalletList)
                }
                progerssProgressDialog.dismiss()
            }

            // A network or parse failure only closes the dialog; nothing is shown.
            override fun onFailure(call: Call<UserWalletResponse>, t: Throwable) {
                progerssProgressDialog.dismiss()
            }
        })
    }

    /**
     * Each call creates a new adapter over the whole accumulated list rather than updating the old
     * one; exceptions are printed and otherwise ignored.
     */
    fun BindUserWalletTrans(response: ArrayList<UserWallet>) {
        try {
            userWalletTrans.addAll(response)
            user_wallet_Adapter = WalletTransactionAdapter(this)
            user_wallet_Adapter.setDataValue(userWalletTrans)

            recyclerView.setAdapter(user_wallet_Adapter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
