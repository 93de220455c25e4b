/*
 * Robolectric tests of the deposit screen and the payment chain it opens. joinFromGame reaches
 * DepositActivity the way a user would, through Join on the game screen. pay plays out Add,
 * PaymentActivity, the gateway's redirect and PaymentSuccessActivity, passing each finished
 * screen's result back to the one that started it. The tests then read dialog texts and the
 * deposit money the server holds for the user.
 */
package com.jalrezo.jdaaslive

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.DepositActivity
import com.jalrezo.jdaaslive.view.PaymentActivity
import com.jalrezo.jdaaslive.view.PaymentSuccessActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DepositTest : AppTest() {
    private fun joinFromGame(id: String, contestID: Long): Intent {
        login(id)
        val main = startMain()
        val g = openGame(main)
        // Finds the row by contest ID rather than by position, then returns the intent that Join
        // started for result.
        g.recyclerView.adapter.getView(g.contestList.indexOfFirst { it.contestID == contestID }, null, g.recyclerView)
            .findViewById<Button>(R.id.btnJoin).performClick()
        return shadowOf(main).nextStartedActivityForResult.intent
    }

    private fun deposit(intent: Intent?): DepositActivity {
        val d = Robolectric.buildActivity(DepositActivity::class.java, intent).setup().get()
        // Waits for the payment address to arrive; Add needs it, so tests that expect none build
        // the activity directly.
        idleUntil { d.PGURL != "" }
        return d
    }

    /**
     * Null when no dialog is showing or the dialog has no dialog_message view.
     */
    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialog_message)?.text?.toString()

    /** Add, the browser's part (the form to the gateway, its redirect to the page's client), then Close back to the deposit. */
    private fun pay(d: DepositActivity): PaymentSuccessActivity {
        d.btnAdd.performClick()
        val toPay = shadowOf(d).nextStartedActivityForResult
        val e = toPay.intent
        assertEquals(1, toPay.requestCode)
        assertEquals(stub.server.url("/pg/pay").toString(), e.getStringExtra("WEBURL"))
        val p = Robolectric.buildActivity(PaymentActivity::class.java, e).setup().get()
        // Robolectric's WebView loads no pages, so the form post the page would make is sent here
        // with the intent's own extras. The redirect is read from the Location header instead of
        // being followed.
        val form = FormBody.Builder().add("userLoginID", e.getStringExtra(Constants.userLoginID)!!)
            .add("contestID", e.getStringExtra("CONTESTID")!!).add("amount", e.getStringExtra("joiningFee")!!).build()
        val location = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(e.getStringExtra("WEBURL")!!).post(form).build()).execute().use { it.header("Location") }
        val web = p.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Handing that Location to the page client is what starts PaymentSuccessActivity.
        shadowOf(web).webViewClient.onPageFinished(web, location)
        val toResult = shadowOf(p).nextStartedActivityForResult
        val s = Robolectric.buildActivity(PaymentSuccessActivity::class.java, toResult.intent).setup().get()
        s.btnClose.performClick()
        assertTrue(s.isFinishing)
        // Results are passed back innermost first: the success screen's to the payment screen,
        // then the payment screen's to the deposit screen.
        shadowOf(p).receiveResult(toResult.intent, shadowOf(s).resultCode, shadowOf(s).resultIntent)
        assertTrue(p.isFinishing)
        shadowOf(d).receiveResult(e, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        return s
    }

    @Test
    fun joiningWithEnoughBalanceBooksFromTheWallet() {
        val d = deposit(joinFromGame("1", 103))
        // User 1 has enough for contest 103, so a confirm dialog shows and the add-cash section
        // stays hidden.
        assertEquals("You have wallet balance ₹ 225.0. Are you sure? You want to use prize money/deposit to book slot and join contest.", message())
        assertEquals(View.GONE, d.ll_Deposit.visibility)
        clickDialogOk()
        idleUntil { message() == "Your slot is booked for Premier Paid Quiz." }
        assertEquals(100.0, stub.user(1)!!["DepositMoney"].asDouble, 0.0)
        clickDialogOk()
        assertTrue(d.isFinishing)
        assertEquals(1, shadowOf(d).resultCode)
    }

    @Test
    fun joiningShortOfTheFeePaysTheDifferenceThenBooks() {
        val d = deposit(joinFromGame("3", 103))
        // User 3 has 10.0 deposited and the fee is 50.0, so the amount is fixed at the 40.0
        // difference. After paying 40.0 and booking, 10 + 40 − 50 leaves 0.0.
        assertEquals("40.0", d.et_DepositMoney.text.toString())
        assertFalse(d.et_DepositMoney.isEnabled)
        // Makes the gateway report the payment as done.
        stub.pays = true
        val s = pay(d)
        assertEquals("Payment Done Successfully.", s.tv_Success.text.toString())
        assertEquals("R1007", s.tv_ReferenceNo.text.toString())
        idleUntil { message() == "Your slot is booked for Premier Paid Quiz." }
        assertEquals(0.0, stub.user(3)!!["DepositMoney"].asDouble, 0.0)
    }

    @Test
    fun addCashRefusesNoAmountThenFinishesAfterUnpaidPayment() {
        login("3")
        val d = deposit(null)
        // Both zero and an empty field are refused without starting the payment.
        for (amount in listOf("0", "")) {
            d.et_DepositMoney.text = amount
            d.btnAdd.performClick()
            assertEquals("Please Enter Some Deposit Amount", message())
            assertNull(shadowOf(d).nextStartedActivity)
        }
        d.et_DepositMoney.text = "100"
        val s = pay(d)
        assertEquals("Payment Failed.", s.tv_Success.text.toString())
        assertEquals(View.GONE, s.ll_Reference.visibility)
        assertTrue(d.isFinishing)
        assertEquals(1, shadowOf(d).resultCode)
        // Without a successful payment the deposit money stays at 10.0, yet the screen still
        // finishes with result 1.
        assertEquals(10.0, stub.user(3)!!["DepositMoney"].asDouble, 0.0)
    }

    @Test
    fun joiningWithEmptyWalletAsksForTheFee() {
        // Emptying the wallet makes the whole 50.0 fee the amount to add.
        stub.user(3)!!.addProperty("DepositMoney", 0)
        login("3")
        val d = deposit(Intent().putExtra("CONTESTID", "103").putExtra("joiningFee", "50.0"))
        assertEquals("You have low wallet balance. Please add some cash in deposit.", message())
        assertEquals("50.0", d.et_DepositMoney.text.toString())
        assertEquals(View.VISIBLE, d.ll_Deposit.visibility)
    }

    @Test
    fun addWithoutPaymentAddressShowsGatewayAlert() {
        // With the server down no payment address arrives, so the activity is built directly
        // rather than through deposit, which would wait for one.
        stub.shutdown()
        login("3")
        val d = Robolectric.buildActivity(DepositActivity::class.java).setup().get()
        d.et_DepositMoney.text = "100"
        d.btnAdd.performClick()
        assertEquals("We are facing some technical issue with payment gateway. Please try after sometime.", message())
        assertNull(shadowOf(d).nextStartedActivity)
    }

    @Test
    fun paymentPageReadsOnlySuccessPhpAndFailsWithoutAStatus() {
        val url = stub.server.url("/pg/pay").toString()
        val p = Robolectric.buildActivity(PaymentActivity::class.java, Intent().putExtra("WEBURL", url)
            .putExtra(Constants.userLoginID, "3").putExtra("CONTESTID", "0").putExtra("joiningFee", "100")).setup().get()
        val web = p.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // A finished page other than success.php starts nothing.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertNull(shadowOf(p).nextStartedActivity)
        // success.php without a status counts as a failed payment.
        shadowOf(web).webViewClient.onPageFinished(web, stub.server.url("/pg/success.php").toString())
        val s = Robolectric.buildActivity(PaymentSuccessActivity::class.java, shadowOf(p).nextStartedActivity).setup().get()
        assertEquals("Payment Failed.", s.tv_Success.text.toString())
    }
}
