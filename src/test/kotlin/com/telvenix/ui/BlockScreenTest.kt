/*
 * Launches BlockActivity with the intent built for a Verdict, pumps real and looper time together,
 * and reads the screen's texts from the Compose semantics tree. A limit screen must show its
 * message, then finish once a bonus lifts the limit. A blocked-app screen must stay open while the
 * app is still blocked.
 */
package com.telvenix.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.logic.Verdict
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The block screen as GuardService starts it; it closes by itself once the phone is allowed again. */
@RunWith(RobolectricTestRunner::class)
class BlockScreenTest {
    /**
     * Walks the view tree. A Compose root returns the text of every node in its merged semantics
     * tree, and other view groups are searched child by child.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewRootForTest -> v.semanticsOwner.getAllSemanticsNodes(true)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    // The screen's once-a-second check may wait on a real-time delay: let both clocks run.
    private fun pump(seconds: Int) = repeat(seconds * 2) {
        // Each round sleeps 500 ms of real time and then advances the looper 500 ms, so pump(2)
        // runs four rounds, two seconds on each clock.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test fun limitScreenShowsAndClosesWhenTimeIsAdded() {
        val prefs = ChildPhone.setUp()
        prefs.setPlan(DayType.WEEKDAY, DayPlan(limitEnabled = true, limitMin = 30))
        // Both day types get the same 30-minute limit, so 30 used minutes reach it whatever day
        // today is.
        prefs.setPlan(DayType.WEEKEND, DayPlan(limitEnabled = true, limitMin = 30))
        prefs.addUsage(30 * 60_000L)
        ActivityScenario.launch<BlockActivity>(BlockActivity.intent(ChildPhone.app, Verdict.LimitReached)).use { s ->
            pump(2)
            s.onActivity { assertTrue(texts(it.window.decorView).any { t -> "That's all for today" in t }) }
            // Fifteen bonus minutes give time back, so the screen's next check finds the phone
            // allowed and finishes.
            prefs.addBonus(15)
            pump(2)
            s.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test fun blockedAppScreenStaysWhileTheAppIsBlocked() {
        val prefs = ChildPhone.setUp()
        prefs.blockedApps = setOf("com.game")
        ActivityScenario.launch<BlockActivity>(BlockActivity.intent(ChildPhone.app, Verdict.AppBlocked("com.game"))).use { s ->
            pump(3)
            // The block list is unchanged, so after three seconds of checks the screen is still
            // open.
            s.onActivity { assertFalse(it.isFinishing) }
        }
    }
}
