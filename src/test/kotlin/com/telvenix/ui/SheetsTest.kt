/*
 * Shows one parent sheet at a time in the plain DarkColors style and checks what it writes to
 * Prefs and how Rules.evaluate answers afterwards. The first rule registers the bare host activity
 * before the second rule launches it, which is why the two are ordered. setUp switches to English
 * and creates the Prefs that every sheet is given. Tests cover the week plan limit, weekend days,
 * adding time, school hours, the avatar picker and the PIN lockout.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.DayType
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.Lang
import com.telvenix.logic.Rules
import com.telvenix.logic.Verdict
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.rules.ExternalResource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

/** The parent's sheets on the child's phone, in the plain style. */
@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    // A bare ComponentActivity hosts the sheet; it is not in the app's manifest, so register it.
    @get:Rule(order = 0) val host = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }
    /**
     * Order 1 so the activity starts only after the host rule has registered it.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var prefs: Prefs

    @Before
    fun setUp() {
        // English first, because every lookup is by English text.
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        Lang.set(ctx, "en")
        prefs = Prefs(ctx)
    }

    /**
     * The limit sheet is given today's use and bonus read from prefs when it is composed.
     */
    private fun limitSheet() = rule.setContent {
        AppTheme(DarkColors) {
            Column { WeekPlanSheet(prefs, WeekField.LIMIT, Color.Red, prefs.usedTodayMs, prefs.bonusTodayMin, {}) }
        }
    }

    @Test
    fun raisingTodaysLimitLetsThePhoneBeUsedAgain() {
        prefs.addUsage(200 * 60_000L)          // past the default 3 h limit
        assertEquals(Verdict.LimitReached, Rules.evaluate(prefs, "com.game"))
        limitSheet()
        rule.onNodeWithText("+").performClick()
        rule.waitForIdle()
        // One "+" raises today's 180-minute limit by 30 to 210; with 200 minutes used, 200 < 210
        // turns LimitReached into Allow.
        assertEquals(210, prefs.plan(prefs.dayType(LocalDate.now())).limitMin)
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.game"))
    }

    @Test
    fun weekendDayMovesBetweenPlans() {
        limitSheet()
        val today = LocalDate.now().dayOfWeek
        // The chip label for today's weekday; tapping it flips that day between weekday and
        // weekend.
        val label = daysTextName(today)
        val wasWeekend = today in prefs.weekendDays
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
        assertEquals(!wasWeekend, today in prefs.weekendDays)
        // Today's plan type must follow the flip, WEEKDAY if today was a weekend day and WEEKEND
        // otherwise.
        assertEquals(if (wasWeekend) DayType.WEEKDAY else DayType.WEEKEND, prefs.dayType(LocalDate.now()))
    }

    @Test
    fun addTimeDialogAddsTheChosenMinutes() {
        limitSheet()
        rule.onNodeWithText("Add time for today").performClick()
        rule.onNodeWithText("30 min").performClick()
        rule.onNodeWithText("Add").performClick()
        rule.waitForIdle()
        assertEquals(30, prefs.bonusTodayMin)
    }

    @Test
    fun addTimeDialogRefusesMoreThanTheBound() {
        limitSheet()
        rule.onNodeWithText("Add time for today").performClick()
        // The minutes field shows 15; 500 is over MAX_ADD_MIN, so Add must store nothing and show
        // the allowed range.
        rule.onNodeWithText("15").performTextReplacement("500")
        rule.onNodeWithText("Add").performClick()
        rule.waitForIdle()
        assertEquals(0, prefs.bonusTodayMin)
        rule.onNodeWithText("From 1 to $MAX_ADD_MIN minutes").assertExists()
    }

    @Test
    fun schoolSheetSavesModeAndHours() {
        rule.setContent { AppTheme(DarkColors) { Column(Modifier.verticalScroll(rememberScrollState())) { SchoolSheet(prefs, local = true, onApps = {}, onChange = {}) } } }
        rule.onNodeWithText("Turn on School mode").performClick()
        rule.onAllNodesWithText("+")[0].performClick()          // From: 08:00 → 08:15
        rule.waitForIdle()
        assertEquals(true, prefs.school.enabled)
        assertEquals(8 * 60 + 15, prefs.school.fromMin)

        // Each of From and Until has a "Set the exact time" link, and index 1 is Until.
        rule.onAllNodesWithText("Set the exact time, e.g. 13:43")[1].performScrollTo().performClick()   // Until
        // The exact-time fields start at 14 and 00; they are replaced with 15 and 30, so toMin
        // becomes 15 * 60 + 30 = 930.
        rule.onNodeWithText("14").performTextReplacement("15")
        rule.onNodeWithText("00").performTextReplacement("30")
        rule.onNodeWithText("Done").performClick()
        rule.waitForIdle()
        assertEquals(15 * 60 + 30, prefs.school.toMin)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun theLastAvatarIsReachedOnASmallPhone() {
        var picked: String? = null
        rule.setContent { AppTheme(DarkColors) { ChildAvatarSheet("f", "f0", {}, { picked = it }, null, {}) } }
        rule.onNodeWithContentDescription("Panda").performScrollTo().assertIsDisplayed().performClick()   // the 13th
        rule.onNodeWithText("Done").performClick()
        rule.waitForIdle()
        // The panda avatar is stored under the id fa6.
        assertEquals("fa6", picked)
    }

    @Test
    fun pinDialogOpensOnTheRightPinAndLocksAfterWrongOnes() {
        Pin.set(prefs, "2468")
        var opened = 0
        rule.setContent { AppTheme(DarkColors) { PinDialog("Parent mode", prefs, onClose = {}, onOk = { opened++ }) } }
        fun enter(pin: String) {
            rule.onNode(hasSetTextAction()).performTextReplacement(pin)
            rule.onNodeWithText("OK").performClick()
            rule.waitForIdle()
        }
        enter("2468")
        assertEquals(1, opened)
        // After one right entry, four wrong ones only show "Wrong PIN"; the fifth wrong one starts
        // a 30-second lock.
        repeat(4) { enter("1111") }
        rule.onNodeWithText("Wrong PIN").assertExists()
        enter("1111")
        rule.onNodeWithText("Too many attempts, wait 30 seconds").assertExists()
        enter("2468")                          // locked: even the right PIN waits
        assertEquals(1, opened)
    }
}
