package com.jalrezo.jdaaslive

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.jalrezo.jdaaslive.view.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test
    fun startsWithToolbarDrawerAndBottomNavigation() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar))
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
        assertNotNull(activity.findViewById<NavigationView>(R.id.nav_view))
        assertNotNull(activity.findViewById<BottomNavigationView>(R.id.bottom_navigatin_view))
    }
}
