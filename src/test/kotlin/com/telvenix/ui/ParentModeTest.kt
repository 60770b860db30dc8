/*
 * Starts MainActivity on a child's phone that ChildPhone.setUp has prepared (role child, PIN
 * 1234), opens parent mode through the PIN dialog and uses one parent control per test. Each test
 * checks what the app stored in Prefs or what Rules.evaluate now decides for a test package. Every
 * launch waits for "Left today" on the cabinet, and parentMode also waits for "Exit" once parent
 * mode is open. Only the pairing test starts the panel server, and it is stopped once after the
 * whole class.
 */
package com.telvenix.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.telvenix.data.Prefs
import com.telvenix.logic.Rules
import com.telvenix.logic.Verdict
import com.telvenix.remote.PanelStandIn
import com.telvenix.remote.ServerFamily
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import org.robolectric.shadows.ShadowToast

/** Parent mode on the child's phone and the app picker, from the cabinet's parent button. */
@RunWith(RobolectricTestRunner::class)
class ParentModeTest {
    @get:Rule
    val rule = screenRule()

    /**
     * Assigned before each launch and read after UI actions to see what the app wrote.
     */
    private lateinit var prefs: Prefs

    /**
     * Opens the dialog from the parent button, waits for it, types the PIN and confirms.
     * waitForIdle lets the result settle before callers assert.
     */
    private fun pin(pin: String) {
        rule.onNodeWithText("Parent mode").performClick()
        rule.waitFor("Parent PIN")
        rule.onNodeWithText("PIN").performTextInput(pin)
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
    }

    /**
     * paid sets familyPremium before launch, so premium-gated sections such as the custom hours
     * can be used.
     */
    private fun parentMode(paid: Boolean = false): ActivityScenario<MainActivity> {
        prefs = ChildPhone.setUp().apply { familyPremium = paid }
        val s = rule.launch("Left today")
        pin("1234")
        rule.waitFor("Exit")
        return s
    }

    /**
     * A presence check that returns false instead of failing, used to assert that a text is
     * absent.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theRightPinOpensParentModeAndExitLeavesIt() {
        parentMode()
        assertTrue(prefs.isParentActive())
        rule.onNodeWithText("Exit").performClick()
        rule.waitFor("Left today")
        assertFalse(prefs.isParentActive())
    }

    @Test
    fun aWrongPinKeepsParentModeShut() {
        prefs = ChildPhone.setUp()
        rule.launch("Left today")
        pin("9999")
        rule.onNodeWithText("Wrong PIN").assertExists()
        assertFalse(shown("Exit"))
    }

    @Test
    fun aDailyLimitSetHereBlocksOnceUsed() {
        parentMode()
        // 40 minutes of use with no limit set yet gives Allow; once the limit is set to 30 below,
        // 40 > 30 gives LimitReached.
        prefs.addUsage(40 * 60_000L)
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.game"))
        rule.onNodeWithText("Time per day").performClick()
        rule.onNodeWithText("Limit (min)").performTextReplacement("30")
        rule.waitForIdle()
        assertEquals(Verdict.LimitReached, Rules.evaluate(prefs, "com.game"))
        assertTrue(prefs.settingsDirty)
    }

    @Test
    fun allowedHoursShowEachDayOnceAndKeepEveryEdit() {
        parentMode(paid = true)
        rule.onNodeWithText("Allowed hours").performScrollTo().performClick()
        rule.onNodeWithText("Set each day manually").performClick()
        rule.waitForIdle()
        // Each day row has its own "Only during these hours" switch, so seven matches confirm that
        // every weekday is listed once.
        val days = rule.onAllNodesWithText("Only during these hours")
        assertEquals(7, days.fetchSemanticsNodes().size)
        days[0].performScrollTo().performClick()   // Monday on (off by default)
        days[6].performScrollTo().performClick()   // Sunday
        rule.waitForIdle()
        assertTrue(prefs.customHours)
        // getValue throws if dayHours has no entry for the day, so both edits must also have
        // created their entries.
        assertEquals(listOf(true, true), listOf(DayOfWeek.MONDAY, DayOfWeek.SUNDAY).map { prefs.dayHours.getValue(it).on })
    }

    @Test
    fun anAppMarkedInThePickerIsBlocked() {
        // Registers "com.game" labelled "Game" in Robolectric's package manager, both as installed
        // and as resolving the launcher intent, before the app starts.
        val ai = ApplicationInfo().apply { packageName = "com.game"; nonLocalizedLabel = "Game" }
        shadowOf(ChildPhone.app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = "com.game"; applicationInfo = ai })
            addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.game"; name = "Main"; applicationInfo = ai } })
        }
        parentMode()
        rule.onNodeWithText("Blocked apps").performScrollTo().performClick()
        rule.waitFor("Game")
        rule.onNodeWithText("Game").performClick()
        rule.onNodeWithText("Done").performClick()
        rule.waitFor("Exit")
        assertEquals(Verdict.AppBlocked("com.game"), Rules.evaluate(prefs, "com.game"))
    }

    @Test
    fun addingTimeHereAddsItAndSaysSo() {
        parentMode()
        rule.onNodeWithText("Add time").performClick()
        rule.onNodeWithText("30 min").performClick()
        rule.onNodeWithText("Add").performClick()
        rule.waitForIdle()
        // 30 min chosen in the dialog lands in today's bonus and is announced in a toast.
        assertEquals(30, prefs.bonusTodayMin)
        assertEquals("Added 30 min for today", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPauseLiftsTheLimits() {
        parentMode()
        // More than one node reads "Pause", so the first, the parent control, is pressed.
        rule.onAllNodesWithText("Pause")[0].performClick()
        rule.onNodeWithText("For 1 hour").performClick()
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        assertTrue(prefs.parentPauseActive)
        assertTrue(Rules.pauseWorks(prefs))
    }

    @Test
    fun anUntilTimeAfterMoreThan23CustomHoursStillPauses() {
        parentMode()
        rule.onAllNodesWithText("Pause")[0].performClick()
        rule.onNodeWithText("Custom duration").performClick()
        repeat(23) { rule.onAllNodesWithText("+")[0].performClick() }   // 24 h
        rule.onNodeWithText("Until a set time").performClick()
        // Switches the 24 h pause to end at a clock time; the only check is that the pause still
        // becomes active.
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        assertTrue(prefs.parentPauseActive)
    }

    @Test
    fun schoolHoursAreSaved() {
        parentMode()
        rule.onNodeWithText("School").performScrollTo().performClick()
        rule.onNodeWithText("Turn on School mode").performClick()
        // The first "+" moves the school start by 15 minutes, to 08:15.
        rule.onAllNodesWithText("+")[0].performClick()
        rule.waitForIdle()
        assertTrue(prefs.school.enabled)
        assertEquals(8 * 60 + 15, prefs.school.fromMin)
    }

    @Test
    fun pairingByACodeStoresTheChildsName() {
        parentMode()
        PanelStandIn.pointApp(ChildPhone.app)
        // Clears ServerFamily's private static instance by reflection, so the next get builds a
        // new repository after pointApp has changed where the app connects.
        ServerFamily::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Creates the child "Ann" as the parent's phone would and returns the pairing code the
        // child's phone then types in.
        val code = runBlocking { ServerFamily.get(ChildPhone.app).addChild("Ann", "f", "f1", 2015, "2015-03-14") }
        rule.onNodeWithContentDescription("Settings").performScrollTo().performClick()
        rule.onNodeWithText("Connect to parent's phone").performClick()
        rule.onNodeWithText("Code from the parent's phone").performTextInput(code.code)
        rule.onNodeWithText("Connect to parent's phone").performClick()
        // The pairing finishes in the background, so the assertion is retried until the name is
        // stored.
        rule.until { assertEquals("Ann", prefs.pairedChildName) }
        rule.waitFor("Connected: Ann")
    }

    companion object {
        @AfterClass @JvmStatic
        fun stop() = PanelStandIn.stop()
    }
}
