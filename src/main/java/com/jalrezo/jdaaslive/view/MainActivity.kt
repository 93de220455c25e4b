/*
 * Hosts the app's main screen, where the toolbar, drawer and bottom navigation bar all drive one
 * navigation controller, and tracks whether a user is logged in through a stored login ID in
 * shared preferences, with "0" meaning no user. The bottom bar's share item asks the server for
 * share text with Retrofit, turns its HTML into plain text and passes it to onShare, which adds
 * the stored referral URL and sends a text intent. The login item starts LoginActivity for a
 * result. onActivityResult then reads preferences again and moves to the feeds screen once a login
 * ID is stored.
 */
package com.jalrezo.jdaaslive.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.ShareResponse
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.ui.feeds.FeedsFragment
import com.jalrezo.jdaaslive.utilities.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : AppCompatActivity() {
    lateinit var main_video_Adapter: VideoAdapter
    private lateinit var appBarConfiguration: AppBarConfiguration
    private var prefs: SharedPreferences? = null
    private var searchView: SearchView? = null
    var userLoginID = ""
    var ReferralURL = ""
    lateinit var drawerLayout: DrawerLayout
    lateinit var menuGame: Menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The version name goes into the shared Constants object before the layout is set, so any
        // code that reads it later sees this value.
        Constants.version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(R.layout.activity_main)
        prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
        // The "0" default means no user is logged in. The same test is used below to hide the
        // login item and in onActivityResult.
        userLoginID = prefs!!.getString(Constants.userLoginID, "0").toString()

        MobileAds.initialize(this) {}

        main_video_Adapter = VideoAdapter(FeedsFragment())
        setSupportActionBar(findViewById(R.id.toolbar))
        drawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)

        // nav_feeds and nav_language are top-level destinations, so they show the drawer icon
        // instead of an up arrow, and drawerLayout lets that icon open the drawer.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_feeds, R.id.nav_language
            ), drawerLayout
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        val bottom_navigation_view: BottomNavigationView =
            findViewById(R.id.bottom_navigatin_view)
        bottom_navigation_view.setupWithNavController(navController)

        if (!userLoginID.equals("0")) {
            // Logged-in users don't need the login/register entry
            bottom_navigation_view.menu.findItem(R.id.nav_loginregister).setVisible(false)
        }
        // Bottom bar taps go through this listener, so only these three ids act. Returning true
        // marks the tapped item as selected, and any other id returns false and changes nothing.
        bottom_navigation_view.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_game -> {
                    navController.navigate(R.id.nav_game)
                    true
                }
                R.id.nav_Share -> {
                    GetShare()
                    true
                }

                R.id.nav_loginregister -> {
                    // The result comes back to onActivityResult with Constants.REQUEST_CODE.
                    startActivityForResult(Intent(this, LoginActivity::class.java), Constants.REQUEST_CODE)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * A new Retrofit client with a Gson converter is built on every call. The request is queued
     * with enqueue, and on Android Retrofit runs the callback on the main thread, so onShare can
     * start an activity from it.
     */
    fun GetShare() {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        val api = retrofit.create(TsdbApi::class.java)
        val callShare = api.getShare("1")

        val shareRespCallback = object : Callback<ShareResponse> {
            override fun onResponse(
                call: Call<ShareResponse>,
                response: Response<ShareResponse>
            ) {
                val shareResponse = response.body()
                // A null body, as with an error status, shares nothing.
                var description = shareResponse?.share ?: return

                // Both branches strip the markup with toString. API 24 and later take the mode
                // flag, and older versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    onShare(
                        Html.fromHtml(
                            description,
                            Html.FROM_HTML_MODE_COMPACT
                        ).toString()
                    )
                } else {
                    onShare(Html.fromHtml(description).toString())
                }

            }


            // A failed request is only logged, and no share happens.
            override fun onFailure(call: Call<ShareResponse>, t: Throwable) {
                Log.d("Game Error", call.toString())
                Log.d("Game Error", t.message.toString())
            }


        }
        callShare.enqueue(shareRespCallback)
    }

    fun onShare(shares: String) {
        // The referral URL is read again on each share, so a value stored after login is used.
        // Constants.defaultReferrerURL applies when none is stored.
        ReferralURL = prefs!!.getString(Constants.referrerURL, Constants.defaultReferrerURL).toString()
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // For share text "Hi" and URL u, the body is "Hi", a newline, then "Download the app now.
        // - u".
        val shareBody = shares + "\n" + "Download the app now. - " + ReferralURL
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(shareIntent)


    }


    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return when {
            // navigateUp returns false when there is nothing to go back to, and then the default
            // handling runs.
            navController.navigateUp(appBarConfiguration) -> true
            else -> super.onSupportNavigateUp()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login request is handled. The login state comes from preferences, not from
        // resultCode or data.
        if (requestCode == Constants.REQUEST_CODE) {
            this.prefs = this.getSharedPreferences(Constants.settingsTAG, MODE_PRIVATE)
            userLoginID = this.prefs!!.getString(Constants.userLoginID, "0").toString()
            ReferralURL = this.prefs!!.getString(Constants.referrerURL, Constants.defaultReferrerURL).toString()

            // If the ID is still "0", the current screen stays as it is.
            if (!userLoginID.equals("0")) {
                val navController = findNavController(R.id.nav_host_fragment)
                navController.navigate(R.id.nav_feeds)
            }
        }
    }

}
