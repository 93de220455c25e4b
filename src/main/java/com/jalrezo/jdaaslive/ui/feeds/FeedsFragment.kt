/*
 * Shows a paged list of videos for the portal saved in shared preferences, and switches menu items
 * between signed-in and signed-out states. onCreateView reads the portal, login ID and referral
 * URL. onViewCreated then either sends the user to the language screen, or opens a progress dialog
 * and calls loadVideoList, whose callback hands the list to bindVideoList to build the adapter. An
 * upward fling on the list raises CurrentIndex and calls loadNextPage, which appends to the same
 * dataList and adapter. Logout, the login result and the refresh item update UserLoginID and the
 * menus held in menuGame, while the adapter's callbacks open previews, share sheets, web pages and
 * the update dialog.
 */
package com.jalrezo.jdaaslive.ui.feeds

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.GsonBuilder
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.RequestResponse
import com.jalrezo.jdaaslive.model.TsdbResponse
import com.jalrezo.jdaaslive.model.VideoWatch
import com.jalrezo.jdaaslive.model.VideoWatchList
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.MainActivity
import com.jalrezo.jdaaslive.view.ProfileActivity
import com.jalrezo.jdaaslive.view.TransactionActivity
import com.jalrezo.jdaaslive.view.VideoAdapter
import com.jalrezo.jdaaslive.view.WalletActivity
import com.jalrezo.jdaaslive.view.WebViewActivity

import java.io.IOException
import java.net.MalformedURLException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The adapter built in bindVideoList receives this fragment as its callback, so image, share, link
 * and version events from list items arrive in the override methods further down.
 */
class FeedsFragment : Fragment(), VideoAdapter.CallBack {
    private var folderFile: String? = null
    lateinit var progerssProgressDialog: ProgressDialog
    /**
     * Parsed from a string preference in onCreateView. A value of zero or below means no portal
     * has been chosen, which makes onViewCreated open the language screen. toShort throws if the
     * stored text is not a number in Short range.
     */
    var PortalID: Short = 0
    lateinit var recyclerView: RecyclerView
    /**
     * PageSize and CurrentIndex form the paging request. CurrentIndex starts at 1, refresh resets
     * it to 1 and each upward fling adds one, so after two flings the request carries currentIndex
     * 3 with pageSize 10.
     */
    var PageSize: Int = 10
    var CurrentIndex: Int = 1
    /**
     * Holds every item shown: loadVideoList clears it, bindVideoList and loadNextPage append to
     * it, and the adapter is given this same list.
     */
    var dataList = ArrayList<VideoWatchList>()
    lateinit var main_video_Adapter: VideoAdapter
    /**
     * "0" is the signed-out value. It is the default when the preference is missing, and every
     * menu-visibility check compares against it.
     */
    var UserLoginID: String = "0"
    var ReferralURL: String = ""

    private var prefs: SharedPreferences? = null
    /**
     * Assigned in onCreateOptionsMenu. Logout and onActivityResult use it, so they rely on the
     * options menu having been created first.
     */
    lateinit var menuGame: Menu
    private lateinit var viewModel: FeedsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_feeds, container, false)
        // activity!! means this must run while the fragment is attached. The same preferences file
        // is read again in onActivityResult.
        prefs = activity!!.getSharedPreferences(
            Constants.settingsTAG,
            Context.MODE_PRIVATE
        )
        PortalID = prefs!!.getString(Constants.PORTALID, "0")!!.toShort()
        UserLoginID = prefs!!.getString(Constants.userLoginID, "0").toString()
        ReferralURL = prefs!!.getString(
            Constants.referrerURL,
            Constants.defaultReferrerURL
        ).toString()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Constants.version != "") {
            checkAppVersion()
        }

        var bottomNavigatinView = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
        // The login/register tab in the activity's bottom navigation is hidden for a signed-in
        // user and shown otherwise. The !! assumes the host activity contains that view.
        if(UserLoginID != "0") {
            bottomNavigatinView!!.menu.findItem(R.id.nav_loginregister).isVisible = false
        }
        else {
            bottomNavigatinView!!.menu.findItem(R.id.nav_loginregister).isVisible = true
        }

        // Without a portal the language screen opens instead of the feed.
        if (PortalID <= 0) {
            Navigation.findNavController(view).navigate(R.id.nav_language)
            return
        }

        // This one VideoWatch is captured by the fling listener below, which mutates it for each
        // further page instead of creating a new request object.
        val v = VideoWatch()
        v.currentIndex = CurrentIndex
        v.pageSize = PageSize
        v.portalID = PortalID

        recyclerView = view.findViewById(R.id.recyclerView)

        val gestureDetector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            // Only an e1 that is ACTION_DOWN and an e2 that is ACTION_UP set the Y positions;
            // otherwise the matching position stays 0. Any exception here, including a null event
            // reaching !!, is swallowed and the base class result is returned.
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                try {
                    var fromYPostion = 0
                    var toYPostion = 0

                    if (e1!!.action == MotionEvent.ACTION_DOWN) {
                        Log.d("iiiiiiiiiii", "e1")
                        fromYPostion = e1.y.toInt()
                    }
                    if (e2!!.action == MotionEvent.ACTION_UP) {
                        toYPostion = e2.y.toInt()
                    }

                    Log.d("iiiiiiiiiii", "Swiped")
                    Log.d("iiiiiiiiii e2", toYPostion.toString())
                    Log.d("iiiiiiiiii e1", fromYPostion.toString())

                    //UP TO DOWN
                    if (fromYPostion - toYPostion > 0) {
                        CurrentIndex = CurrentIndex + 1
                        v.currentIndex = CurrentIndex
                        v.pageSize = PageSize
                        v.portalID = PortalID
                        loadNextPage(v)
                        Log.d("iiiiiiiiiii", "UP to Down")
                        return true
                    } else if (e1.x - e2.x > 120
                        && Math.abs(velocityX) > 200 && Math.abs(e2.y).toInt() - Math.abs(e1.y)
                            .toInt() == 0
                    ) {
                        Log.d("iiiiiiiiiii", "Right to Left")

                    } else if (e2.x - e1.x > 120
                        && Math.abs(velocityX) > 200 && Math.abs(e1.y).toInt() - Math.abs(e2.y)
                            .toInt() == 0
                    ) {
                        Log.d("iiiiiiiiiii", "Left to Right")

                    }
                } catch (e: java.lang.Exception) {
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
        // Returning the detector's result means an event it reports as handled, such as the fling
        // consumed above, skips the RecyclerView's own touch handling.
        recyclerView.setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }
        recyclerView.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // The user cannot cancel the dialog; only the load callbacks and bindVideoList close it.
        progerssProgressDialog = ProgressDialog(activity)
        progerssProgressDialog.setTitle("Loading")
        progerssProgressDialog.setMessage("Please Wait...")
        progerssProgressDialog.setCancelable(false)
        progerssProgressDialog.show()
        // loadVideoList only enqueues the call, so this catch covers errors while building the
        // request. Network failures arrive in onFailure instead.
        try {
            loadVideoList(v)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        // The casts assume the host is MainActivity with a support action bar. The title and the
        // up button are set again each time the fragment resumes.
        super.onResume()
        (activity as MainActivity?)!!.supportActionBar!!.setTitle("My Feed")
        (activity as MainActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as MainActivity?)!!.supportActionBar!!.setHomeButtonEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear() //clear if any previous menu was there
        inflater.inflate(R.menu.home_menu, menu)
        menuGame = menu

        // Signed-out users see none of the four account items; the signed-in case keeps the
        // inflated defaults.
        if(UserLoginID == "0") {
            menu.findItem(R.id.logout).isVisible = false
            menu.findItem(R.id.profile).isVisible = false
            menu.findItem(R.id.wallet).isVisible = false
            menu.findItem(R.id.transaction).isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Refresh restarts paging at index 1. loadVideoList clears dataList and bindVideoList
            // builds a new adapter, so pages appended earlier are dropped.
            R.id.refresh -> {
                if (Constants.version != "") {
                    checkAppVersion()
                }
                val v = VideoWatch()
                CurrentIndex = 1
                v.currentIndex = 1
                v.pageSize = PageSize
                v.portalID = PortalID
                progerssProgressDialog = ProgressDialog(activity)
                progerssProgressDialog.setTitle("Loading")
                progerssProgressDialog.setMessage("Please Wait...")
                progerssProgressDialog.setCancelable(false)
                progerssProgressDialog.show()
                try {
                    loadVideoList(v)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            R.id.transaction -> {
                startActivity(
                    Intent(activity, TransactionActivity::class.java)
                )
                return true
            }
            R.id.wallet -> {
                startActivity(
                    Intent(activity, WalletActivity::class.java)
                )
                return true
            }
            R.id.profile -> {
                startActivity(
                    Intent(activity, ProfileActivity::class.java)
                )
                return true
            }
            R.id.logout -> {
                // Removing both keys makes the reads below fall back to their defaults, so
                // UserLoginID becomes "0" and ReferralURL becomes Constants.defaultReferrerURL.
                // commit writes synchronously before those reads.
                val editor = prefs!!.edit()
                editor.remove(Constants.userLoginID)
                editor.remove(Constants.referrerURL)
                editor.commit()

                var bottomNavigatinView = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
                bottomNavigatinView!!.menu.findItem(R.id.nav_loginregister).isVisible = true

                UserLoginID = prefs!!.getString(Constants.userLoginID, "0").toString()
                ReferralURL = prefs!!.getString(
                    Constants.referrerURL,
                    Constants.defaultReferrerURL
                ).toString()
                // Hides the logout item itself and the three account items, matching what
                // onCreateOptionsMenu shows to a signed-out user.
                item.isVisible = false
                menuGame.findItem(R.id.profile).isVisible = false
                menuGame.findItem(R.id.wallet).isVisible = false
                menuGame.findItem(R.id.transaction).isVisible = false
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Asks the server about Constants.version; a true status shows the update dialog while the
     * fragment is attached, and a failed call is ignored.
     */
    private fun checkAppVersion() {
        // A new Retrofit instance and service are built on every call. On Android, Retrofit
        // delivers enqueue callbacks on the main thread, which lets them touch views directly.
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // Create service
        val tsdbApi = retrofit.create(TsdbApi::class.java)

        val c = tsdbApi.getAppversion(Constants.version)
        c.enqueue(object : Callback<RequestResponse> {
            override fun onFailure(call: Call<RequestResponse>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<RequestResponse>,
                response: Response<RequestResponse>
            ) {
                // A null body, as for an error status, or a missing webResponse makes the check
                // false, so no dialog appears.
                val requestResponse = response.body()
                val webresponse = requestResponse?.webResponse
                if (webresponse?.status == true && activity != null) {
                    showAppUpdateAlert()
                }
            }
        })
    }

    /**
     * Appends to dataList and reuses the adapter built by bindVideoList, which the first load
     * builds even when it fails.
     */
    private fun loadNextPage(v: VideoWatch) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // The VideoWatch fields are serialized to one pretty-printed JSON string, and that string
        // is the only argument passed to getVideoList.
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonValue = gson.toJson(v)
        // Create service
        val tsdbApi = retrofit.create(TsdbApi::class.java)
        val c = tsdbApi.getVideoList(jsonValue)


        c.enqueue(object : Callback<TsdbResponse> {
            override fun onFailure(call: Call<TsdbResponse>, t: Throwable) {
                progerssProgressDialog.dismiss()
            }

            override fun onResponse(
                call: Call<TsdbResponse>,
                response: Response<TsdbResponse>
            ) {
                progerssProgressDialog.dismiss()
                val d = response.body()
                // A null body returns before the adapter is touched, leaving the list as it was.
                // Otherwise the new items are appended after those already shown.
                dataList.addAll(d?.videoWatchList ?: return)

                main_video_Adapter.setDataValue(dataList)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
        })

    }

    fun loadVideoList(v: VideoWatch) {
        // Clearing before the request means bindVideoList starts from an empty list, so this load
        // replaces the feed rather than extending it.
        dataList.clear()
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonValue = gson.toJson(v)
        // Create service
        val tsdbApi = retrofit.create(TsdbApi::class.java)
        Log.d("iiiiiiiiiii", jsonValue)
        val c = tsdbApi.getVideoList(jsonValue)


        c.enqueue(object : Callback<TsdbResponse> {
            // On failure an empty list is still bound, leaving an empty feed attached to the
            // RecyclerView.
            override fun onFailure(call: Call<TsdbResponse>, t: Throwable) {
                progerssProgressDialog.dismiss()
                bindVideoList(ArrayList())
            }

            override fun onResponse(
                call: Call<TsdbResponse>,
                response: Response<TsdbResponse>
            ) {
                progerssProgressDialog.dismiss()
                val d = response.body()
                // A null body, or a body without a list, is treated the same as an empty result.
                bindVideoList(d?.videoWatchList ?: ArrayList())
            }
        })

    }


    /**
     * Each call makes a fresh VideoAdapter over dataList and attaches it, replacing any earlier
     * adapter. Exceptions are printed rather than thrown, so a binding problem does not escape the
     * network callback.
     */
    fun bindVideoList(response: ArrayList<VideoWatchList>) {
        try {
            dataList.addAll(response)
            main_video_Adapter = VideoAdapter(this@FeedsFragment)
            main_video_Adapter.setDataValue(dataList)

            recyclerView.adapter = main_video_Adapter
            recyclerView.adapter!!.notifyDataSetChanged()

            progerssProgressDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Returns a fragment with no arguments; all its state comes from shared preferences when
         * the view is created.
         */
        fun newInstance() = FeedsFragment()
    }

    override fun onImageClicked(imagePath: String, title: String) {
        try {
            // The full-screen dialog is built only while attached. Without an activity, dialog is
            // null and every later step is skipped through the safe calls.
            val dialog = activity?.let {
                AlertDialog.Builder(it, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    .setView(R.layout.image_preview_layout)
                    .create()
            }
            dialog?.show()
            // The views are looked up after show because an AlertDialog sets up its content when
            // shown; before that these lookups return null.
            val btnPreview = dialog?.findViewById<ImageButton>(R.id.btn_preview)
            val ivPreview = dialog?.findViewById<ImageView>(R.id.iv_preview)
            val tvPreview = dialog?.findViewById<TextView>(R.id.tv_preview)

            if (tvPreview != null) {
                tvPreview.text = title
            }

            if (ivPreview != null) {
                // Glide is tied to this fragment, so the image load follows the fragment's
                // lifecycle.
                Glide.with(this)
                    .load(imagePath)
                    .fitCenter()
                    .into(ivPreview)
            }

            btnPreview?.setOnClickListener {
                dialog?.dismiss()
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun onShare(news: VideoWatchList) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The shared text is the item title, a blank line, a fixed promotional sentence, then
        // ReferralURL. For a title "Match highlights", that title is the first line and the
        // referral URL ends the message.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            news.title + "\n\nLatest Updates on Feedcast Mobile App.\nDownload the app now. - " + ReferralURL
        )
        startActivity(intent)
    }

    override fun onMoreLinkClicked(webURL: String) {
        val intent = Intent(activity, WebViewActivity::class.java)
        // The address is passed to WebViewActivity under the extra key webURL.
        intent.putExtra("webURL", webURL)
        startActivity(intent)
    }

    //version
    override fun onAppVersionChanged() {
        // Reached through the adapter callback, this shows the same dialog that checkAppVersion
        // opens.
        showAppUpdateAlert()
    }

    private fun showAppUpdateAlert() {
        val li = layoutInflater
        val dialog: AlertDialog
        val dialogView = li.inflate(R.layout.dailogbox_custom, null)
        val builder = activity?.let {
            AlertDialog
                .Builder(it)
                .setView(dialogView)
        }
        // builder!! requires an attached activity. checkAppVersion checks for one before calling,
        // while the adapter path relies on the fragment still being attached. The transparent
        // window background lets the custom layout's own shape show.
        dialog = builder!!.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnOk: Button = dialogView.findViewById(R.id.btn_ok)
        btnOk.setOnClickListener {
            // Opens the store listing for Constants.packageName. If starting the web address
            // throws, the same listing is tried through a second URI form.
            try {
                val uri =
                    Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.packageName)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (anfe: Exception) {
                val uri =
                    Uri.parse("market://details?id=" + Constants.packageName)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }

        }
    }


    //user
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with Constants.REQUEST_CODE reread the login state. After a sign-in, the
        // account items appear and the bottom tab is hidden; an ID still at "0" leaves both menus
        // unchanged.
        if (requestCode == Constants.REQUEST_CODE) {
            prefs = activity!!.getSharedPreferences(
                Constants.settingsTAG,
                Context.MODE_PRIVATE
            )
            UserLoginID = prefs!!.getString(Constants.userLoginID, "0").toString()
            ReferralURL = prefs!!.getString(
                Constants.referrerURL,
                Constants.defaultReferrerURL
            ).toString()

            if (UserLoginID != "0") {
                menuGame.findItem(R.id.logout).isVisible = true
                menuGame.findItem(R.id.profile).isVisible = true
                menuGame.findItem(R.id.wallet).isVisible = true
                menuGame.findItem(R.id.transaction).isVisible = true

                var bottomNavigatinView = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
                bottomNavigatinView!!.menu.findItem(R.id.nav_loginregister).isVisible = false
            }
        }
    }

}
