/*
 * Tests MyFirebaseMessagingService. A new token is stored locally and sent with the referrer code
 * and login ID. A send while the server is down must not crash any thread. A data message is
 * turned into a notification that opens MainActivity.
 */
package com.jalrezo.jdaaslive

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.MainActivity
import com.jalrezo.jdaaslive.view.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    /**
     * A getter, so each read creates a new service; the last test keeps one in s so the
     * notification manager comes from that same service.
     */
    private val service get() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Test
    fun newTokenIsStoredAndSentWithReferrerAndLogin() {
        login("3")
        prefs().edit().putString(Constants.referrerID, "JD0001").commit()
        // The token goes into preferences at once, and the registration reaches the server
        // afterwards, so the test waits for it.
        service.onNewToken("token-42")
        assertEquals("token-42", prefs().getString(Constants.fcmToken, null))
        // appRegs is read inside synchronized(stub) for both the wait and the single() check.
        idleUntil { synchronized(stub) { stub.appRegs.isNotEmpty() } }
        val reg = synchronized(stub) { stub.appRegs.single() }
        assertEquals("token-42", reg["AppRegID"].asString)
        assertEquals("JD0001", reg["ReferrerCode"].asString)
        assertEquals("3", reg["UserLoginID"].asString)
        // The token is also written into user 3's record.
        assertEquals("token-42", stub.user(3)!!["AppRegID"].asString)
    }

    @Test
    fun tokenSentWhileTheServerIsDownIsKeptWithoutCrashing() {
        val crashes = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected instead of ending the run. The
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            stub.shutdown()
            service.onNewToken("token-43")
            // The wait ends either on a crash or on a "Game Error" log. The test then requires no
            // crashes and the token still stored.
            idleUntil { synchronized(crashes) { crashes.isNotEmpty() } || ShadowLog.getLogsForTag("Game Error").isNotEmpty() }
            assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
            assertEquals("token-43", prefs().getString(Constants.fcmToken, null))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test
    fun dataMessagePostsNotificationOpeningMain() {
        val s = service
        // The title and body data become the notification's title and text, and tapping it targets
        // MainActivity.
        s.onMessageReceived(RemoteMessage.Builder("x").addData("title", "Quiz at 10").addData("body", "Join the Daily GK Quiz").build())
        val n = shadowOf(s.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Quiz at 10", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Join the Daily GK Quiz", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
    }
}
