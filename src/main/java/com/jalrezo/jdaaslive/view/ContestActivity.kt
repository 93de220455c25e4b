/*
 * Runs a multiple-choice contest screen. It loads the questions for one contest ID and user from
 * the server, shows them one at a time, and posts the whole list back with the user's picks.
 * GetQuestion fills contestList asynchronously, and only then reveals the contest layout and calls
 * StartContest. Previous, Next and Submit each first copy the four radio states into the current
 * question's ROP fields, then move CurrentIndex and redraw, so contestList holds every answer.
 * Submit opens a confirmation, SaveContest sends contestList, and the reply dialog's OK finishes
 * the activity with result code 1.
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
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.GsonBuilder
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.ContestParam
import com.jalrezo.jdaaslive.model.ContestQuestion
import com.jalrezo.jdaaslive.model.ContestQuestionResponse
import com.jalrezo.jdaaslive.model.RequestResponse
import com.jalrezo.jdaaslive.model.WebResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.utilities.Utilities
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ContestActivity : AppCompatActivity() {
    lateinit var tv_QuestionNo: TextView
    lateinit var tv_QuestionName: TextView
    lateinit var tv_ContestTitle: TextView
    lateinit var tv_TestStartTime: TextView
    lateinit var tv_Duration: TextView
    lateinit var rdOp1: RadioButton
    lateinit var rdOp2: RadioButton
    lateinit var rdOp3: RadioButton
    lateinit var rdOp4: RadioButton
    lateinit var rdOp5: RadioButton
    lateinit var btnSubmit: Button
    lateinit var btnPrevious: Button
    lateinit var btnNext: Button
    lateinit var ll_Contest: LinearLayout
    /**
     * Holds the loaded questions in display order and, through their ROP1 to ROP4 flags, the
     * user's answers; SaveContest sends this whole list.
     */
    var contestList: ArrayList<ContestQuestion> = ArrayList()
    var contestID: String = ""
    /**
     * Index into contestList of the shown question. Only the Previous and Next listeners change
     * it, and StartContest hides those buttons at the ends so the index stays in range.
     */
    var CurrentIndex: Int = 0;
    /**
     * Read from the settings preferences in onCreate, falling back to "0" when no login ID is
     * stored, and sent with the question request.
     */
    var UserLoginID: String = "0"
    private var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contest)
        this.tv_QuestionNo = findViewById(R.id.tv_QuestionNo)
        this.tv_QuestionName = findViewById(R.id.tv_QuestionName)
        this.tv_ContestTitle = findViewById(R.id.tv_ContestTitle)
        this.tv_TestStartTime = findViewById(R.id.tv_TestStartTime)
        this.tv_Duration = findViewById(R.id.tv_Duration)
        this.rdOp1 = findViewById(R.id.rdOp1)
        this.rdOp2 = findViewById(R.id.rdOp2)
        this.rdOp3 = findViewById(R.id.rdOp3)
        this.rdOp4 = findViewById(R.id.rdOp4)
        this.rdOp5 = findViewById(R.id.rdOp5)
        this.btnSubmit = findViewById(R.id.btnSubmit)
        this.btnPrevious = findViewById(R.id.btnPrevious)
        this.btnNext = findViewById(R.id.btnNext)
        this.ll_Contest = findViewById(R.id.ll_Contest)
        this.ll_Contest.setVisibility(View.GONE)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = "Contest"
        }
        // getStringExtra yields null when the extra is absent, and toString then turns it into the
        // text "null", which is sent as the contest ID.
        this.contestID = intent.getStringExtra(Constants.contestID).toString()
        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE);
        UserLoginID = prefs!!.getString(Constants.userLoginID, "0").toString()
        // The request is asynchronous, so the listeners below are attached before any question
        // exists; the contest layout stays hidden until the load succeeds.
        GetQuestion()
        btnPrevious.setOnClickListener{
            // Only the first four options are stored. rdOp5 has no flag, so a question saved with
            // all four false comes back with rdOp5 checked through ResetQuestion.
            contestList[CurrentIndex].ROP1 = rdOp1.isChecked
            contestList[CurrentIndex].ROP2 = rdOp2.isChecked
            contestList[CurrentIndex].ROP3 = rdOp3.isChecked
            contestList[CurrentIndex].ROP4 = rdOp4.isChecked
            // StartContest hides Previous on the first question, so this never goes below zero.
            CurrentIndex-=1;
            StartContest()
        }
        btnNext.setOnClickListener{
            contestList[CurrentIndex].ROP1 = rdOp1.isChecked
            contestList[CurrentIndex].ROP2 = rdOp2.isChecked
            contestList[CurrentIndex].ROP3 = rdOp3.isChecked
            contestList[CurrentIndex].ROP4 = rdOp4.isChecked
            CurrentIndex+=1;
            StartContest()
        }
        btnSubmit.setOnClickListener{
            // The last question's answer is stored here before the confirmation, so it is kept
            // even if the user cancels and stays on the screen.
            contestList[CurrentIndex].ROP1 = rdOp1.isChecked
            contestList[CurrentIndex].ROP2 = rdOp2.isChecked
            contestList[CurrentIndex].ROP3 = rdOp3.isChecked
            contestList[CurrentIndex].ROP4 = rdOp4.isChecked
            var message = this.getString(R.string.submit_confirmation)
            showCustomAlert(message)
        }
    }
   /**
    * Checks the fifth option, which StartContest uses as the unanswered state for a question whose
    * ROP flags are all false.
    */
   fun ResetQuestion(){
       rdOp5.setChecked(true)
    }
    fun GetQuestion(){
        val params : ContestParam = ContestParam()
        // Clearing first means a repeated load replaces the questions rather than appending to
        // them.
        contestList.clear()
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service: TsdbApi = retrofit.create(TsdbApi::class.java)
        params.ContestID = contestID
        params.UserLoginID = UserLoginID
        // The parameters go to getContestQuestion as one pretty-printed JSON string of the
        // ContestParam fields rather than as a converted object.
        val gson = GsonBuilder().setPrettyPrinting().create()
        val param = gson.toJson(params)
        val call = service.getContestQuestion(param)
        call.enqueue(object : Callback<ContestQuestionResponse?> {
            override fun onResponse(
                call: Call<ContestQuestionResponse?>,
                response: Response<ContestQuestionResponse?>
            ) {
                try {
                    val result = response.body()
                    // The server's status flag decides between showing the questions and showing
                    // its message in an alert whose OK closes the activity.
                    if (result?.webResponse!!.status) {
                        // A null body, a missing list or an empty list throws inside this try. The
                        // catch hides the contest again and the alert's OK closes the activity.
                        contestList.addAll(result.ContestQuestionList);

                        ll_Contest.setVisibility(View.VISIBLE)
                        StartContest()
                    } else {
                        ll_Contest.setVisibility(View.GONE)
                        showAlert(result.webResponse.message)

                    }
                } catch (ex: Exception) {
                    Log.d("ContestEx", ex.getStackTrace().toString())
                    ll_Contest.setVisibility(View.GONE)
                    showAlert("The questions could not be loaded.")
                }
            }

            // A transport failure is only logged; no alert is shown, and the contest layout keeps
            // the GONE state set in onCreate.
            override fun onFailure(call: Call<ContestQuestionResponse?>, t: Throwable) {
                Log.d("Game Error", call.toString())
                Log.d("Game Error", t.message.toString())
            }
        })
    }
   fun StartContest(){
       // Every field comes from contestList[CurrentIndex], so the index must be valid; an
       // out-of-range index throws here.
       this.tv_QuestionNo.setText("Question:"+contestList.get(CurrentIndex).DisplayOrder)
       this.tv_QuestionName.setText(contestList.get(CurrentIndex).Question)
       this.tv_ContestTitle.setText(contestList.get(CurrentIndex).ContestTitle)
       this.tv_TestStartTime.setText(contestList.get(CurrentIndex).TestDateTime)
       this.tv_Duration.setText(contestList.get(CurrentIndex).Duration.toString())
       this.rdOp1.setText(contestList.get(CurrentIndex).OP1)
       this.rdOp2.setText(contestList.get(CurrentIndex).OP2)
       this.rdOp3.setText(contestList.get(CurrentIndex).OP3)
       this.rdOp4.setText(contestList.get(CurrentIndex).OP4)
       // Options 3 and 4 are shown again first because the previous question may have hidden them.
       // Options 2 then hides both, and Options 3 hides only the fourth, while any other count
       // shows all four.
       this.rdOp3.setVisibility(View.VISIBLE)
       this.rdOp4.setVisibility(View.VISIBLE)
       if(contestList.get(CurrentIndex).Options==2){
           this.rdOp3.setVisibility(View.GONE)
           this.rdOp4.setVisibility(View.GONE)
       }
       if(contestList.get(CurrentIndex).Options==3){
           this.rdOp4.setVisibility(View.GONE)
       }
       // Only the first true flag, checked in order 1 to 4, is applied, so at most one stored
       // answer is restored; with none set, the fifth option is checked.
       if (contestList.get(CurrentIndex).ROP1){
           this.rdOp1.setChecked(contestList.get(CurrentIndex).ROP1)
       }
       else if (contestList.get(CurrentIndex).ROP2){
           this.rdOp2.setChecked(contestList.get(CurrentIndex).ROP2)
       }
       else if (contestList.get(CurrentIndex).ROP3){
           this.rdOp3.setChecked(contestList.get(CurrentIndex).ROP3)
       }
       else if (contestList.get(CurrentIndex).ROP4){
           this.rdOp4.setChecked(contestList.get(CurrentIndex).ROP4)
       }
       else
       {
           ResetQuestion()
       }
       // Example with five questions: at index 0 Previous is hidden, and at index 4 Next is hidden
       // and Submit shown. With a single question both Previous and Next are hidden and Submit
       // shows at once.
       btnNext.setVisibility(View.VISIBLE)
       btnPrevious.setVisibility(View.VISIBLE)
       btnSubmit.setVisibility(View.GONE)
       if (CurrentIndex == 0)
           btnPrevious.setVisibility(View.GONE)
       if (CurrentIndex==contestList.size-1) {
           btnNext.setVisibility(View.GONE)
           btnSubmit.setVisibility(View.VISIBLE)
       }
    }
    /**
     * Shows a one-button message dialog over a transparent window; its OK ends the whole activity
     * with result code 1, not just the dialog.
     */
    private fun showAlert(message : String) {
        val dialogView = layoutInflater.inflate(R.layout.confirmdialog_custom, null)
        val customDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .show()
        customDialog!!.getWindow()
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnDialog = dialogView.findViewById<Button>(R.id.btn_ok)
        btnDialog!!.text = "OK"
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        val msg = dialogView.findViewById<TextView>(R.id.dialog_message)
        msg!!.text = message
        btnCancel!!.visibility = View.GONE

        btnDialog.setOnClickListener {
            try {
                // setResult runs before finish so the caller receives code 1 with an empty Intent.
                setResult(1, Intent())
                finish()
                customDialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Posts the full contestList, including each question's ROP answers, as one JSON string.
     */
    fun SaveContest(){
        var gson = GsonBuilder().setPrettyPrinting().create()
        var param = gson.toJson(contestList)
        // Unlike GetQuestion, this call uses its own client with 10-second connect and read
        // timeouts, so a save that stalls past them ends in onFailure.
        var client =
            OkHttpClient().newBuilder().readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS).build()
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service: TsdbApi = retrofit.create(TsdbApi::class.java)
        val call = service.saveContest(param)
        call.enqueue(object : Callback<RequestResponse?> {
            override fun onResponse(
                call: Call<RequestResponse?>,
                response: Response<RequestResponse?>
            ) {
                // Any parsed body opens the success dialog, whatever its status flag, so the
                // server's message is what tells the user whether the save worked.
                try {
                    var result = response.body()
                    // A null body throws here, so no success dialog appears; the user is told the
                    // answers were not saved and can submit them again.
                    showSuccessAlert(result?.webResponse!!);
                } catch (ex: Exception) {
                    Log.d("ContestEx", ex.message.toString())
                    Utilities.showAlert(this@ContestActivity, "Your answers could not be saved. Please submit again.")
                }
            }

            // A failure, like an unreadable reply, leaves the activity open with the answers still
            // in contestList, so Submit can send them again.
            override fun onFailure(call: Call<RequestResponse?>, t: Throwable) {
                Log.d("Game Error", call.toString())
                Log.d("Game Error", t.message.toString())
                Utilities.showAlert(this@ContestActivity, "Your answers could not be saved. Please submit again.")
            }
        })
    }
    /**
     * Asks for confirmation before saving. OK starts SaveContest and closes this dialog at once,
     * since the save reports back through its own dialogs, while Cancel only closes it.
     */
    private fun showCustomAlert(message : String) {
        val dialogView = layoutInflater.inflate(R.layout.confirmdialog_custom, null)
        val customDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .show()
        customDialog!!.getWindow()
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnDialog = dialogView.findViewById<Button>(R.id.btn_ok)
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        val msg = dialogView.findViewById<TextView>(R.id.dialog_message)
        msg!!.text = message
        btnDialog!!.setOnClickListener {
            try {
                SaveContest()
                customDialog.dismiss()
            } catch (e: Exception) {
            }
        }
        btnCancel!!.setOnClickListener {
            try {
                customDialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Same dialog as showAlert but showing the save reply's message; OK returns result code 1 and
     * finishes, ending the contest.
     */
    private fun showSuccessAlert(webResponse: WebResponse) {
        val dialogView = layoutInflater.inflate(R.layout.confirmdialog_custom, null)
        val customDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .show()
        customDialog!!.getWindow()
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnDialog = dialogView.findViewById<Button>(R.id.btn_ok)
        btnDialog!!.text = "OK"
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        val msg = dialogView.findViewById<TextView>(R.id.dialog_message)
        msg!!.text = webResponse.message
        btnCancel!!.visibility = View.GONE
        btnDialog.setOnClickListener {
            try {
                setResult(1, Intent())
                finish()
                customDialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }
}
