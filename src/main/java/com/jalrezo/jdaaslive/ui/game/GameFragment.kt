/*
 * Shows the contest list in a list view, a native ad above it, and an options menu whose items
 * depend on whether a user is logged in. Login state lives in UserLoginID, which is read from
 * shared preferences and uses "0" to mean no user. It is reloaded after screens started for a
 * result return, and it decides which menu items, bottom-navigation entry and login/register links
 * are visible. GetAllContest fetches contests through Retrofit and passes them to BindContest,
 * which attaches a fresh adapter. Every caller shows the blocking progress dialog first, because
 * both network callbacks dismiss it. The adapter calls back into the CallBack methods, which open
 * the matching screens, dialogs or share sheets.
 */
package com.jalrezo.jdaaslive.ui.game

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.Contest
import com.jalrezo.jdaaslive.model.ContestResponse
import com.jalrezo.jdaaslive.model.RequestResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.ContestActivity
import com.jalrezo.jdaaslive.view.DepositActivity
import com.jalrezo.jdaaslive.view.LoginActivity
import com.jalrezo.jdaaslive.view.ProfileActivity
import com.jalrezo.jdaaslive.view.Register
import com.jalrezo.jdaaslive.view.ScoreActivity
import com.jalrezo.jdaaslive.view.TransactionActivity
import com.jalrezo.jdaaslive.view.WalletActivity
import com.jalrezo.jdaaslive.view.WinnerActivity
import java.io.IOException
import java.net.MalformedURLException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements GameAdapter.CallBack so each row's actions are handled here; BindContest passes this
 * fragment to every new adapter it creates.
 */
class GameFragment : Fragment(), GameAdapter.CallBack {

    /**
     * "0" is the logged-out value. Every login check in this class compares against it, and it is
     * also sent as the user id when fetching contests.
     */
    var UserLoginID = "0"
    /**
     * Holds the contest a logged-out user tried to join, so that after a login started with
     * request code 2, onActivityResult can open that contest.
     */
    var globalContestID= "0"
    /**
     * Appended to both share texts; it falls back to Constants.defaultReferrerURL when no referrer
     * is stored.
     */
    var ReferralURL = ""

    companion object {
        fun newInstance() = GameFragment()
    }

    /**
     * Despite its name this is a ListView; BindContest sets its adapter.
     */
    lateinit var recyclerView: ListView

    /**
     * Backs the adapter and is indexed by row position in onViewInstruction; GetAllContest clears
     * it before each request.
     */
    var contestList = ArrayList<Contest>()
    /**
     * Replaced by a new dialog before each fetch; the network callbacks dismiss whichever instance
     * the field holds when they run.
     */
    lateinit var progerssProgressDialog : ProgressDialog
    lateinit var contest_Adapter : GameAdapter
    lateinit var tv_Login : TextView
    lateinit var tv_Register : TextView
    /**
     * Set in onCreateOptionsMenu; logout and onActivityResult read it, so they rely on the options
     * menu having been created first.
     */
    lateinit var menuGame : Menu

    private var prefs: SharedPreferences? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.game_fragment,container,false)

        val adContainer = view.findViewById<View>(R.id.ad_frame) as FrameLayout
        // If the fragment is not attached to an activity, the view is returned without requesting
        // an ad.
        val context = activity ?: return view
        refreshAd(context,adContainer)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty Constants.version skips the update check entirely.
        if (Constants.version != "" ){
            checkAppVersion()
        }

        // Loads the stored login: a missing user id yields "0" and a missing referrer yields the
        // default referrer URL.
        prefs = activity!!.getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
        UserLoginID = prefs!!.getString(Constants.userLoginID,"0").toString()
        ReferralURL = prefs!!.getString(Constants.referrerURL,Constants.defaultReferrerURL).toString()

        tv_Login = view.findViewById(R.id.tv_Login)
        tv_Register = view.findViewById(R.id.tv_Register)

        val appView =activity?.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)

        // The bottom navigation's login/register entry is shown only while no user is logged in;
        // the host activity must contain that view for the lookup to succeed.
        if (UserLoginID != "0"){
            appView!!.menu.findItem(R.id.nav_loginregister).isVisible = false
        }else{
            appView!!.menu.findItem(R.id.nav_loginregister).isVisible = true
        }

        // The links are only hidden here, for a logged-in user; the logout branch makes them
        // visible again.
        if (UserLoginID != "0"){
            tv_Register.visibility = View.GONE
            tv_Login.visibility = View.GONE
        }

        // Both links use Constants.REQUEST_CODE, so on return onActivityResult reloads the login
        // and refetches contests.
        tv_Login.setOnClickListener {
            val intent = Intent(activity, LoginActivity::class.java)
            startActivityForResult(intent,Constants.REQUEST_CODE)
        }
        tv_Register.setOnClickListener {
            val intent = Intent(activity, Register::class.java)
            startActivityForResult(intent,Constants.REQUEST_CODE)
        }

        recyclerView = view.findViewById(R.id.recyclerView)

        // The dialog cannot be cancelled, so the screen stays blocked until GetAllContest's
        // failure or response callback dismisses it.
        progerssProgressDialog = ProgressDialog(activity)
        progerssProgressDialog.setTitle("Loading")
        progerssProgressDialog.setMessage("Please Wait...")
        progerssProgressDialog.setCancelable(false)
        progerssProgressDialog.show()
        GetAllContest()
    }

    /**
     * Asks the server whether Constants.version is current. A failed call is ignored and shows
     * nothing.
     */
    private fun checkAppVersion(){
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val tsdbApi = retrofit.create(TsdbApi::class.java)
        val call : Call<RequestResponse> = tsdbApi.getAppversion(Constants.version)
        call.enqueue(object : Callback<RequestResponse>{

            override fun onFailure(call: Call<RequestResponse>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<RequestResponse>,
                response: Response<RequestResponse>
            ) {
                // A missing body leaves WebRes null, so no dialog is shown.
                val appRes = response.body()
                val WebRes = appRes?.webResponse

                // A true status means a newer version exists, and the update dialog is shown
                // while the fragment is still attached.
                if(WebRes?.status == true && activity != null){
                    showAppUpdateAlert()
                }
            }

        })
    }
    /**
     * Shows the custom dialog layout with a transparent window background; its OK button opens the
     * app's store page.
     */
    private fun showAppUpdateAlert(){
        val inflater = layoutInflater
        val dialog: AlertDialog?

        val dialogLayout = inflater.inflate(R.layout.dailogbox_custom, null)

        // The dialog is built only while the fragment is attached; checkAppVersion checks activity
        // before calling this method.
        dialog = activity?.let {
            AlertDialog.Builder(it)
                .setView(dialogLayout).show()
        }

        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btn_ok = dialogLayout.findViewById<Button>(R.id.btn_ok)
        btn_ok.setOnClickListener {
            // Tries the https store page first. If starting that intent throws, it retries with
            // the market: scheme and the same package name.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+Constants.packageName)
                    )
                )
            } catch (anfe: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="+Constants.packageName)
                    )
                )
            }

        }
    }


    /**
     * Declares that the fragment contributes options, so onCreateOptionsMenu is called for it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items already in the menu so only home_menu's items remain.
        menu.clear()
        inflater.inflate(R.menu.home_menu,menu)
        menuGame = menu
        // For a logged-out user these four account items are hidden, and items such as refresh
        // stay visible.
        if (UserLoginID == "0"){
            menu.findItem(R.id.logout).isVisible = false
            menu.findItem(R.id.profile).isVisible = false
            menu.findItem(R.id.wallet).isVisible = false
            menu.findItem(R.id.transaction).isVisible = false
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            R.id.profile ->{
                val intent = Intent(activity, ProfileActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.logout->{
                // Logout deletes the stored user id and referrer. commit writes synchronously, so
                // the reads further down in this branch see the removal.
                val editor = prefs!!.edit()
                editor.remove(Constants.userLoginID)
                editor.remove(Constants.referrerURL)
                editor.commit()
                // Hides the logout item itself; the other three account items are hidden below.
                item.isVisible = false

                val appView  = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
                appView!!.menu.findItem(R.id.nav_loginregister).isVisible = true

                // After the removal, these reads yield "0" and the default referrer URL.
                // UserLoginID is then set to "0" directly, so the block below always runs.
                UserLoginID = prefs!!.getString(Constants.userLoginID,"0").toString()
                ReferralURL = prefs!!.getString(Constants.referrerURL,Constants.defaultReferrerURL).toString()
                UserLoginID = "0"
                if (UserLoginID == "0"){
                    tv_Login.setVisibility(View.VISIBLE)
                    tv_Register.setVisibility(View.VISIBLE)
                    menuGame.findItem(R.id.profile).isVisible = false
                    menuGame.findItem(R.id.wallet).isVisible = false
                    menuGame.findItem(R.id.transaction).isVisible = false
                }
                return true
            }
            // Refresh repeats the startup sequence: the optional version check, a new blocking
            // progress dialog, then a fresh contest fetch.
            R.id.refresh ->{
                if (Constants.version != "" ){
                    checkAppVersion()
                }
                progerssProgressDialog = ProgressDialog(activity)
                progerssProgressDialog.setTitle("Loading")
                progerssProgressDialog.setMessage("Please Wait...")
                progerssProgressDialog.setCancelable(false)
                progerssProgressDialog.show()
                GetAllContest()
                return true
            }
            R.id.wallet ->{
                val intent = Intent(activity, WalletActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.transaction ->{
                val intent = Intent(activity, TransactionActivity::class.java)
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Hides the login links for a logged-in user, empties contestList and enqueues the contest
     * request for UserLoginID, which is "0" when logged out. The caller must already have shown
     * progerssProgressDialog, since both callbacks dismiss it.
     */
    fun GetAllContest(){
        if (UserLoginID != "0"){
            tv_Login.setVisibility(View.GONE)
            tv_Register.setVisibility(View.GONE)
        }
        // Cleared before the request, so BindContest's addAll starts from an empty list instead of
        // appending to the previous fetch.
        this.contestList.clear()
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val tsdbApi = retrofit.create(TsdbApi::class.java)
        val call: Call<ContestResponse> =  tsdbApi.getAllGameContest(UserLoginID)

        call.enqueue(object : Callback<ContestResponse>{
            // On failure only the dialog is dismissed, and contestList stays empty.
            override fun onFailure(call: Call<ContestResponse>, t: Throwable) {
                this@GameFragment.progerssProgressDialog.dismiss()
            }

            override fun onResponse(
                call: Call<ContestResponse>,
                response: Response<ContestResponse>
            ) {
                // Shadows the response parameter with its body. A null body or null contestList
                // skips binding, and the dialog is still dismissed below.
                val response = response.body()
                if(response?.contestList != null) {
                    BindContest(response.contestList)
                }

                if (response?.webResponse != null){
                    // The web response status is only logged and does not change what is shown.
                    Log.d("Response",response.webResponse.status.toString())
                }
                this@GameFragment.progerssProgressDialog.dismiss()
            }


        })
    }

    /**
     * Appends the new contests to contestList and attaches a freshly built GameAdapter over that
     * same list. Any exception here is caught and printed.
     */
    fun BindContest(response: ArrayList<Contest>){

        try {
            this.contestList.addAll(response)
            contest_Adapter = GameAdapter(this)
            contest_Adapter.setDataValue(this.contestList)
            recyclerView.adapter = contest_Adapter
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Holds the ad currently shown, so it can be destroyed when a new one replaces it or when the
     * fragment is destroyed.
     */
    var currentNativeAd: UnifiedNativeAd? = null

    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        // Registers each asset view with the ad view before those views are filled.
        adView.headlineView = adView.findViewById<View>(R.id.ad_headline)
        adView.bodyView = adView.findViewById<View>(R.id.ad_body)
        adView.iconView = adView.findViewById<View>(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById<View>(R.id.ad_stars)
        adView.advertiserView = adView.findViewById<View>(R.id.ad_advertiser)

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // A missing body uses INVISIBLE, so the view keeps its space in the layout.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }



        // A missing icon uses GONE, so it takes no space. The other missing assets use INVISIBLE
        // and keep theirs.
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }


        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }



        /*
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        */
        adView.setNativeAd(nativeAd)
    }

    /**
     * Builds a loader for Constants.adMobUnitID. For each loaded native ad it destroys the
     * previous one, inflates ad_unified_web_view, fills it and makes it the only child of
     * ad_frame. Video starts muted, and a failed load is ignored, so the frame keeps whatever it
     * already held.
     */
    private fun refreshAd(
        context: Context,
        ad_frame : FrameLayout
    ) {

        val builder = AdLoader.Builder(context, Constants.adMobUnitID)

        builder.forUnifiedNativeAd { unifiedNativeAd ->
            // You must call destroy on old ads when you are done with them,
            // otherwise you will have a memory leak.
            currentNativeAd?.destroy()
            currentNativeAd = unifiedNativeAd
            // Inflated without a parent; the FrameLayout supplies the layout params when addView
            // runs.
            val adView = LayoutInflater.from(context).inflate(R.layout.ad_unified_web_view, null) as UnifiedNativeAdView
            populateUnifiedNativeAdView(unifiedNativeAd, adView)
            // Removing the existing children first keeps only one ad view in the frame.
            ad_frame.removeAllViews()
            ad_frame.addView(adView)
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Destroys the last loaded ad when the fragment itself is destroyed.
     */
    override fun onDestroy() {
        currentNativeAd?.destroy()
        super.onDestroy()
    }


    /**
     * A logged-in user goes to DepositActivity, with the contest id and fee, in two cases: type 2
     * with status "P" or type 3 with status "Y", each with contestSubscriptionID 0. Any other
     * logged-in case opens ContestActivity. For example, type 2 with status "Y" opens the contest
     * directly.
     */
    override fun onJoin(contestID: String , contest: Contest) {

        if((UserLoginID !="0") && (contest.subscriptionTypeID == 2) && (contest.entryStatus == "P") && (contest.contestSubscriptionID == 0L)){
            val intent = Intent(activity, DepositActivity::class.java)
            intent.putExtra(Constants.contestID,contest.contestID.toString())
            intent.putExtra(Constants.joiningFee,contest.joiningFee.toString())
            startActivityForResult(intent,Constants.REQUEST_CODE)
        }else if ((UserLoginID !="0") && (contest.subscriptionTypeID == 3) && (contest.entryStatus == "Y") && (contest.contestSubscriptionID == 0L)){
            val intent = Intent(activity, DepositActivity::class.java)
            intent.putExtra(Constants.contestID,contest.contestID.toString())
            intent.putExtra(Constants.joiningFee,contest.joiningFee.toString())
            startActivityForResult(intent,Constants.REQUEST_CODE)
        }else if ((UserLoginID !="0")){
            val intent = Intent(activity, ContestActivity::class.java)
            intent.putExtra(Constants.contestID,contestID)
            startActivityForResult(intent,Constants.REQUEST_CODE)
        }else{
            // A logged-out user is remembered here and sent to login. Type 1 uses request code 2,
            // so the remembered contest opens after login. Types 2 and 3 use
            // Constants.REQUEST_CODE, which only refreshes the list. Any other type starts
            // nothing.
            globalContestID = contestID
            val intent = Intent(activity, LoginActivity::class.java)

            if (contest.subscriptionTypeID == 1) {
                intent.putExtra(Constants.contestID,contestID)
            }
            if (contest.subscriptionTypeID == 1) {
                startActivityForResult(intent, 2)
            }
            if (contest.subscriptionTypeID == 2 || contest.subscriptionTypeID == 3) {
                startActivityForResult(intent,Constants.REQUEST_CODE)
            }

        }
    }

    /**
     * Passes the contest's result fields as strings. The wrong count is derived: 10 attempted and
     * 7 correct sends "3".
     */
    override fun onScore(contest :Contest) {
        val intent = Intent(activity, ScoreActivity::class.java)
        intent.putExtra(Constants.contestID,contest.contestID.toString())
        intent.putExtra(Constants.ScoreRank, contest.position.toString())
        intent.putExtra(Constants.TestScore, contest.testScore.toString())
        intent.putExtra(Constants.AttemptedCount, contest.attemptCount.toString())
        intent.putExtra(Constants.CorrectCount, contest.correctCount.toString())
        intent.putExtra(Constants.WrongCount, (contest.attemptCount - contest.correctCount).toString())
        intent.putExtra(Constants.TotalQuestion, contest.questionCount.toString())
        intent.putExtra(Constants.AnswerTime, contest.submitTime.toString())
        startActivity(intent)
    }

    override fun onWinner(contestID: String) {
        val intent = Intent(activity, WinnerActivity::class.java)
        intent.putExtra(Constants.contestID,contestID)
        startActivity(intent)
    }

    /**
     * Opens a full-screen dialog whose web view loads the row's instructionURL with contestID
     * appended. The position must be a valid index into contestList as it is at the time of the
     * tap.
     */
    override fun onViewInstruction(contestID: String,position: Int) {
        try{
            val dialog : Dialog? = activity?.let { Dialog(it,android.R.style.Theme_Black_NoTitleBar_Fullscreen) }

            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setContentView(layoutInflater.inflate(R.layout.instruction_preview_layout,null))

            val btn_preview = dialog.findViewById<View>(R.id.btn_preview) as ImageButton

            val wb_preview = dialog.findViewById<View>(R.id.wb_preview) as WebView

            wb_preview.loadUrl(contestList[position].instructionURL + contestID)
            // Assigned before the dialog is shown. Links followed inside the page load in this
            // same web view, and returning true stops the default handling.
            wb_preview.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    view.loadUrl(request.url.toString())
                    return true
                }
            }

            btn_preview.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()

        }catch (ex : MalformedURLException){
            ex.printStackTrace()
        }catch (ex : IOException){
            ex.printStackTrace()
        }

    }

    /**
     * Shares plain text containing the title, start and close times and the referral URL through
     * an ACTION_SEND intent.
     */
    override fun onShare(contest: Contest) {
        val sendIntent = Intent()

        sendIntent.action = Intent.ACTION_SEND

        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            contest.contestTitle + "\n\nJoin Contest At: " + contest.startDateTime + "\nContest Close At: " + contest.closeDateTime+"\nWinner will get cash prize.\n\n\nDaily winners are getting good cash prize.\nDownload the app now. - " + ReferralURL
        )
        sendIntent.type = "text/plain"

        startActivity(sendIntent)
    }

    /**
     * Shares the prize amount from contest.prizeMoney together with the referral URL.
     */
    override fun onShareWin(contest: Contest) {
       val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hi, I just Won Cash Prize ₹" + contest.prizeMoney + " !\n\nJoin The Daily Contest and Win Cash Prize.\n\n\nDaily winners are getting good cash prize.\nDownload the app now. - "+ ReferralURL
        )
        sendIntent.type = "text/plain"

        startActivity(sendIntent)
    }

    /**
     * Called by the adapter; shows the same dialog layout and store link as showAppUpdateAlert.
     */
    override fun onAppVersionChanged() {
        showCustomAlert()
    }

    /**
     * Repeats showAppUpdateAlert's steps: a transparent custom dialog whose OK button tries the
     * https store page, then the market: scheme.
     */
    private fun showCustomAlert(){
        val inflater = layoutInflater
        val dialog: AlertDialog?

        val dialogLayout = inflater.inflate(R.layout.dailogbox_custom, null)

        dialog = activity?.let {
            AlertDialog.Builder(it)
                .setView(dialogLayout).show()
        }

        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btn_ok = dialogLayout.findViewById<Button>(R.id.btn_ok)
        btn_ok.setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+Constants.packageName)
                    )
                )
            } catch (anfe: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="+Constants.packageName)
                    )
                )
            }

        }
    }

    /**
     * resultCode is not checked: the stored login decides, so a cancelled login opens no contest.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The literal 2 branch is matched first, so Constants.REQUEST_CODE needs a different value
        // for its own branch to run.
        when(requestCode){
            // This branch handles the return from a login started by onJoin for a type 1 contest.
            // If a user is now stored, it shows the account items, hides the bottom login entry
            // and opens globalContestID in ContestActivity. That screen's result later returns
            // under Constants.REQUEST_CODE and refreshes the list.
            2->{
                this.prefs = activity!!.getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
                UserLoginID = prefs!!.getString(Constants.userLoginID,"0").toString()
                ReferralURL = prefs!!.getString(Constants.referrerURL,Constants.defaultReferrerURL).toString()

                if (UserLoginID != "0"){
                    menuGame.findItem(R.id.logout).isVisible = true
                    menuGame.findItem(R.id.profile).isVisible = true
                    menuGame.findItem(R.id.wallet).isVisible = true
                    menuGame.findItem(R.id.transaction).isVisible = true

                    val appView  = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
                    appView!!.menu.findItem(R.id.nav_loginregister).isVisible = false
                    val intent = Intent(activity, ContestActivity::class.java)
                    intent.putExtra(Constants.contestID,globalContestID)
                    startActivityForResult(intent,Constants.REQUEST_CODE)
                }
            }
            // Handles any screen started with Constants.REQUEST_CODE. It shows a new blocking
            // dialog, reloads the login, and updates the menus only when a user is logged in. It
            // then refetches contests, which dismisses the dialog.
            Constants.REQUEST_CODE->{
                progerssProgressDialog = ProgressDialog(activity)
                progerssProgressDialog.setTitle("Loading")
                progerssProgressDialog.setMessage("Please Wait...")
                progerssProgressDialog.setCancelable(false)
                progerssProgressDialog.show()

                this.prefs = activity!!.getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
                UserLoginID = prefs!!.getString(Constants.userLoginID,"0").toString()
                ReferralURL = prefs!!.getString(Constants.referrerURL,Constants.defaultReferrerURL).toString()

                if (UserLoginID != "0"){
                    menuGame.findItem(R.id.logout).isVisible = true
                    menuGame.findItem(R.id.profile).isVisible = true
                    menuGame.findItem(R.id.wallet).isVisible = true
                    menuGame.findItem(R.id.transaction).isVisible = true

                    val appView  = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
                    appView!!.menu.findItem(R.id.nav_loginregister).isVisible = false
                }
                GetAllContest()
            }
        }
    }
}
