/*
 * Signs a user in by mobile number in two server calls. The login button stores the typed number
 * and asks for an OTP, and a reply with a non-empty OTP reveals the OTP section. The verify button
 * then sends that stored number with the typed code. An accepted code saves the login ID and
 * referral URL to the settings preferences, sets the result from the contest ID extra and closes
 * the screen. Network failures are only logged, so the screen stays as it was.
 */
package com.jalrezo.jdaaslive.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.GsonBuilder
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.AuthResponse
import com.jalrezo.jdaaslive.model.UserAuth
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Logs in a registered mobile number with an OTP. The result is 2 when a contest ID came in, else
 * 1, as Register sets it.
 */
class LoginActivity : AppCompatActivity() {
    lateinit var et_Mobile: EditText
    lateinit var et_OTP: EditText
    lateinit var btnLogin: Button
    lateinit var btnVerifyOTP: Button
    lateinit var ll_OTP: LinearLayout
    lateinit var tv_Error: TextView
    lateinit var tv_OTPWrong: TextView
    /**
     * Set only by the login button, so verification uses the number as it was when the OTP was
     * requested, even if the field was edited since.
     */
    var mobile: String = ""
    var contestID: String = ""
    private var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)

        // A missing extra becomes "0", which VerifyOTP reads as no contest. Opened with "101", a
        // successful login finishes with Constants.RESULT_CODE; opened without the extra, it
        // finishes with 1.
        contestID = intent.getStringExtra(Constants.contestID) ?: "0"

        et_Mobile = findViewById(R.id.et_Mobile)
        et_OTP = findViewById(R.id.et_OTP)
        btnLogin = findViewById(R.id.btnLogin)
        btnVerifyOTP = findViewById(R.id.btnVerifyOTP)
        ll_OTP = findViewById(R.id.ll_OTP)
        tv_Error = findViewById(R.id.tv_Error)
        tv_OTPWrong = findViewById(R.id.tv_OTPWrong)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = "Login"
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        btnLogin.setOnClickListener {
            mobile = et_Mobile.text.toString()
            GetOTP()
        }
        btnVerifyOTP.setOnClickListener {
            VerifyOTP(et_OTP.text.toString())
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Leaving this way sets no result, so the caller receives RESULT_CANCELED.
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Builds a fresh Retrofit client on every call; both requests go through it to
     * Constants.BASE_URL, with Gson converting the AuthResponse body.
     */
    private fun api(): TsdbApi {
        return Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TsdbApi::class.java)
    }

    fun GetOTP() {
        // Hidden first so an error from an earlier attempt does not linger; it is shown again only
        // if this reply carries no OTP.
        tv_Error.visibility = View.GONE
        val userauth = UserAuth()
        userauth.MobileNo = mobile
        // The request body is the UserAuth serialized by Gson as a string, with only MobileNo set.
        val json = GsonBuilder().setPrettyPrinting().create().toJson(userauth)
        api().getOTP(json).enqueue(object : Callback<AuthResponse> {
            override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                // An empty OTP means the number is not registered.
                if (response.body()?.OTP.isNullOrEmpty()) {
                    tv_Error.visibility = View.VISIBLE
                    tv_Error.text = getString(R.string.wrong_mobile_number)
                } else {
                    // Once shown, the OTP section stays visible; a later failed request does not
                    // hide it.
                    ll_OTP.visibility = View.VISIBLE
                }
            }

            // No UI change on failure: the error text stays hidden and the OTP section keeps its
            // state.
            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                Log.d("Login Error", t.message.toString())
            }
        })
    }

    fun VerifyOTP(OTP: String) {
        val userauth = UserAuth()
        userauth.MobileNo = mobile
        userauth.OTP = OTP
        val json = GsonBuilder().setPrettyPrinting().create().toJson(userauth)
        api().verifyOTP(json).enqueue(object : Callback<AuthResponse> {
            override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                val authData = response.body()!!
                // A login ID of "0" means the OTP was rejected; the screen stays for a retry.
                if (authData.UserLoginID == "0") {
                    tv_OTPWrong.visibility = View.VISIBLE
                } else {
                    // commit writes synchronously, so the login ID and referral URL are stored
                    // before the result is set and the screen finishes.
                    val editor = prefs!!.edit()
                    editor.putString(Constants.userLoginID, authData.UserLoginID)
                    editor.putString(Constants.referrerURL, authData.ReferralURL)
                    editor.commit()
                    tv_OTPWrong.visibility = View.GONE
                    // The empty Intent carries no data; the caller learns only the code.
                    setResult(if (contestID != "0") Constants.RESULT_CODE else 1, Intent())
                    finish()
                }
            }

            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                Log.d("Login Error", t.message.toString())
            }
        })
    }
}
