/*
 * Robolectric tests of the wallet, withdrawal and transaction screens against AppTest's in-memory
 * server. Each test logs a user in and builds the activity. It then idles the main looper until
 * the server's reply shows, and checks texts, dialogs and the transactions the server recorded.
 */
package com.jalrezo.jdaaslive

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jalrezo.jdaaslive.view.DepositActivity
import com.jalrezo.jdaaslive.view.TransactionActivity
import com.jalrezo.jdaaslive.view.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletTest : AppTest() {
    private val invalid = "Please enter a valid amount. Please check your wallet balance. Withdraw amount must be less than or equal to prize money and it should be a multiplier of ₹ 100."

    /**
     * Logs user 1 in and taps the menu item. It checks the started intent's target and returns the
     * intent, so the test can build the activity from it.
     */
    private fun fromMenu(item: Int, cls: Class<*>): Intent {
        login("1")
        val main = startMain()
        shadowOf(main).clickMenuItem(item)
        return shadowOf(main).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }
    }

    private fun wallet(id: String, intent: Intent? = null): WalletActivity {
        login(id)
        val w = Robolectric.buildActivity(WalletActivity::class.java, intent).setup().get()
        // Waits until the wallet code from the server's reply is shown.
        idleUntil { w.tv_WalletID.text.isNotEmpty() }
        return w
    }

    private fun withdraw(w: WalletActivity, amount: String): Dialog {
        w.btnWithdraw.performClick()
        val d = latestDialog()
        d.findViewById<EditText>(R.id.et_Amount).setText(amount)
        d.findViewById<Button>(R.id.btn_Submit).performClick()
        return d
    }

    @Test
    fun walletShowsAmountsAndReloadsAfterAddCash() {
        val w = wallet("1", fromMenu(R.id.wallet, WalletActivity::class.java))
        // The total is the server's sum of deposit, prize and share earning: 150 + 75 + 20 = 245.
        assertEquals(listOf("₹ 245.0", "₹ 75.0", "₹ 150.0", "₹ 20.0", "₹ 0.0", "W1001"),
            listOf(w.tv_TotalBalance, w.tv_PrizeMoney, w.tv_DepositMoney, w.tv_ShareEarnMoney, w.tv_Withdraw, w.tv_WalletID)
                .map { it.text.toString() })
        w.btnAddCash.performClick()
        val started = shadowOf(w).nextStartedActivityForResult
        assertEquals(DepositActivity::class.java.name, started.intent.component?.className)
        assertEquals(1, started.requestCode)
        // Raises the stored deposit without the screen knowing. The total reads 250 + 75 + 20 =
        // 345 only if the returned result makes the activity fetch the wallet again.
        stub.user(1)!!.addProperty("DepositMoney", 250)
        shadowOf(w).receiveResult(started.intent, 1, Intent())
        idleUntil { w.tv_TotalBalance.text == "₹ 345.0" }
    }

    @Test
    fun withdrawalIsSentOnceAndWalletShowsItPending() {
        val w = wallet("2")
        val d = withdraw(w, "100")
        // The server moves 100 from prize money to the withdrawn sum, so 150 of prize money drops
        // to 50.
        idleUntil { w.tv_Withdraw.text == "₹ 100.0" }
        assertEquals("Your withdrawal request of ₹100.0 is submitted.", dialogMessage())
        assertFalse(d.isShowing)
        assertEquals("₹ 50.0", w.tv_PrizeMoney.text.toString())
        // A second request must show the pending message rather than the server's refusal of 100
        // against the 50 left.
        withdraw(w, "100")
        assertEquals("You have one pending withdrawal request. You can apply for withdrawal after the pending withdrawal request is credited.", dialogMessage())
    }

    @Test
    fun withdrawalRefusesBadAmountsAndNoPrize() {
        val w = wallet("2")
        // Prize money is 150. Empty, 50 and 150 are not multiples of 100, and 200 is above 150, so
        // each must keep the dialog open.
        for (amount in listOf("", "50", "150", "200")) {
            assertTrue(withdraw(w, amount).isShowing)
            assertEquals(amount, invalid, dialogMessage())
        }
        withdraw(wallet("3"), "100")
        assertEquals("There is no Prize Money to withdraw.", dialogMessage())
        // No Withdraw transaction means no refused request moved money on the server.
        assertEquals(0, stub.transactions.count { it.asJsonObject["TransactionType"].asString == "Withdraw" })
    }

    @Test
    fun transactionsListNewestFirst() {
        val t = Robolectric.buildActivity(TransactionActivity::class.java, fromMenu(R.id.transaction, TransactionActivity::class.java)).setup().get()
        // The server lists a user's transactions in reverse of their stored order, which here puts
        // the newest first.
        idleUntil { t.recyclerView.adapter?.count == 3 }
        val rows = (0..2).map { i ->
            val v = t.recyclerView.adapter.getView(i, null, t.recyclerView)
            listOf(R.id.tv_TransactionType, R.id.tv_Amount, R.id.tv_Remarks, R.id.tv_CreatedOn)
                .joinToString("|") { v.findViewById<TextView>(it).text }
        }
        assertEquals(listOf("Prize|₹ 75.0|Weekend Mega Quiz rank 2|2025-05-31 23:05",
            "Share Earning|₹ 20.0|Referral of Ravi|2025-05-30 18:40",
            "Deposit|₹ 150.0|Payment ref R0901|2025-05-30 10:15"), rows)
    }
}
