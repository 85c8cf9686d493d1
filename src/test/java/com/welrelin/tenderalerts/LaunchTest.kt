/*
 * Checks where the splash screen sends a new user and a signed-in user. The main looper clock is
 * advanced past the splash delay, and then the intent the splash started is read back.
 */
package com.welrelin.tenderalerts

import android.content.Intent
import android.os.Looper
import com.welrelin.tenderalerts.view.AuthActivity
import com.welrelin.tenderalerts.view.HomeActivity
import com.welrelin.tenderalerts.view.SplashActivity
import com.welrelin.tenderalerts.view.ui.auth.OnBoardLoginFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTestBase() {
    private fun splashRoute(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper's clock by three seconds, so any navigation the splash posted
        // within that delay runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun newUserSplashReachesLogin() {
        val next = splashRoute()
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        val auth = Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
        assertTrue(auth.supportFragmentManager.findFragmentById(R.id.container) is OnBoardLoginFragment)
    }

    @Test
    fun signedInUserSplashOpensHome() {
        signedInUser()
        assertEquals(HomeActivity::class.java.name, splashRoute().component!!.className)
    }
}
