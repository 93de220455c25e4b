/*
 * Robolectric tests of the news feed on MainActivity and of the update prompt. Helpers reach the
 * FeedsFragment inside the navigation host, wait for its VideoAdapter to hold a given count, drag
 * the list to load the next page and collect the update dialogs by their OK button. The tests
 * steer the server by queuing replies, changing its data or wrapping its dispatcher. They then
 * check list contents, started intents and dialog counts.
 */
package com.jalrezo.jdaaslive

import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonArray
import com.jalrezo.jdaaslive.ui.feeds.FeedsFragment
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.MainActivity
import com.jalrezo.jdaaslive.view.VideoAdapter
import com.jalrezo.jdaaslive.view.WebViewActivity
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedTest : AppTest() {
    private val store = "https://play.google.com/store/apps/details?id=com.jalrezo.jdaaslive"
    /**
     * IDs of the expected feed items: 1..3 gives EN01, EN02, EN03.
     */
    private fun en(r: IntRange) = r.map { "EN%02d".format(it) }

    /**
     * The feed is the nav host's primary navigation fragment, not a direct child of the activity.
     */
    private fun feed(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as FeedsFragment

    private fun loaded(a: MainActivity, n: Int): List<String> {
        idleUntil { feed(a).recyclerView.adapter?.itemCount == n }
        return (feed(a).recyclerView.adapter as VideoAdapter).data.map { it.VideoID }
    }

    /**
     * Only dialogs that are showing and have an OK button are counted.
     */
    private fun updateDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.btn_ok) != null }

    /**
     * Clears the array in place, so the server keeps serving the same, now empty, list object.
     */
    private fun empty(a: JsonArray) { while (a.size() > 0) a.remove(0) }

    private fun openStore(d: Dialog, a: MainActivity) {
        d.findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(a).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(store, it.dataString) }
    }

    private fun game(a: MainActivity) {
        a.findViewById<View>(R.id.nav_game).performClick()
        idleUntil { a.findViewById<ListView>(R.id.recyclerView)?.adapter != null }
    }

    private fun fling(a: MainActivity) {
        val t = SystemClock.uptimeMillis()
        // A touch moving up from y 400 to 200 over 20 ms, which scrolls the list and brings in the
        // next page.
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 200f)
            .forEachIndexed { i, (action, y) -> feed(a).recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, 2f, y, 0)) }
    }

    @Test
    fun feedLoadsFirstPageFlingAppendsNextAndRefreshReloads() {
        val a = startMain()
        // The first page holds 10 items; a fling adds the remaining 4, EN11 to EN14.
        assertEquals(en(1..10), loaded(a, 10))
        fling(a)
        assertEquals(en(1..14), loaded(a, 14))
        fling(a)
        requests(4)
        shadowOf(a).clickMenuItem(R.id.refresh)
        // Refresh starts again from page one, and paging works again after it.
        assertEquals(en(1..10), loaded(a, 10))
        fling(a)
        assertEquals(en(1..14), loaded(a, 14))
    }

    @Test
    fun failedFeedRequestsLeaveTheListAsItIsAndPagingGoesOn() {
        answer("GetAppVersion", status(500))
        answer("GetVideoList", cutOff())
        val a = startMain()
        // With the first page cut off the list stays empty, yet the next fling still loads the
        // second page on its own.
        assertEquals(emptyList<String>(), loaded(a, 0))
        fling(a)
        assertEquals(en(11..14), loaded(a, 4))
        // The two 500s go to the next fling and to the refresh, which leaves the list empty.
        answer("GetVideoList", status(500), status(500))
        fling(a)
        requests(4)
        shadowOf(a).clickMenuItem(R.id.refresh)
        assertEquals(emptyList<String>(), loaded(a, 0))
    }

    @Test
    fun itemImageOpensPreviewShareSendsTitleAndMoreOpensWebView() {
        prefs().edit().putString(Constants.referrerURL, "https://www.app.example/referrer?code=JD0001").commit()
        val a = startMain()
        loaded(a, 10)
        val row = feed(a).recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Monsoon reaches Kerala", row.findViewById<TextView>(R.id.tv_Title).text.toString())
        row.findViewById<View>(R.id.iv_Image).performClick()
        assertEquals("Monsoon reaches Kerala", latestDialog().findViewById<TextView>(R.id.tv_preview).text.toString())
        row.findViewById<View>(R.id.im_Share).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            // The shared text is the title, a fixed line and the saved referral URL.
            assertEquals("Monsoon reaches Kerala\n\nLatest Updates on Feedcast Mobile App.\nDownload the app now. - " +
                "https://www.app.example/referrer?code=JD0001", it.getStringExtra(Intent.EXTRA_TEXT))
        }
        row.findViewById<View>(R.id.tv_MoreLink).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            assertEquals("https://www.app.example/news/EN01", it.getStringExtra("webURL"))
        }
    }

    @Test
    fun newerVersionShowsUpdateDialogOnFeedAndGame() {
        // A newer server version with no items or contests, so only the version check can raise
        // the dialog.
        stub.latestVersion = "2.0"
        empty(stub.videos)
        empty(stub.contests)
        val a = startMain()
        idleUntil { updateDialogs().size == 1 }
        openStore(updateDialogs()[0], a)
        game(a)
        idleUntil { updateDialogs().size == 2 }
        // After settling there are still exactly two dialogs, one from the feed and one from the
        // game screen.
        settle()
        assertEquals(2, updateDialogs().size)
        openStore(updateDialogs()[1], a)
    }

    @Test
    fun itemsAndContestsOfAnotherVersionShowUpdateDialogAndEqualVersionsNone() {
        val a = startMain()
        loaded(a, 10)
        game(a)
        idleUntil { stub.server.requestCount >= 4 }
        settle()
        assertEquals(0, updateDialogs().size)

        val d = stub.server.dispatcher
        // Wraps the old dispatcher so only the version check is dropped; any dialog after refresh
        // then comes from the items rather than from the version check.
        stub.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if ("GetAppVersion" in request.path!!)
                MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else d.dispatch(request)
        }
        stub.latestVersion = "2.0"
        shadowOf(a).clickMenuItem(R.id.refresh)
        idleUntil { updateDialogs().isNotEmpty() }
        val n = updateDialogs().size
        // Going to the feed again must add one more dialog.
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_feeds, 0)
        idleUntil { updateDialogs().size > n }
        openStore(updateDialogs().last(), a)
    }

    @Test
    fun versionCheckErrorsAndRepliesAfterTheScreenClosedShowNoDialog() {
        answer("GetAppVersion", status(500), status(500))
        game(startMain())
        requests(4)

        // Holds the version check replies on the server's side until the second activity is
        // destroyed, so they arrive after its screen closed.
        val gate = CountDownLatch(1)
        val d = stub.server.dispatcher
        stub.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if ("GetAppVersion" in request.path!!) gate.await()
                return d.dispatch(request)
            }
        }
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        game(c.get())
        stub.latestVersion = "2.0"
        c.pause().stop().destroy()
        gate.countDown()
        requests(8)
        // Neither the 500 replies nor the late replies may show a dialog.
        assertEquals(0, updateDialogs().size)
    }
}
