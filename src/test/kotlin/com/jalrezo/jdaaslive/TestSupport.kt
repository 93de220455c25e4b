package com.jalrezo.jdaaslive

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrezo.jdaaslive.stubs.StubServer
import com.jalrezo.jdaaslive.ui.game.GameFragment
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts a fresh server stand-in and clears the stored settings before each test. */
abstract class AppTest {
    lateinit var stub: StubServer

    @Before
    fun startStub() {
        stub = StubServer()
        stub.start()
        Constants.version = ""
        prefs().edit().clear().commit()
    }

    @After
    fun stopStub() {
        stub.shutdown()
    }

    fun prefs() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)

    fun login(id: String = "1") {
        prefs().edit().putString(Constants.userLoginID, id).commit()
    }

    /** Answers the next requests whose path holds the name with the replies in turn; the rest go to the stand-in. */
    fun answer(name: String, vararg replies: MockResponse) {
        val d = stub.server.dispatcher
        val left = replies.toMutableList()
        stub.server.dispatcher = object : Dispatcher() {
            @Synchronized
            override fun dispatch(request: RecordedRequest) =
                if (name in request.path!! && left.isNotEmpty()) left.removeAt(0) else d.dispatch(request)
        }
    }

    fun status(code: Int) = MockResponse().setResponseCode(code)

    /** A reply whose gzip body is cut short: reading it fails with an exception that has no message. */
    fun cutOff() = MockResponse().setHeader("Content-Encoding", "gzip").setBody("x")

    /** Runs the main looper until the condition holds, as replies from the stand-in arrive. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for a while, so that replies already on their way are handled. */
    fun settle() = repeat(30) { idleUntil { true }; Thread.sleep(10) }

    /** Waits until the stand-in has taken n requests and their replies have been handled. */
    fun requests(n: Int) { idleUntil { stub.server.requestCount == n }; settle() }

    /** MainActivity with English chosen, so it opens on the feed. */
    fun startMain(): MainActivity {
        prefs().edit().putString(Constants.PORTALID, "1").commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Taps Game in the bottom navigation and waits until the game screen's contest list has loaded. */
    fun openGame(main: MainActivity): GameFragment {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view).selectedItemId = R.id.nav_game
        var game: GameFragment? = null
        idleUntil {
            game = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                .childFragmentManager.primaryNavigationFragment as? GameFragment
            game?.contestList?.isNotEmpty() == true
        }
        return game!!
    }

    /** The dialog shown last. */
    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The message of the confirm dialog shown last. */
    fun dialogMessage() = latestDialog().findViewById<TextView>(R.id.dialog_message).text.toString()

    /** Clicks OK on the dialog shown last. */
    fun clickDialogOk() = latestDialog().findViewById<View>(R.id.btn_ok).performClick()

    /** The text of this view's TextView with the id. */
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}

/** A test of the game screen: [openGame] keeps MainActivity and its GameFragment. */
abstract class GameScreenTest : AppTest() {
    lateinit var main: MainActivity
    lateinit var game: GameFragment

    /** Logs in as the user when one is given, starts MainActivity and opens the game screen. */
    fun openGame(user: String?) {
        user?.let { login(it) }
        main = startMain()
        game = openGame(main)
    }

    /** The contest list's row at the position, as its adapter makes it. */
    fun row(i: Int) = game.view!!.findViewById<ListView>(R.id.recyclerView).let { it.adapter.getView(i, null, it) }
}
