/*
 * Robolectric tests of the game screen's contest rows and the screens they open. They cover where
 * Join leads, playing and submitting a quiz, contests that cannot be played, answers that fail to
 * save, the instruction dialog, score, winners and sharing. Each test taps row views and reads the
 * next activity started from main, so it checks intents and extras. Expected texts and numbers
 * come from the server data the tests run against.
 */
package com.jalrezo.jdaaslive

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.*
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonArray
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContestTest : GameScreenTest() {
    /**
     * Taps the view with that id inside the contest row at index i.
     */
    private fun click(i: Int, id: Int) = row(i).findViewById<View>(id).performClick()
    /**
     * Takes the next activity main started for result, or null if there is none.
     */
    private fun started() = shadowOf(main).nextStartedActivityForResult
    /**
     * Reduces an intent to its simple class name, CONTESTID and joiningFee, so one assertEquals
     * checks where Join went and with which extras.
     */
    private fun Intent.named() = listOf(component!!.className.substringAfterLast('.'), getStringExtra("CONTESTID"), getStringExtra("joiningFee"))

    @Test
    fun joinOpensDepositForUnbookedPaidContestsAndTheContestOtherwise() {
        openGame("1")
        click(1, R.id.btnJoin)
        assertEquals(listOf("DepositActivity", "102", "20.0"), started().intent.named())
        click(2, R.id.btnJoin)
        assertEquals(listOf("DepositActivity", "103", "50.0"), started().intent.named())
        click(0, R.id.btnJoin)
        assertEquals(listOf("ContestActivity", "101", null), started().intent.named())
    }

    @Test
    fun joinLoggedOutLogsInFirstThenOpensAFreeContest() {
        openGame(null)
        click(2, R.id.btnJoin)
        started().let {
            assertEquals(listOf("LoginActivity", null, null), it.intent.named())
            // Only the low 16 bits of the request code are compared, ignoring any bits the
            // framework sets above them.
            assertEquals(1, it.requestCode and 0xffff)
        }
        click(0, R.id.btnJoin)
        val cancelled = started()
        shadowOf(main).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, Intent())
        assertNull(started())
        click(0, R.id.btnJoin)
        // Logged out, the free row 0 asks for login with CONTESTID 101 and request code 2, where
        // the paid row 2 asked with no ID and code 1. A RESULT_OK (-1) reply then opens the
        // contest.
        val login = started()
        assertEquals(listOf("LoginActivity", "101", null), login.intent.named())
        assertEquals(2, login.requestCode and 0xffff)
        login("1")
        shadowOf(main).receiveResult(login.intent, -1, Intent())
        assertEquals(listOf("ContestActivity", "101", null), started().intent.named())
    }

    @Test
    fun playKeepsAnswersSubmitsThemAndTheListShowsTheAttempt() {
        openGame("1")
        click(0, R.id.btnJoin)
        val request = started().intent
        val play = Robolectric.buildActivity(ContestActivity::class.java, request).setup().get()
        idleUntil { play.ll_Contest.visibility == VISIBLE }
        // Visibility of option 3, option 4, Previous, Next and Submit, in that order.
        fun shown() = listOf(play.rdOp3, play.rdOp4, play.btnPrevious, play.btnNext, play.btnSubmit).map { it.visibility }
        assertEquals(listOf("Question:1", "The Earth is round.", "Daily GK Quiz", "2025-06-02 10:00", "5"),
            listOf(play.tv_QuestionNo, play.tv_QuestionName, play.tv_ContestTitle, play.tv_TestStartTime, play.tv_Duration).map { it.text.toString() })
        // Question 1 has two options and only Next; question 2 adds option 3 and Previous;
        // question 3 shows all four options and Submit instead of Next.
        assertEquals(listOf(GONE, GONE, GONE, VISIBLE, GONE), shown())
        play.rdOp1.performClick(); play.btnNext.performClick()
        assertEquals(listOf(VISIBLE, GONE, VISIBLE, VISIBLE, GONE), shown())
        play.rdOp2.performClick(); play.btnPrevious.performClick()
        // Moving back and forth restores each question's chosen option.
        assertTrue(play.rdOp1.isChecked)
        play.btnNext.performClick()
        assertTrue(play.rdOp2.isChecked)
        play.btnNext.performClick()
        assertEquals(listOf(VISIBLE, VISIBLE, VISIBLE, GONE, VISIBLE), shown())
        play.rdOp3.performClick(); play.btnSubmit.performClick()
        assertEquals(play.getString(R.string.submit_confirmation), dialogMessage())
        clickDialogOk()
        idleUntil { dialogMessage().startsWith("Thank you") }
        // Each correct answer is worth 10, so 3 of 3 gives 30, and 1 of 3 gives 10 in the
        // failed-save test.
        assertEquals("Thank you! Your score is 30 (3 of 3 correct).", dialogMessage())
        clickDialogOk()
        assertTrue(play.isFinishing)
        assertEquals(1, shadowOf(play).resultCode)
        // Feeding result 1 back to main makes row 0 report the attempt.
        shadowOf(main).receiveResult(request, 1, Intent())
        idleUntil { row(0).text(R.id.textStatusMSG) == "You have attempted." }
    }

    private fun play(id: String) = Robolectric.buildActivity(ContestActivity::class.java, Intent().putExtra("CONTESTID", id)).setup().get()

    @Test
    fun aContestTheUserMayNotPlayOrWithoutQuestionsShowsWhyAndCloses() {
        login("1")
        // The question request is cut off, so this first screen gets nothing, yet it must stay
        // open.
        answer("GetContestQuestion", cutOff())
        val failed = play("101")
        settle()
        assertFalse(failed.isFinishing)
        // Contest 101 then gets an empty question list, so both cases below end with a message and
        // a closed screen.
        stub.contest(101)!!.add("Questions", JsonArray())
        for ((id, msg) in listOf("104" to "This contest is over.", "101" to "The questions could not be loaded.")) {
            val play = play(id)
            // dialogMessage throws until a message dialog is shown, so this waits for one.
            idleUntil { runCatching { dialogMessage() }.isSuccess }
            assertEquals(msg, dialogMessage())
            assertEquals(GONE, play.ll_Contest.visibility)
            clickDialogOk()
            assertTrue(play.isFinishing)
        }
    }

    @Test
    fun answersThatFailToSaveAreKeptToSendAgain() {
        login("1")
        val play = play("101")
        idleUntil { play.ll_Contest.visibility == VISIBLE }
        play.btnNext.performClick(); play.btnNext.performClick()
        play.rdOp3.performClick()
        // Two failing replies are queued for SaveContest, a dropped connection and a 500, so the
        // first two submits fail and the third one saves.
        answer("SaveContest", cutOff(), status(500))
        repeat(2) {
            play.btnSubmit.performClick()
            clickDialogOk()
            idleUntil { latestDialog().findViewById<TextView>(R.id.tv_message) != null }
            assertEquals("Your answers could not be saved. Please submit again.",
                latestDialog().findViewById<TextView>(R.id.tv_message).text.toString())
            clickDialogOk()
            assertFalse(play.isFinishing)
        }
        play.btnSubmit.performClick()
        clickDialogOk()
        idleUntil { dialogMessage().startsWith("Thank you") }
        // Only question 3 was answered, with option 3, giving 1 of 3 correct and 10 points.
        assertEquals("Thank you! Your score is 10 (1 of 3 correct).", dialogMessage())
    }

    @Test
    fun instructionsShowTheContestsPageFullScreenAndClose() {
        openGame("1")
        click(2, R.id.textViewLink)
        // Row 2 is contest 103; its link shows a dialog whose WebView loads that contest's
        // instruction page.
        val dialog = latestDialog()
        assertEquals("https://www.app.example/instruction?ContestID=103",
            shadowOf(dialog.findViewById<WebView>(R.id.wb_preview)).lastLoadedUrl)
        dialog.findViewById<View>(R.id.btn_preview).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun scoreShowsTheUsersResult() {
        openGame("3")
        click(3, R.id.tv_Score)
        val score = Robolectric.buildActivity(ScoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(listOf("3", "3", "2", "120", "2", "0", "20"),
            listOf(R.id.et_Rank, R.id.et_TotalQuestion, R.id.et_TotalAttempted, R.id.et_TotalTime, R.id.et_CorrectAns, R.id.et_WrongAns, R.id.et_Score)
                .map { score.findViewById<View>(android.R.id.content).text(it) })
    }

    @Test
    fun winnersListsNameRankScoreTimeAndPrize() {
        openGame("1")
        click(3, R.id.tv_Winner)
        val winners = Robolectric.buildActivity(WinnerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Waits for the winner request to fill the ListView with three rows.
        idleUntil { winners.recyclerView.adapter?.count == 3 }
        assertEquals(listOf("Ravi 1 30 95 ₹150.0", "Asha 2 20 80 ₹75.0", "Meena 3 20 120 ₹0.0"), (0..2).map { i ->
            winners.recyclerView.adapter.getView(i, null, winners.recyclerView).let { r ->
                listOf(R.id.tv_WinnerName, R.id.tv_Rank, R.id.tv_Score, R.id.tv_AnswerTime, R.id.tv_Prize).joinToString(" ") { r.text(it) }
            }
        })
    }

    @Test
    fun shareSendsTheContestOrTheWin() {
        // The referral URL saved here must appear in both share texts.
        prefs().edit().putString(Constants.referrerURL, "https://www.app.example/referrer?code=JD0001").commit()
        openGame("1")
        fun shared(i: Int, id: Int) = click(i, id).let { shadowOf(main).nextStartedActivity }.also {
            assertEquals(Intent.ACTION_SEND, it.action)
        }.getStringExtra(Intent.EXTRA_TEXT)!!
        val contest = shared(0, R.id.im_Share)
        listOf("Daily GK Quiz", "Join Contest At: 2025-06-02 10:00", "Contest Close At: 2025-06-02 22:00", "code=JD0001")
            .forEach { assertTrue(it, it in contest) }
        // The win share for row 3 starts with this user's prize and ends with the referral code.
        val win = shared(3, R.id.im_ShareWin)
        assertTrue(win, win.startsWith("Hi, I just Won Cash Prize ₹75.0 !") && win.endsWith("code=JD0001"))
    }
}
