/*
 * Starts GuardService as Android would and runs the main looper, so the guard's ticks read fake
 * usage events, Prefs limits and the last-alive time, then checks which BlockActivity or service
 * it launched. Each test starts as a child's phone with English text and a PIN. The clock is moved
 * ahead one hour so events stamped just before now fall inside the window the guard reads. onTop
 * puts an app in the foreground, and guard creates the service and idles the looper for the given
 * seconds.
 */
package com.telvenix.service

import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.DayPlan
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.Lang
import com.telvenix.logic.Tamper
import com.telvenix.logic.TrustedClock
import com.telvenix.ui.BlockActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.shadows.ShadowVpnService

/** The guard on the child's phone, started as Android starts a service. */
@RunWith(RobolectricTestRunner::class)
class GuardServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = Prefs(app)

    @Before fun childPhone() {
        Lang.set(app, "en")
        Pin.set(prefs, "1234")
        prefs.role = "child"
        ShadowSystemClock.advanceBy(Duration.ofHours(1))   // the usage events of the last hour are read
    }

    /**
     * The event is stamped one millisecond before now and marked ACTIVITY_RESUMED, so the guard
     * sees that package as the one on top.
     */
    private fun onTop(pkg: String) = shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(
        ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass("$pkg.Main")
            .setTimeStamp(System.currentTimeMillis() - 1).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build())

    private fun guard(seconds: Long = 0) {
        Robolectric.buildService(GuardService::class.java).create()
        // idleFor runs the looper tasks due within the given seconds; with 0, only tasks already
        // due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /**
     * Started activities are drained one at a time. The first BlockActivity intent is returned, or
     * null if none was started.
     */
    private fun blockScreen(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == BlockActivity::class.java.name }

    @Test fun blockedAppOnTopGetsTheBlockScreen() {
        prefs.blockedApps = setOf("com.game")
        onTop("com.game")
        guard()
        val i = blockScreen()!!
        assertEquals("app", i.getStringExtra("reason"))
        assertEquals("com.game", i.getStringExtra("pkg"))
    }

    @Test fun usedTimeGrowsUntilTheDailyLimitBlocks() {
        prefs.setPlan(prefs.dayType(TrustedClock.today()), DayPlan(limitEnabled = true, limitMin = 1))
        // This is 50 ms short of the one-minute limit, so the first tick finds time left. After
        // the 100 ms sleep, the next tick adds at least 50 ms and reaches 60 000.
        prefs.addUsage(60_000 - 50)
        onTop("com.game")
        guard()
        assertNull(blockScreen())
        Thread.sleep(100)   // the guard counts the time between its ticks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(prefs.usedTodayMs >= 60_000)
        assertEquals("limit", blockScreen()!!.getStringExtra("reason"))
    }

    @Test fun pauseLiftsTheLimitButNotABlockedApp() {
        prefs.setPlan(prefs.dayType(TrustedClock.today()), DayPlan(limitEnabled = true, limitMin = 1))
        prefs.addUsage(60_000)
        // A 15-minute pause from the trusted clock lets the guard ignore the used-up limit.
        prefs.pausedUntil = TrustedClock.now() + 15 * 60_000
        onTop("com.game")
        guard()
        assertNull(blockScreen())
        // The block list changes after the service has started. The next tick picks it up, and the
        // pause does not cover blocked apps.
        prefs.blockedApps = setOf("com.game")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("app", blockScreen()!!.getStringExtra("reason"))
    }

    @Test fun guardOffTooLongLocksThePhone() {
        // Last seen alive ten minutes ago, so at start the guard finds a 10-minute gap, logs it
        // and locks with Tamper.GAP.
        prefs.lastAliveAt = TrustedClock.now() - 10 * 60_000
        onTop("com.game")
        guard()
        assertEquals(Tamper.GAP, prefs.tamperLockReason)
        assertTrue(prefs.tamperLog.last().endsWith("Control was off for 10 min"))
        assertEquals("tamper", blockScreen()!!.getStringExtra("reason"))
    }

    @Test fun internetOffStartsTheVpn() {
        prefs.internetOff = true
        ShadowVpnService.setPrepareResult(null)   // the VPN consent (Perms.Kind.VPN) was given
        guard()
        assertEquals(InternetOffVpn::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
