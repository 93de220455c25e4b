package com.jalrezo.jdaaslive

import android.app.Dialog
import android.content.Context
import android.os.Looper
import com.jalrezo.jdaaslive.stubs.StubServer
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.MainActivity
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

    /** MainActivity with English chosen, so it opens on the feed. */
    fun startMain(): MainActivity {
        prefs().edit().putString(Constants.PORTALID, "1").commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The dialog shown last. */
    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
}
