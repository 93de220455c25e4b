/*
 * Robolectric tests for the game screen's contest list, its ad frame, and ContestAdapter bound
 * directly on a RecyclerView. Each screen test opens the game through openGame with a login ID, or
 * with null for logged out. It then reads one row's texts and view visibilities as ordered lists,
 * so one assertion covers several widgets. Contest records are edited on stub before openGame, so
 * the rows are built from the edited data. The last test feeds hand-built Contest objects to an
 * adapter, then rebinds holders to other positions to check that each bind resets what the
 * previous contest set.
 */
package com.jalrezo.jdaaslive

import android.app.Activity
import android.view.View
import android.view.View.*
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.jalrezo.jdaaslive.model.Contest
import com.jalrezo.jdaaslive.ui.game.GameFragment
import com.jalrezo.jdaaslive.view.ContestAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameListTest : GameScreenTest() {
    /**
     * Returns the visibility of each id, in the order the ids are given. If an id is missing from
     * the view, reading visibility on the null result throws, so a layout change fails loudly
     * instead of passing.
     */
    private fun View.vis(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }

    @Test
    fun openAndWonContestsShowTheirButtonsFeesSlotsAndPrize() {
        // Logged in as "1": row 0 is a free contest showing Join and both slot counts, while rows
        // 1 and 2 carry fees and show booking labels instead.
        openGame("1")
        with(row(0)) {
            assertEquals(listOf("Daily GK Quiz", "Join", "Free", "2", "100"),
                listOf(text(R.id.tv_ContestName), text(R.id.btnJoin), text(R.id.tv_JoiningFee), text(R.id.tv_MinSlotCount), text(R.id.tv_MaxSlotCount)))
            assertEquals(listOf(VISIBLE, VISIBLE, VISIBLE), vis(R.id.btnJoin, R.id.tv_MinSlots, R.id.tv_MaxSlots))
        }
        with(row(1)) {
            assertEquals(listOf("Book Slot", "₹20.0"), listOf(text(R.id.btnJoin), text(R.id.tv_JoiningFee)))
            // Row 1 hides only the minimum-slot label and keeps the maximum one.
            assertEquals(listOf(VISIBLE, GONE, VISIBLE), vis(R.id.btnJoin, R.id.tv_MinSlots, R.id.tv_MaxSlots))
        }
        assertEquals(listOf("Book Slot Then Join", "₹50.0"), row(2).let { listOf(it.text(R.id.btnJoin), it.text(R.id.tv_JoiningFee)) })
        with(row(3)) {
            // Row 3 is a won contest: banner, prize and participant count are shown, while both
            // the share icon and Join are gone.
            assertEquals(listOf("!! Congratulation You Won !!", "₹75.0", "Participants:3"),
                listOf(text(R.id.textWinner), text(R.id.textPrizeMoney), text(R.id.tv_Participants)))
            assertEquals(listOf(VISIBLE, VISIBLE, VISIBLE, GONE, GONE),
                vis(R.id.ll_Winner, R.id.textPrizeMoney, R.id.tv_Score, R.id.im_Share, R.id.btnJoin))
        }
    }

    @Test
    fun closedFullAndLostContestsShowTheirMessages() {
        // Contests 101, 102 and 103 are edited before the screen opens, so their rows are built
        // with entry status P plus a constraint, a max limit of 1, and entry status O.
        stub.contest(101)!!.apply { addProperty("EntryStatus", "P"); addProperty("ConstraintID", 1) }
        stub.contest(102)!!.addProperty("MaxLimit", 1)
        stub.contest(103)!!.addProperty("EntryStatus", "O")
        openGame("3")
        // Row 3 is read as well; its status message is empty for user "3", whose result row shows
        // a loss below.
        assertEquals(listOf("Comming Soon", "Max Slots Reached", "Timeout", ""), (0..3).map { row(it).text(R.id.textStatusMSG) })
        assertEquals(listOf(VISIBLE, GONE, GONE), row(0).vis(R.id.tv_MinSlots, R.id.tv_MaxSlots, R.id.btnJoin))
        with(row(3)) {
            assertEquals("!! Try Next Time !!", text(R.id.textWinner))
            // The prize is INVISIBLE rather than GONE, so it keeps its space in the row.
            assertEquals(listOf(VISIBLE, VISIBLE, INVISIBLE, GONE), vis(R.id.ll_Winner, R.id.tv_Score, R.id.textPrizeMoney, R.id.im_ShareWin))
        }
    }

    @Test
    fun loggedOutShowsLinksAndGameOverAndRefreshReloads() {
        // With no login, the fragment shows the login and register links, and finished row 3 reads
        // Game Over with its result fields hidden.
        openGame(null)
        assertEquals(listOf(VISIBLE, VISIBLE), game.view!!.vis(R.id.tv_Login, R.id.tv_Register))
        with(row(3)) {
            assertEquals("Game Over", text(R.id.textStatusMSG))
            assertEquals(listOf(VISIBLE, INVISIBLE, INVISIBLE), vis(R.id.tv_Winner, R.id.tv_Score, R.id.textWinner))
        }
        // Renaming contest 101 and then firing the toolbar refresh item must reload the list. The
        // test only ends once row 0 shows the new title.
        stub.contest(101)!!.addProperty("ContestTitle", "Evening GK Quiz")
        shadowOf(main).clickMenuItem(R.id.refresh)
        idleUntil { row(0).text(R.id.tv_ContestName) == "Evening GK Quiz" }
    }

    @Test
    fun adFrameHoldsTheAdWithMissingPartsHidden() {
        openGame("1")
        // The ad is taken as the first child of ad_frame, and the cast fails if any other view
        // sits there.
        val ad = game.view!!.findViewById<FrameLayout>(R.id.ad_frame).getChildAt(0) as UnifiedNativeAdView
        assertEquals("Ad: ca-app-pub-0000000000000000/0000000000", ad.text(R.id.ad_headline))
        // Body, stars and advertiser are INVISIBLE and keep their space, while the app icon is
        // GONE.
        assertEquals(listOf(VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, GONE),
            ad.vis(R.id.ad_headline, R.id.ad_body, R.id.ad_stars, R.id.ad_advertiser, R.id.ad_app_icon))
    }

    @Test
    fun contestAdapterBindsRowsOnARecyclerView() {
        // c gives each contest the title "C" plus its id, a minimum of 2 and a maximum of 50
        // slots. userLoginID is 1 only for test status "C"; for example, c(4, 3, "O", "C", 75.0)
        // is a finished, attempted contest with a prize of 75.
        fun c(id: Long, status: Int, entry: String, test: String = "P", prize: Double = 0.0) = Contest().apply {
            contestID = id; contestTitle = "C$id"; contestStatusID = status; entryStatus = entry; testStatus = test
            prizeMoney = prize; userLoginID = if (test == "C") 1 else 0; minLimit = 2; maxLimit = 50
        }
        // onJoin appends each contest ID it receives, so the Join click can be checked below.
        val joined = mutableListOf<String>()
        val adapter = ContestAdapter(GameFragment()).apply {
            setDataValue(arrayListOf(c(1, 2, "Y"), c(2, 2, "P"), c(3, 2, "Y", "C"), c(4, 3, "O", "C", 75.0), c(5, 3, "O")))
            mCallBack = object : ContestAdapter.CallBack {
                override fun onJoin(contestID: String) { joined += contestID }
                override fun onViewInstruction(contestID: String, position: Int) {}
            }
        }
        // The RecyclerView needs an activity to live in, plus an explicit measure and layout 20000
        // pixels tall, so that all five rows get view holders. Without the layout pass,
        // findViewHolderForAdapterPosition returns null.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(rv)
        rv.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 20000)
        val rows = (0..4).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("C1", "2", "50", "Join"), rows[0].let { listOf(it.text(R.id.tv_ContestName), it.text(R.id.tv_MinSlotCount), it.text(R.id.tv_MaxSlotCount), it.text(R.id.btnJoin)) })
        assertEquals(VISIBLE, rows[0].vis(R.id.btnJoin)[0])
        // Rows 1 to 4 in order: entry P gives "Comming Soon", an attempted open contest gives "You
        // have attempted.", the won contest gives an empty message, and an unattempted finished
        // one gives "Game Over".
        assertEquals(listOf("Comming Soon", "You have attempted.", "", "Game Over"), (1..4).map { rows[it].text(R.id.textStatusMSG) })
        assertEquals(listOf("!! Congratulation You Won !!", "₹75.0"), listOf(rows[3].text(R.id.textWinner), rows[3].text(R.id.textPrizeMoney)))
        rows[0].findViewById<View>(R.id.btnJoin).performClick()
        assertEquals(listOf("1"), joined)
        // Each pair is (holder row, new position). Holder 0 gets contest 4, holder 3 gets contest
        // 2, and holder 1 gets contest 1, so every bind has to overwrite the previous contest's
        // widgets.
        listOf(0 to 3, 3 to 1, 1 to 0).forEach { (row, position) -> adapter.onBindViewHolder(rv.findViewHolderForAdapterPosition(row) as ContestAdapter.ViewHolder, position) }
        // Holder 0 now shows finished contest 4, so Join is hidden; holder 3 now shows unattempted
        // contest 2, so its prize is hidden.
        assertEquals(listOf(GONE, GONE), listOf(rows[0].vis(R.id.btnJoin)[0], rows[3].vis(R.id.textPrizeMoney)[0]))
        // Holder 1 now shows contest 1 with no status message. Holder 3 shows "Comming Soon" and
        // no longer shows the winner text it had for contest 4.
        assertEquals(listOf("", "Comming Soon", ""), listOf(rows[1].text(R.id.textStatusMSG), rows[3].text(R.id.textStatusMSG), rows[3].text(R.id.textWinner)))
    }
}
