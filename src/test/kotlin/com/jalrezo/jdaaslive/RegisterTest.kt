/*
 * Tests the Register activity: opening it from the game screen, reading the terms preview, the
 * order of its input checks, server rejections and failures, and the result codes. verify waits
 * for the OTP section, enters stub's OTP for the typed number and waits for the activity to
 * finish. Results go back to MainActivity by hand, as in the login tests.
 */
package com.jalrezo.jdaaslive

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.Register
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterTest : AppTest() {
    private fun verify(reg: Register) {
        idleUntil { reg.ll_OTP.visibility == View.VISIBLE }
        // Once the OTP section opens, the top form is hidden.
        assertEquals(View.GONE, reg.relay_top.visibility)
        reg.et_OTP.setText(stub.otps[reg.et_Mobile.text.toString()])
        reg.btnVerifyOTP.performClick()
        idleUntil { reg.isFinishing }
    }

    @Test
    fun registerFromGameScreenWithTerms() {
        val main = startMain()
        val game = openGame(main)
        game.tv_Register.performClick()
        val req = shadowOf(main).nextStartedActivityForResult
        assertEquals(Register::class.java.name, req.intent.component?.className)
        val reg = Robolectric.buildActivity(Register::class.java, req.intent).setup().get()

        val terms = reg.findViewById<TextView>(R.id.tv_Terms)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single().onClick(terms)
        idleUntil { latestDialog().findViewById<TextView>(R.id.tv_preview)?.text?.contains("Play fair") == true }
        latestDialog().findViewById<Button>(R.id.btn_preview).performClick()

        reg.ch_Terms.isChecked = true
        reg.et_Mobile.setText("9123456789")
        reg.et_Name.setText("Kiran")
        reg.btnRegister.performClick()
        verify(reg)
        assertEquals(1, shadowOf(reg).resultCode)
        // The new user gets ID "4" and a referral URL ending in JD0004. Result 1 hides the game
        // screen's register link and shows logout.
        assertEquals("4", prefs().getString(Constants.userLoginID, null))
        assertEquals("https://www.app.example/referrer?code=JD0004", prefs().getString(Constants.referrerURL, null))
        shadowOf(main).receiveResult(req.intent, 1, shadowOf(reg).resultIntent)
        idleUntil { true }
        assertEquals(View.GONE, game.tv_Register.visibility)
        assertTrue(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.logout).isVisible)
    }

    @Test
    fun checksStopAtFirstFailureAndContestGivesResultTwo() {
        // With a CONTESTID extra, success returns result code 2 instead of 1.
        val intent = Intent(RuntimeEnvironment.getApplication(), Register::class.java).putExtra("CONTESTID", "101")
        val reg = Robolectric.buildActivity(Register::class.java, intent).setup().get()
        // Each click reports only the first failing check: terms, then mobile, then name. No
        // request reaches the server.
        reg.et_Mobile.setText("98765")
        reg.btnRegister.performClick()
        assertEquals(reg.getString(R.string.term_condition_check), dialogMessage())
        reg.ch_Terms.isChecked = true
        reg.btnRegister.performClick()
        assertEquals(reg.getString(R.string.wrong_mobile_number), dialogMessage())
        reg.et_Mobile.setText("9876543210")
        reg.btnRegister.performClick()
        assertEquals(reg.getString(R.string.enter_name), dialogMessage())
        assertEquals(0, stub.server.requestCount)

        reg.et_Name.setText("Asha")
        // The number "9876543210" is rejected by the server with user_already_exist, and the OTP
        // section stays closed.
        reg.btnRegister.performClick()
        idleUntil { reg.tv_Error.text.isNotEmpty() }
        assertEquals(reg.getString(R.string.user_already_exist), reg.tv_Error.text.toString())
        assertEquals(View.GONE, reg.ll_OTP.visibility)

        reg.et_Mobile.setText("9123400005")
        reg.btnRegister.performClick()
        verify(reg)
        assertEquals(2, shadowOf(reg).resultCode)
        assertEquals("4", prefs().getString(Constants.userLoginID, null))
    }

    @Test
    fun serverErrorsAndFailuresKeepTheFormOpen() {
        // Each endpoint first answers 500, then a cut-off reply. The first register click shows
        // wrong_mobile_number for the 500. The second hits the cut-off, and the third opens the
        // OTP section.
        answer("SaveRegister", status(500), cutOff())
        answer("VerifyOTP", status(500), cutOff())
        val reg = Robolectric.buildActivity(Register::class.java).setup().get()
        reg.ch_Terms.isChecked = true
        reg.et_Mobile.setText("9123456789")
        reg.et_Name.setText("Kiran")
        reg.btnRegister.performClick()
        idleUntil { reg.tv_Error.text.isNotEmpty() }
        assertEquals(reg.getString(R.string.wrong_mobile_number), reg.tv_Error.text.toString())
        reg.btnRegister.performClick()
        reg.btnRegister.performClick()
        idleUntil { reg.ll_OTP.visibility == View.VISIBLE }
        // Two verify clicks meet the 500 and the cut-off: five requests in all. The form stays
        // open and no wrong-OTP label appears.
        repeat(2) { reg.btnVerifyOTP.performClick() }
        requests(5)
        assertFalse(reg.isFinishing)
        assertEquals(View.GONE, reg.tv_OTPWrong.visibility)
    }
}
