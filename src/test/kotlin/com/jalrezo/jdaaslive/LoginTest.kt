/*
 * Tests logging in from the bottom navigation, from the game screen and from a contest's Join
 * button, and logging out from the toolbar menu. Every login passes through two helpers. open
 * checks the started intent and request code, then builds LoginActivity from that intent. verify
 * enters the number and stub's OTP for it, waits for the activity to finish, and replays its
 * result into MainActivity. Afterwards the tests check the preferences, the four account menu
 * items and the bottom login item.
 */
package com.jalrezo.jdaaslive

import android.view.Menu
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.ContestActivity
import com.jalrezo.jdaaslive.view.LoginActivity
import com.jalrezo.jdaaslive.view.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    private val account = listOf(R.id.profile, R.id.wallet, R.id.transaction, R.id.logout)
    private fun menu(main: MainActivity): Menu = main.findViewById<Toolbar>(R.id.toolbar).menu
    /**
     * distinct().single() throws unless all four account items agree, so a half-updated menu fails
     * the test instead of counting as shown or hidden.
     */
    private fun shown(main: MainActivity) = account.map { menu(main).findItem(it)?.isVisible == true }.distinct().single()
    private fun bottom(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
    private fun loginItem(main: MainActivity) = bottom(main).menu.findItem(R.id.nav_loginregister).isVisible

    private fun open(req: IntentForResult, code: Int): LoginActivity {
        assertEquals(LoginActivity::class.java.name, req.intent.component?.className)
        // Only the low 16 bits are compared, because a request started from a fragment may carry
        // extra bits above them.
        assertEquals(code, req.requestCode and 0xffff)
        return Robolectric.buildActivity(LoginActivity::class.java, req.intent).setup().get()
    }

    private fun verify(main: MainActivity, req: IntentForResult, login: LoginActivity, mobile: String) {
        // If the OTP section is already open, for example after a wrong OTP, the number is not
        // sent again.
        if (login.ll_OTP.visibility != View.VISIBLE) {
            login.et_Mobile.setText(mobile)
            login.btnLogin.performClick()
            idleUntil { login.ll_OTP.visibility == View.VISIBLE }
        }
        login.et_OTP.setText(stub.otps[mobile])
        login.btnVerifyOTP.performClick()
        idleUntil { login.isFinishing }
        // The finished login's result code and intent are handed to main by hand; idleUntil { true
        // } then runs the work that the result posts.
        shadowOf(main).receiveResult(req.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idleUntil { true }
    }

    @Test
    fun loginFromBottomNavigationShowsAccountItems() {
        val main = startMain()
        idleUntil { true }
        assertFalse(shown(main))
        bottom(main).selectedItemId = R.id.nav_loginregister
        val req = shadowOf(main).nextStartedActivityForResult
        // Request code 1 is for a plain login; a login started from a contest uses 2.
        val login = open(req, 1)
        verify(main, req, login, "9876543210")
        assertEquals(1, shadowOf(login).resultCode)
        assertEquals("1", prefs().getString(Constants.userLoginID, null))
        // A successful login stores both the login ID and the referral URL, moves main to the
        // feeds screen, shows the account items and hides the bottom login item.
        assertEquals("https://www.app.example/referrer?code=JD0001", prefs().getString(Constants.referrerURL, null))
        assertEquals(R.id.nav_feeds, main.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertTrue(shown(main))
        assertFalse(loginItem(main))
    }

    @Test
    fun gameScreenLoginRejectsUnknownNumberAndWrongOtp() {
        val main = startMain()
        val game = openGame(main)
        game.tv_Login.performClick()
        val req = shadowOf(main).nextStartedActivityForResult
        val login = open(req, 1)
        // An unknown number shows wrong_mobile_number and never opens the OTP section.
        login.et_Mobile.setText("9000000009")
        login.btnLogin.performClick()
        idleUntil { login.tv_Error.visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.wrong_mobile_number), login.tv_Error.text.toString())
        assertEquals(View.GONE, login.ll_OTP.visibility)

        login.et_Mobile.setText("9876500002")
        login.btnLogin.performClick()
        idleUntil { login.ll_OTP.visibility == View.VISIBLE }
        // A wrong OTP shows tv_OTPWrong, keeps the activity open and stores no login ID.
        login.et_OTP.setText("000000")
        login.btnVerifyOTP.performClick()
        idleUntil { login.tv_OTPWrong.visibility == View.VISIBLE }
        assertFalse(login.isFinishing)
        assertNull(prefs().getString(Constants.userLoginID, null))

        // The retry reuses the same activity with its OTP section already open, so verify only
        // enters the right OTP.
        verify(main, req, login, "9876500002")
        assertEquals("2", prefs().getString(Constants.userLoginID, null))
        assertTrue(shown(main))
        assertFalse(loginItem(main))
        assertEquals(View.GONE, game.tv_Login.visibility)
        assertEquals(View.GONE, game.tv_Register.visibility)
    }

    @Test
    fun joiningFreeContestLoggedOutLogsInThenOpensContest() {
        val main = startMain()
        val game = openGame(main)
        val list = game.recyclerView
        // The row for contest 101 is built through the adapter's getView.
        val row = list.adapter.getView(game.contestList.indexOfFirst { it.contestID == 101L }, null, list)
        row.findViewById<Button>(R.id.btnJoin).performClick()
        val req = shadowOf(main).nextStartedActivityForResult
        // Pressing Join while logged out starts a login that carries the contest ID.
        assertEquals("101", req.intent.getStringExtra("CONTESTID"))
        val login = open(req, 2)
        verify(main, req, login, "9876543210")
        // Result code 2 makes main go straight on to ContestActivity for the same contest.
        assertEquals(2, shadowOf(login).resultCode)
        val contest = shadowOf(main).nextStartedActivityForResult
        assertEquals(ContestActivity::class.java.name, contest.intent.component?.className)
        assertEquals("101", contest.intent.getStringExtra("CONTESTID"))
        assertTrue(shown(main))
    }

    @Test
    fun logoutFromFeedAndGameMenus() {
        login()
        // A referral URL is stored first so that logout can be seen clearing it too.
        prefs().edit().putString(Constants.referrerURL, "https://www.app.example/referrer?code=JD0001").commit()
        val main = startMain()
        idleUntil { true }
        assertTrue(shown(main))
        // Logout clears the login ID and the referral URL, hides the account items and shows the
        // bottom login item again.
        menu(main).performIdentifierAction(R.id.logout, 0)
        assertNull(prefs().getString(Constants.userLoginID, null))
        assertNull(prefs().getString(Constants.referrerURL, null))
        assertFalse(shown(main))
        assertTrue(loginItem(main))

        // The second round logs out while the game screen is open, which must bring back its login
        // and register links.
        login()
        val game = openGame(main)
        assertTrue(shown(main))
        assertEquals(View.GONE, game.tv_Login.visibility)
        menu(main).performIdentifierAction(R.id.logout, 0)
        assertNull(prefs().getString(Constants.userLoginID, null))
        assertFalse(shown(main))
        assertTrue(loginItem(main))
        assertEquals(View.VISIBLE, game.tv_Login.visibility)
        assertEquals(View.VISIBLE, game.tv_Register.visibility)
    }
}
