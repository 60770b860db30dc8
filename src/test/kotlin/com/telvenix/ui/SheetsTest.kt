package com.telvenix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.DayType
import com.telvenix.data.Prefs
import com.telvenix.logic.Lang
import com.telvenix.logic.Rules
import com.telvenix.logic.Verdict
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The parent's sheets on the child's phone (jobs 10 and 12), in the plain style. */
@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var prefs: Prefs

    @Before
    fun setUp() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        Lang.set(ctx, "en")
        prefs = Prefs(ctx)
    }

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
        assertEquals(210, prefs.plan(prefs.dayType(LocalDate.now())).limitMin)
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.game"))
    }

    @Test
    fun weekendDayMovesBetweenPlans() {
        limitSheet()
        val today = LocalDate.now().dayOfWeek
        val label = daysTextName(today)
        val wasWeekend = today in prefs.weekendDays
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
        assertEquals(!wasWeekend, today in prefs.weekendDays)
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
        rule.onNodeWithText("15").performTextReplacement("500")
        rule.onNodeWithText("Add").performClick()
        rule.waitForIdle()
        assertEquals(0, prefs.bonusTodayMin)
        rule.onNodeWithText("From 1 to $MAX_ADD_MIN minutes").assertExists()
    }

    @Test
    fun schoolSheetSavesModeAndHours() {
        rule.setContent { AppTheme(DarkColors) { Column { SchoolSheet(prefs, local = true, onApps = {}, onChange = {}) } } }
        rule.onNodeWithText("Turn on School mode").performClick()
        rule.onAllNodesWithText("+")[0].performClick()          // From: 08:00 → 08:15
        rule.waitForIdle()
        assertEquals(true, prefs.school.enabled)
        assertEquals(8 * 60 + 15, prefs.school.fromMin)

        rule.onAllNodesWithText("Set the exact time, e.g. 13:43")[1].performClick()   // Until
        rule.onNodeWithText("14").performTextReplacement("15")
        rule.onNodeWithText("00").performTextReplacement("30")
        rule.onNodeWithText("Done").performClick()
        rule.waitForIdle()
        assertEquals(15 * 60 + 30, prefs.school.toMin)
    }
}
