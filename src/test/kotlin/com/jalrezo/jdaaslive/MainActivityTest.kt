/*
 * Tests MainActivity's start-up: toolbar title, drawer and bottom menu titles, version constant
 * and ads initialisation. It also covers the first-run language choice, which stores a portal ID
 * and reloads the feeds, and the share action with its referral URL. current finds the fragment on
 * screen through the nav host's child fragment manager. titles lists menu item titles in order for
 * either kind of navigation view.
 */
package com.jalrezo.jdaaslive

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.jalrezo.jdaaslive.ui.feeds.FeedsFragment
import com.jalrezo.jdaaslive.utilities.Constants
import com.jalrezo.jdaaslive.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    /**
     * Both !! throw if the nav host or its primary fragment is missing.
     */
    private fun current(a: MainActivity): Fragment =
        a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun titles(v: View) = (if (v is NavigationView) v.menu else (v as BottomNavigationView).menu)
        .let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    @Test
    fun startsWithToolbarDrawerBottomNavigationVersionAndAds() {
        // The flag is reset first, so the assertion below shows that this start initialised the
        // ads.
        MobileAds.initialized = false
        val a = startMain()
        assertEquals("My Feed", a.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Feeds", "Language"), titles(a.findViewById(R.id.nav_view)))
        val bottom = a.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
        assertEquals(listOf("Game", "Share", "Login/Register"), titles(bottom))
        assertTrue(bottom.menu.findItem(R.id.nav_loginregister).isVisible)
        assertEquals("1.0", Constants.version)
        assertTrue(MobileAds.initialized)

        // A fresh MainActivity started after login hides the bottom login item.
        login()
        val b = startMain().findViewById<BottomNavigationView>(R.id.bottom_navigatin_view)
        assertFalse(b.menu.findItem(R.id.nav_loginregister).isVisible)
    }

    @Test
    fun firstRunAsksLanguageAndStoresTheChosenPortal() {
        // Built directly rather than through startMain; the activity is expected to open the
        // language screen first.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = a.findNavController(R.id.nav_host_fragment)
        idleUntil { nav.currentDestination?.id == R.id.nav_language }
        a.findViewById<RadioButton>(R.id.rdHindi).performClick()
        // Hindi stores portal "2" and loads 3 feed items; English, chosen below, stores "1" and
        // loads 10.
        idleUntil { (current(a) as? FeedsFragment)?.recyclerView?.adapter?.itemCount == 3 }
        assertEquals("2", prefs().getString(Constants.PORTALID, null))
        assertEquals(R.id.nav_feeds, nav.currentDestination?.id)

        // Reopening the language screen from the drawer shows the saved choice already checked.
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_language, 0)
        idleUntil { nav.currentDestination?.id == R.id.nav_language }
        assertTrue(a.findViewById<RadioButton>(R.id.rdHindi).isChecked)
        a.findViewById<RadioButton>(R.id.rdEnglish).performClick()
        idleUntil { (current(a) as? FeedsFragment)?.recyclerView?.adapter?.itemCount == 10 }
        assertEquals("1", prefs().getString(Constants.PORTALID, null))
    }

    @Test
    fun shareAppSendsTheShareTextAndReferralUrl() {
        val a = startMain()
        fun share(): Intent {
            a.findViewById<View>(R.id.nav_Share).performClick()
            idleUntil { shadowOf(a).peekNextStartedActivity() != null }
            return shadowOf(a).nextStartedActivity.also { assertEquals(Intent.ACTION_SEND, it.action) }
        }
        // GetShare's reply is cut off. After three requests, nothing has been started, so a failed
        // share opens no chooser.
        answer("GetShare", cutOff())
        a.findViewById<View>(R.id.nav_Share).performClick()
        requests(3)
        assertNull(shadowOf(a).nextStartedActivity)
        val text = "Watch the news and win cash in daily quiz contests!\nDownload the app now. - "
        // When logged out, the share text ends with the default referral URL; after login, the
        // stored URL replaces it.
        assertEquals(text + Constants.defaultReferrerURL, share().getStringExtra(Intent.EXTRA_TEXT))
        login()
        prefs().edit().putString(Constants.referrerURL, "https://www.app.example/referrer?code=JD0001").commit()
        assertEquals(text + "https://www.app.example/referrer?code=JD0001", share().getStringExtra(Intent.EXTRA_TEXT))
    }
}
