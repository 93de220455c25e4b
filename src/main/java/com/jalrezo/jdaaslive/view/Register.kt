/*
 * Runs a two-step phone registration screen. The user enters mobile, name and email and ticks the
 * terms box, the form is posted to the server, and a reply carrying an OTP swaps the form for an
 * OTP entry section whose code is checked by a second call. Register copies the input fields into
 * the mobile, name, email and referrerID properties, and VerifyOTP reuses that stored mobile, so
 * verification depends on an earlier register call. A verified code stores the login ID and
 * referral URL in the shared settings and finishes the activity, with a result code that depends
 * on whether a contest ID came in the launching intent. A tappable phrase in the terms notice
 * fetches terms HTML from the server and shows it in a full-screen dialog.
 */
package com.jalrezo.jdaaslive.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.GsonBuilder
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.AuthResponse
import com.jalrezo.jdaaslive.model.UserAuth
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants

import java.io.IOException
import java.net.MalformedURLException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Register : AppCompatActivity() {
    lateinit var et_Mobile: EditText
    lateinit var et_Email : EditText
    lateinit var et_OTP : EditText
    lateinit var et_Name: EditText
    lateinit var btnVerifyOTP : Button
    lateinit var btnRegister: Button
    lateinit var tv_OTP: TextView
    lateinit var tv_OTPWrong: TextView
    lateinit var ll_Name: LinearLayout
    lateinit var ll_OTP: LinearLayout
    lateinit var relay_top: LinearLayout
    lateinit var tv_Email: TextView
    /**
     * Filled from the inputs on each Register click; VerifyOTP sends this value, not the current
     * text of the mobile field.
     */
    var mobile: String = ""
    var name: String = ""
    var email: String = ""
    var OTP: String = ""
    /**
     * "0" means no contest; VerifyOTP uses it to choose the result code it returns to the caller.
     */
    var contestID: String = ""
    var referrerID: String = ""
    /**
     * Read from settings under the fcmToken key in onCreate and sent with the registration; it
     * stays "0" when nothing is stored.
     */
    var appRegID: String = ""
    lateinit var tv_Error: TextView
    private var prefs: SharedPreferences? = null
    lateinit var et_Referrer : EditText
    lateinit var tv_Referrer : TextView
    lateinit var ch_Terms: CheckBox
    /**
     * Set to true only when the continue button in the terms dialog is pressed.
     */
    var isAccept: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // The same settings file is opened again in VerifyOTP before the login ID is written.
        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)

        //Receive Contest ID
        contestID = intent.getStringExtra(Constants.contestID) ?: "0"
        // getStringExtra returns null when the extra is absent, so a missing contest ID ends up as
        // "0".
        if(contestID=="null"){
            // A contest ID passed as the literal text "null" is also treated as no contest.
            contestID="0"
        }

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //open Terms
                 GetTerms()
            }
        }

        val msg = "Please accept Terms and Conditions."
        val wordToSpan: Spannable = SpannableString(msg)
        // Characters 14 to 34 are exactly "Terms and Conditions", since "Please accept " is 14
        // characters long, the phrase is 20 and the end index is exclusive. If msg changes, both
        // spans must move with it.
        wordToSpan.setSpan(clickableSpan, 14,34 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        wordToSpan.setSpan(ForegroundColorSpan(Color.BLUE), 14,34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tv_Terms = findViewById<TextView>(R.id.tv_Terms)
        tv_Terms.text = wordToSpan
        // LinkMovementMethod is what passes taps to the ClickableSpan; without it the span does
        // not react. The transparent highlight color hides the tap background.
        tv_Terms.movementMethod = LinkMovementMethod.getInstance()
        tv_Terms.highlightColor = Color.TRANSPARENT

        //Get View
        et_Referrer =  findViewById<EditText>(R.id.et_Referrer)
        tv_Referrer = findViewById<TextView>(R.id.tv_Referrer)

        et_Mobile = findViewById<EditText>(R.id.et_Mobile)
        tv_OTP = findViewById<TextView>(R.id.tv_OTP)
        et_OTP = findViewById<EditText>(R.id.et_OTP)
        et_Name = findViewById<EditText>(R.id.et_Name)
        et_Email = findViewById<EditText>(R.id.et_Email)
        btnVerifyOTP = findViewById<Button>(R.id.btnVerifyOTP)
        ll_OTP = findViewById<LinearLayout>(R.id.ll_OTP)
        relay_top = findViewById<LinearLayout>(R.id.relay_top)
        btnRegister = findViewById<Button>(R.id.btnRegister)
        tv_OTPWrong = findViewById<TextView>(R.id.tv_OTPWrong)
        tv_Email = findViewById<TextView>(R.id.tv_Email)
        ll_Name = findViewById<LinearLayout>(R.id.ll_Name)
        tv_Error = findViewById<TextView>(R.id.tv_Error)
        ch_Terms = findViewById<CheckBox>(R.id.ch_Terms)


        val myToolbar  = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        supportActionBar?.title = "Registration"
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The "0" default applies when the key is missing; toString turns a stored null into
        // "null".
        referrerID = prefs!!.getString(Constants.referrerID, "0").toString()
        appRegID = prefs!!.getString(Constants.fcmToken, "0").toString()

        // A stored code that is neither "0" nor the default code is shown read-only. Otherwise the
        // label and the field are hidden.
        if(referrerID !="0" && referrerID!=Constants.defaultReferrerID) {
            //Make Disable Referrer Code and display
            et_Referrer.isEnabled = false
            et_Referrer.setText(referrerID)
        }
        else {
            //Hide the referrer field
            et_Referrer.visibility = View.GONE
            tv_Referrer.visibility = View.GONE
        }

        btnRegister.setOnClickListener {
            var isValid: Boolean = true
            mobile = et_Mobile.text.toString()
            name = et_Name.text.toString()
            email = et_Email.text.toString()
            // The referrer is taken from the field's text even when the field is hidden, and that
            // text replaces the value read from settings.
            referrerID = et_Referrer.text.toString()
           // Checks run in the order terms, mobile, name, and only the first failure raises an
           // alert; email is sent without a check. Example: with the box ticked and "98765" typed,
           // the length check fails (5 < 10), the mobile alert shows and no request is sent.
           if(ch_Terms.isChecked==false) {
               isValid =false
               var alertMsg = getString(R.string.term_condition_check)
               showAlert(alertMsg)
           }
            else if(mobile.isEmpty() || mobile.length<10) {
                isValid = false
               var alertMsg = getString(R.string.wrong_mobile_number)
               showAlert(alertMsg)
            }
            else if(name.isEmpty())
            {
                isValid = false
                var alertMsg = getString(R.string.enter_name)
                showAlert(alertMsg)
            }
            // Only a click that passes every check reaches the network call.
            if(isValid)
                SaveRegister()
        }

        btnVerifyOTP.setOnClickListener{
            OTP = et_OTP.text.toString()
            VerifyOTP()
        }

    }

    /**
     * Builds a new Retrofit client on each tap and requests the terms asynchronously. Retrofit on
     * Android runs its callbacks on the main thread, so DisplayTerms can build a dialog from
     * onResponse.
     */
    fun GetTerms() {
        Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TsdbApi::class.java)
            .getTerms("1")
            .enqueue(object : Callback<AuthResponse> {
                override fun onResponse(
                    call: Call<AuthResponse>,
                    response: Response<AuthResponse>
                ) {
                    val authData = response.body()
                    // When the body is null, as with an error status, no dialog is shown.
                    DisplayTerms(authData?.Terms ?: return)
                }

                override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                    // A network failure is only logged, so the tap shows nothing to the user.
                    Log.d("Game Error", call.toString())
                    Log.d("Game Error", t.message.toString())
                }
            })
    }

    /**
     * Shows the terms HTML in a full-screen AlertDialog that uses the terms_layout view.
     */
    fun DisplayTerms(terms:String) {
        try {
            //creating a dialog and dialog box
            val dialog = AlertDialog.Builder(
                this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen
            )

                .setTitle("Terms and Conditions")
                .setView(R.layout.terms_layout)
                .create()
            // The dialog's views are looked up after show(), because the content set with setView
            // is only installed once the dialog is shown; looking them up earlier gives null.
            dialog.show()
            // On Android N and later the compact HTML mode is used; older versions use the
            // single-argument fromHtml.
            val  btn_Continue = dialog.findViewById<Button>(R.id.btn_preview)
            //binding the html content to variable
            val tv_Preview: TextView = dialog.findViewById<TextView>(R.id.tv_preview)!!
            //checking the version and performing the following steps
            tv_Preview.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //formatting the html content to proper indentation
                Html.fromHtml(terms, Html.FROM_HTML_MODE_COMPACT)
            } else {
                //for older versions of android
                Html.fromHtml(
                    terms)
            }
            // Continue marks the terms as read and closes the dialog; the checkbox is not ticked
            // here.
            btn_Continue!!.setOnClickListener {
                //dismiss the dialog
                isAccept = true
                dialog.dismiss()
            }


        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The toolbar's up arrow closes the screen without setting a result; other items go to the
     * default handling.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home ->
                finish()
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Posts the registration fields and, depending on the reply, either shows the OTP section or
     * an error line.
     */
    fun SaveRegister() {
        // Clears any earlier error first, so a message from a previous attempt does not stay on
        // screen.
        tv_Error.text = ""
        val api = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TsdbApi::class.java)

        //API call to check mobile number already registered
        val userauth = UserAuth()
        userauth.MobileNo = mobile
        userauth.FirstName = name
        userauth.Email = email
        userauth.ReferrerCode = referrerID
        userauth.AppRegID = appRegID
        // The request model is turned into a pretty-printed JSON string here, and that string is
        // what saveRegister receives.
        val gson = GsonBuilder().setPrettyPrinting().create()
        val json = gson.toJson(userauth)

        api.saveRegister(json)
            .enqueue(object : Callback<AuthResponse> {
                override fun onResponse(
                    call: Call<AuthResponse>,
                    response: Response<AuthResponse>
                ) {
                    val authData = response.body()
                    // "EXIST" means the mobile number is already registered, and no OTP section is
                    // opened.
                    if (authData?.AlreadyExist == "EXIST") {
                        tv_Error.visibility = View.VISIBLE
                        tv_Error.text = getString(R.string.user_already_exist)
                    } else {
                        // A non-empty OTP in the reply means one was sent. The OTP section
                        // replaces the top form. An empty or missing OTP, as with an error status,
                        // is reported as a bad mobile number.
                        if (authData?.OTP?.isNotEmpty() == true) {
                            ll_OTP.visibility = View.VISIBLE
                            relay_top.visibility = View.GONE
                        } else {
                            tv_Error.visibility = View.VISIBLE
                            tv_Error.text = getString(R.string.wrong_mobile_number)
                        }

                    }
                }

                // A failed request is only logged, and the form stays as it was.
                override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                    Log.d("Game Error", call.toString())
                    Log.d("Game Error", t.message.toString())
                }
            })

    }

    /**
     * Checks the entered OTP against the mobile stored by the last Register click. A correct code
     * ends the activity.
     */
    fun VerifyOTP() {
        val userauth = UserAuth()
        val api = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TsdbApi::class.java)
        userauth.MobileNo = mobile
        userauth.OTP = OTP
        val gson = GsonBuilder().setPrettyPrinting().create()
        val json = gson.toJson(userauth)
        api.verifyOTP(json)
            .enqueue(object : Callback<AuthResponse> {
                override fun onResponse(
                    call: Call<AuthResponse>,
                    response: Response<AuthResponse>
                ) {
                    // An error status has no body; the screen stays for another try.
                    val authData = response.body() ?: return
                    // A login ID of "0" means the code was rejected; the error text is shown and
                    // the OTP section stays open for another try.
                    if (authData.UserLoginID == "0") {
                        tv_OTPWrong.visibility = View.VISIBLE
                    }
                    else if( authData.UserLoginID !="0" && contestID!="0")
                    {
                        // User Register
                        prefs = getSharedPreferences(
                            Constants.settingsTAG,
                            Context.MODE_PRIVATE
                        )
                        // commit writes to disk before finish, so the calling screen can read the
                        // login ID as soon as it gets the result.
                        val editor = prefs!!.edit()
                        editor.putString(Constants.userLoginID, authData.UserLoginID)
                        editor.putString(Constants.referrerURL, authData.ReferralURL)
                        editor.commit()
                        tv_OTPWrong.visibility = View.GONE

                        val returnIntent = Intent()
                        // Launched for a contest, the activity returns Constants.RESULT_CODE;
                        // without a contest the next branch returns 1, so callers can tell the two
                        // cases apart.
                        setResult(Constants.RESULT_CODE,returnIntent)
                        finish()
                    }
                    else if( authData.UserLoginID !="0" && contestID=="0")
                    {
                        // User Register
                        prefs = getSharedPreferences(
                            Constants.settingsTAG,
                            Context.MODE_PRIVATE
                        )
                        val editor = prefs!!.edit()
                        editor.putString(Constants.userLoginID, authData.UserLoginID)
                        editor.putString(Constants.referrerURL, authData.ReferralURL)
                        editor.commit()
                        tv_OTPWrong.visibility = View.GONE

                        val returnIntent = Intent()
                        // The settings writes here match the contest branch; only the result code
                        // differs.
                        setResult(1,returnIntent)
                        finish()
                    }
                }

                // Like the other calls, a failure is only logged, and the user can press Verify
                // again.
                override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                    Log.d("Game Error", call.toString())
                    Log.d("Game Error", t.message.toString())
                }
            })
    }


    /**
     * Shows a single-button message dialog built from the confirmdialog_custom layout.
     */
    private fun showAlert(message: String) {
        val alertView = layoutInflater.inflate(R.layout.confirmdialog_custom, null)
        val dialog = AlertDialog.Builder(this)
            .setView(alertView)
            .show()
        val window = dialog.window
        // The transparent window background lets the custom layout's own background show in place
        // of the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btn_ok = alertView.findViewById<Button>(R.id.btn_ok)
        btn_ok.text = "OK"
        val txt_Message = alertView.findViewById<TextView>(R.id.dialog_message)
        val btn_cancel = alertView.findViewById<Button>(R.id.btn_cancel)
        txt_Message.text = message
        // The cancel button is hidden, so OK is the only button, and pressing it just closes the
        // dialog.
        btn_cancel.visibility = View.GONE
        btn_ok.setOnClickListener {

            try {
                dialog.dismiss()

            } catch (e: Exception) {
            }
        }

    }
}
