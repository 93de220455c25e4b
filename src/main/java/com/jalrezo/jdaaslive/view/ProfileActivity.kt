/*
 * Shows and edits the signed-in user's profile and bank details, loading them from the server and
 * saving them back through Retrofit. onCreate binds the views, reads the stored login ID from
 * shared preferences and fetches the profile only when that ID is not "0". GetProfile passes the
 * returned profile to DisplayProfile, which fills the form and hides or locks controls based on
 * the referrer code and bank account status. The Save button copies the form into the string
 * properties and checks the required fields in order. SaveProfile then sends those properties with
 * the login ID as JSON. Both requests show a non-cancelable progress dialog that their callbacks
 * dismiss, and both alert helpers reuse one custom dialog layout.
 */
package com.jalrezo.jdaaslive.view

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.GsonBuilder
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.AuthResponse
import com.jalrezo.jdaaslive.model.UserAuth
import com.jalrezo.jdaaslive.model.WebResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ProfileActivity : AppCompatActivity() {

    /**
     * Shared by GetProfile and SaveProfile; each call replaces it with a new dialog before showing
     * it, and the callbacks dismiss whichever dialog was created last.
     */
    lateinit var progerssProgressDialog: ProgressDialog
    /**
     * Both requests convert this with toLong, so it is expected to hold digits; "0" means no login
     * is stored.
     */
    var UserLoginID = "0"
    private lateinit var prefs: SharedPreferences

    lateinit var et_Mobile: EditText
    lateinit var tv_Referrer: TextView
    lateinit var et_Referrer: TextView
    lateinit var tv_msg: TextView
    lateinit var et_Name: EditText
    lateinit var et_Email: EditText
    lateinit var et_UIADI: EditText
    lateinit var et_PANNo: EditText
    lateinit var et_AccountNo: EditText
    lateinit var et_IFSCCode: EditText
    lateinit var et_BankName: EditText
    lateinit var btnSave: Button

    /**
     * Set from the server's ReferrerCode in DisplayProfile, then re-read from et_Referrer on each
     * save, so a hidden, empty referrer field sends an empty code.
     */
    var referrerID = ""
    /**
     * These properties hold a snapshot of the form taken on each Save click; SaveProfile reads
     * them rather than the views.
     */
    var Mobile = ""
    var Name = ""
    var Email = ""
    var UIADI = ""
    var PANNo = ""
    var AccountNo = ""
    var IFSCCode = ""
    var BankName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)


        et_Mobile = findViewById(R.id.et_Mobile)
        // The mobile number is shown but cannot be edited, yet its text is still copied into the
        // save request.
        et_Mobile.setEnabled(false)
        tv_Referrer = findViewById(R.id.tv_Referrer)
        et_Referrer = findViewById(R.id.et_Referrer)
        tv_msg = findViewById(R.id.tv_msg)
        et_Name = findViewById(R.id.et_Name)
        et_Email = findViewById(R.id.et_Email)
        et_UIADI = findViewById(R.id.et_UIADI)
        et_PANNo = findViewById(R.id.et_PANNo)
        et_AccountNo = findViewById(R.id.et_AccountNo)
        et_IFSCCode = findViewById(R.id.et_IFSCCode)
        et_BankName = findViewById(R.id.et_BankName)
        btnSave = findViewById(R.id.btnSave)

        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)

        // getString falls back to "0" when the key is absent, so only a stored, different value
        // triggers the fetch.
        UserLoginID = prefs.getString(Constants.userLoginID, "0").toString()
        if (UserLoginID != "0") {
            GetProfile()
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Profile"
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // All nine fields are read first. Then name, PAN, account number, IFSC and bank name are
        // checked in that order, and only the first empty one is reported. For example, with both
        // name and PAN empty, only "Please enter name." appears. Mobile, email, UIADI and referrer
        // may be left empty.
        btnSave.setOnClickListener{
            Mobile = et_Mobile.getText().toString()
            Name = et_Name.getText().toString()
            Email = et_Email.getText().toString()
            UIADI = et_UIADI.getText().toString()
            PANNo = et_PANNo.getText().toString()
            AccountNo = et_AccountNo.getText().toString()
            IFSCCode = et_IFSCCode.getText().toString()
            BankName = et_BankName.getText().toString()
            referrerID = et_Referrer.getText().toString()

            var valid = true
            if (Name.length == 0) {
                showAlert("Please enter name.")
                valid = false
            } else if (PANNo.length == 0) {
                showAlert("Please enter PAN No.")
                valid = false
            } else if (AccountNo.length == 0) {
                showAlert("Please enter Bank Account No.")
                valid = false
            } else if (IFSCCode.length == 0) {
                showAlert("Please enter IFSC Code.")
                valid = false
            } else if (BankName.length == 0) {
                showAlert("Please enter Bank Name.")
                valid = false
            }

            if (valid){
                SaveProfile()
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar's up arrow closes the activity, and the event still falls through to the
        // superclass.
        if (menuItem.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    fun GetProfile() {
        // The dialog is non-cancelable, so the screen stays blocked until one of the callbacks
        // dismisses it.
        progerssProgressDialog = ProgressDialog(this)
        progerssProgressDialog.setTitle("Loading")
        progerssProgressDialog.setMessage("Please Wait...")
        progerssProgressDialog.setCancelable(false)  //block UI
        progerssProgressDialog.show()

        // A new Retrofit instance is built for each call, with Gson converting the AuthResponse
        // body.
        val retrofit = Retrofit.Builder().baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val api = retrofit.create(TsdbApi::class.java)

        // Only UserLoginID is set here. The object is passed to getProfile as a pretty-printed
        // JSON string rather than as a typed body.
        var userAuth = UserAuth()
        userAuth.UserLoginID = UserLoginID.toLong()

        val gson = GsonBuilder()
            .setPrettyPrinting()
            .create()
        var jsonUserAuth = gson.toJson(userAuth)
        val call: Call<AuthResponse> = api.getProfile(jsonUserAuth)
        call.enqueue(object : Callback<AuthResponse?> {
            override fun onResponse(
                call: Call<AuthResponse?>,
                response: Response<AuthResponse?>
            ) {
                // body() is null for unsuccessful HTTP responses. In that case, or when no Profile
                // comes back, the form stays as it is and only the dialog is dismissed.
                val apiRes: AuthResponse? = response.body()
                if( apiRes?.Profile != null ) {
                    DisplayProfile(apiRes.Profile)
                }
                progerssProgressDialog.dismiss()
            }
            // Network and conversion failures are only logged under the tag "Game Error"; the user
            // just sees the dialog close.
            override fun onFailure(call: Call<AuthResponse?>, t: Throwable) {
                Log.d("Game Error", call.toString())
                Log.d("Game Error", t.message.toString())
                progerssProgressDialog.dismiss()
            }
        })
    }

    /**
     * Copies the server's profile into the form; FirstName goes into the name field.
     */
    fun DisplayProfile( profile: UserAuth ) {
        et_Mobile.setText(profile.MobileNo)
        et_Name.setText(profile.FirstName)
        et_Email.setText(profile.Email)
        et_UIADI.setText(profile.UIDAI)
        et_PANNo.setText(profile.PANNo)
        et_AccountNo.setText(profile.AccountNo)
        et_IFSCCode.setText(profile.IFSCCode)
        et_BankName.setText(profile.BankName)
        // An empty or missing referrer code hides both the label and the field. A present code is
        // shown read-only, so it is resent unchanged on save.
        referrerID = profile.ReferrerCode
        if (referrerID.isNullOrEmpty()){
            et_Referrer.visibility = View.GONE
            tv_Referrer.visibility = View.GONE
        } else {
            et_Referrer.setEnabled(false)
            et_Referrer.setText(referrerID)
        }

        // Status 2 and status 1 hide the Save button, so the details cannot be resubmitted from
        // here. Status 3 keeps the button with a re-submit prompt. Any other value leaves the
        // message and the button untouched.
        if ( profile.BankAccountStatusID == 2 ) {
            //Verified
            tv_msg.setText("Account Verified.")
            btnSave.visibility = View.GONE
        }
        else if ( profile.BankAccountStatusID == 3 ) {
            //Rejected
            tv_msg.setText("Please re-submit your valid account details. Make sure all details are valid.")
        }
        else if ( profile.BankAccountStatusID == 1 ) {
            //Processing
            btnSave.visibility = View.GONE
            tv_msg.setText("Bank Account details are under verification process.")
        }
    }

    fun SaveProfile() {
        progerssProgressDialog = ProgressDialog(this)
        progerssProgressDialog.setTitle("Loading")
        progerssProgressDialog.setMessage("Please Wait...")
        progerssProgressDialog.setCancelable(false)  //block UI
        progerssProgressDialog.show()

        val retrofit = Retrofit.Builder().baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val api = retrofit.create(TsdbApi::class.java)

        // The request is built from the snapshot taken at click time, plus the stored login ID and
        // the current referrer code.
        var userAuth = UserAuth()
        userAuth.MobileNo = Mobile
        userAuth.FirstName = Name
        userAuth.Email = Email
        userAuth.AccountNo = AccountNo
        userAuth.BankName = BankName
        userAuth.UIDAI = UIADI
        userAuth.PANNo = PANNo
        userAuth.IFSCCode = IFSCCode
        userAuth.UserLoginID = UserLoginID.toLong()
        userAuth.ReferrerCode = referrerID

        val gson = GsonBuilder()
            .setPrettyPrinting()
            .create()
        var jsonUserProfile = gson.toJson(userAuth)

        val call: Call<AuthResponse> = api.updateProfile(jsonUserProfile)
        call.enqueue(object : Callback<AuthResponse?> {
            override fun onResponse(
                call: Call<AuthResponse?>,
                response: Response<AuthResponse?>
            ) {
                val apiRes: AuthResponse? = response.body()
                // When status is true, the server's message replaces tv_msg and Save is hidden.
                // The alert shows the message whether status is true or false. If webResponse is
                // missing, no alert is shown.
                if( apiRes?.webResponse != null ) {
                    if ( apiRes.webResponse.status == true) {
                        tv_msg.setText(apiRes.webResponse.message)
                        btnSave.visibility = View.GONE
                    }
                    showSuccessAlert( apiRes.webResponse )
                }
                progerssProgressDialog.dismiss()
            }
            override fun onFailure(call: Call<AuthResponse?>, t: Throwable) {
                Log.d("Game Error", call.toString())
                Log.d("Game Error", t.message.toString())
                progerssProgressDialog.dismiss()
            }
        })
    }

    /**
     * Shows the server's message in the shared custom dialog layout, with only an OK button
     * visible.
     */
    private fun showSuccessAlert( webResponse: WebResponse?) {
        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.confirmdialog_custom, null)
        val builder = AlertDialog.Builder(this).setView(dialogLayout)
        val dialog = builder.show()
        // A transparent window background means only the custom layout's own background is drawn,
        // not the default dialog frame.
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val btn_ok = dialogLayout.findViewById<Button>(R.id.btn_ok)
        btn_ok.text = "OK"
        val dialog_message = dialogLayout.findViewById<TextView>(R.id.dialog_message)
        val btn_cancel = dialogLayout.findViewById<Button>(R.id.btn_cancel)
        // webResponse is asserted non-null; its only caller checks it before calling.
        dialog_message.text = webResponse!!.message
        btn_cancel.visibility = View.GONE
        // Any exception thrown by dismiss is ignored.
        btn_ok.setOnClickListener { v ->
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Uses the same dialog as showSuccessAlert but shows a local validation message. The texts are
     * set after show() because they live in the inflated layout, which can still be changed once
     * the dialog is visible.
     */
    private fun showAlert( msg: String ) {
        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.confirmdialog_custom, null)
        val builder = AlertDialog.Builder(this).setView(dialogLayout)
        val dialog = builder.show()
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val btn_ok = dialogLayout.findViewById<Button>(R.id.btn_ok)
        btn_ok.text = "OK"
        val dialog_message = dialogLayout.findViewById<TextView>(R.id.dialog_message)
        val btn_cancel = dialogLayout.findViewById<Button>(R.id.btn_cancel)
        dialog_message.text = msg
        btn_cancel.visibility = View.GONE
        btn_ok.setOnClickListener { v ->
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }

}
