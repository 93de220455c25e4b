/*
 * Tests ProfileActivity loading, validating and saving a logged-in user's bank details. It opens
 * the screen from the toolbar menu, steps through each required field, lets the load and the save
 * both fail, and maps each bank status to a message and the Save button's visibility.
 * stub.server.requestCount shows how many calls reached the server. stub.user reads back what a
 * save stored.
 */
package com.jalrezo.jdaaslive

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.jalrezo.jdaaslive.view.ProfileActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    /**
     * The activity counts as loaded once the mobile field is filled.
     */
    private fun profile(): ProfileActivity {
        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        idleUntil { p.et_Mobile.text.isNotEmpty() }
        return p
    }

    @Test
    fun profileFromMenuSavesBankDetails() {
        login()
        val main = startMain()
        idleUntil { true }
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.profile, 0)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, started.component?.className)
        val p = Robolectric.buildActivity(ProfileActivity::class.java, started).setup().get()
        // User 1's stored name, mobile and email fill the form; Save is shown while the bank
        // details are unsent.
        idleUntil { p.et_Name.text.toString() == "Asha" }
        assertEquals("9876543210", p.et_Mobile.text.toString())
        assertEquals("asha@example.com", p.et_Email.text.toString())
        assertEquals(View.VISIBLE, p.btnSave.visibility)

        p.et_PANNo.setText("ABCDE1234F")
        p.et_AccountNo.setText("001122334455")
        p.et_IFSCCode.setText("SBIN0000001")
        p.et_BankName.setText("State Bank")
        p.btnSave.performClick()
        val saved = "Profile saved. Bank Account details are under verification process."
        idleUntil { p.tv_msg.text.toString() == saved }
        // After a successful save, Save is hidden and the same message appears both in tv_msg and
        // in a dialog. The account number reaches the user record.
        assertEquals(View.GONE, p.btnSave.visibility)
        assertEquals(saved, dialogMessage())
        assertEquals("001122334455", stub.user(1)!!["AccountNo"].asString)
    }

    @Test
    fun failedLoadAndSaveCloseTheProgressAndKeepTheForm() {
        login()
        // Both calls are cut off. The progress dialog must close after each failure, and Save
        // stays visible. Exactly two requests are made: the load and the save.
        answer("GetProfile", cutOff())
        answer("UpdateProfile", cutOff())
        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        idleUntil { !p.progerssProgressDialog.isShowing }
        listOf(p.et_Name, p.et_PANNo, p.et_AccountNo, p.et_IFSCCode, p.et_BankName).forEach { it.setText("X1") }
        p.btnSave.performClick()
        idleUntil { !p.progerssProgressDialog.isShowing }
        assertEquals(View.VISIBLE, p.btnSave.visibility)
        assertEquals(2, stub.server.requestCount)
    }

    @Test
    fun saveChecksFieldsInOrder() {
        login()
        val p = profile()
        // With the name cleared, each click on Save reports the first empty field in order.
        // Filling that field moves the check on to the next one. Only the load request ever
        // reaches the server.
        p.et_Name.setText("")
        for ((field, msg) in listOf(p.et_Name to "Please enter name.", p.et_PANNo to "Please enter PAN No.",
                p.et_AccountNo to "Please enter Bank Account No.", p.et_IFSCCode to "Please enter IFSC Code.",
                p.et_BankName to "Please enter Bank Name.")) {
            p.btnSave.performClick()
            assertEquals(msg, dialogMessage())
            field.setText("X1")
        }
        assertEquals(1, stub.server.requestCount)
        assertEquals(View.VISIBLE, p.btnSave.visibility)
    }

    @Test
    fun messageAndSaveFollowBankStatus() {
        login()
        // Each status is set on user 1 before a new activity loads it. Statuses 1 and 2 hide Save;
        // status 3 asks for new details and shows it.
        for ((status, msg, save) in listOf(
                Triple(1, "Bank Account details are under verification process.", View.GONE),
                Triple(2, "Account Verified.", View.GONE),
                Triple(3, "Please re-submit your valid account details. Make sure all details are valid.", View.VISIBLE))) {
            stub.user(1)!!.addProperty("BankAccountStatusID", status)
            val p = profile()
            assertEquals(msg, p.tv_msg.text.toString())
            assertEquals(save, p.btnSave.visibility)
        }
    }
}
