/*
 * Fetches the winners of one contest and shows them in a ListView through WinnerAdapter. onCreate
 * puts up a non-cancelable progress dialog and starts the request, and the reply, good or failed,
 * is what dismisses the dialog. A reply with a winner list is appended to winnerList, and a new
 * adapter is set on the list.
 */
package com.jalrezo.jdaaslive.view

import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.Contest
import com.jalrezo.jdaaslive.model.ContestResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.ui.game.WinnerAdapter
import com.jalrezo.jdaaslive.utilities.Constants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Lists the winners of the contest given in the CONTESTID extra.
 */
class WinnerActivity : AppCompatActivity() {

    lateinit var winner_Adapter: WinnerAdapter
    /**
     * A ListView despite its name; WinnerAdapter is set on it as a list adapter.
     */
    lateinit var recyclerView: ListView
    var contestID: String = ""
    var winnerList: ArrayList<Contest> = ArrayList()

    lateinit var progerssProgressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winner)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle("Winners")
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recyclerView)
        contestID = intent.getStringExtra(Constants.contestID).toString()

        progerssProgressDialog = ProgressDialog(this)
        progerssProgressDialog.setTitle("Loading")
        progerssProgressDialog.setMessage("Please Wait...")
        progerssProgressDialog.setCancelable(false)
        // Not cancelable, so the user waits until one of the request callbacks dismisses it.
        progerssProgressDialog.show()

        GetContestWinner()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    fun GetContestWinner() {
        // Cleared before the request so a repeated call does not append the same winners twice.
        winnerList.clear()
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val api = retrofit.create(TsdbApi::class.java)
        val call = api.getContestWinner(contestID)

        call.enqueue(object : Callback<ContestResponse> {
            override fun onResponse(call: Call<ContestResponse>, response: Response<ContestResponse>) {
                val response = response.body()
                // A null body or a null WinnerList binds nothing, so no adapter is set, but the
                // dialog still closes.
                if (response?.WinnerList != null) {
                    BindWinner(response.WinnerList)
                }
                progerssProgressDialog.dismiss()
            }

            override fun onFailure(call: Call<ContestResponse>, t: Throwable) {
                progerssProgressDialog.dismiss()
            }
        })
    }

    fun BindWinner(response: ArrayList<Contest>) {
        winnerList.addAll(response)
        // A new adapter is made on each bind and given the whole accumulated list.
        winner_Adapter = WinnerAdapter(this)
        winner_Adapter.setDataValue(winnerList)
        recyclerView.setAdapter(winner_Adapter)
    }
}
