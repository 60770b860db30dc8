package com.telvenix.logic

import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.data.Prefs
import com.telvenix.data.SchoolPlan
import java.time.DayOfWeek
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The limits, school mode and pause as Rules and Status read them from Prefs. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val prefs = Prefs(ApplicationProvider.getApplicationContext())
    private val monday = LocalDateTime.of(2026, 12, 14, 10, 0)

    @Test fun dailyLimitBlocksUntilTimeIsAdded() {
        prefs.setPlan(DayType.WEEKDAY, DayPlan(limitEnabled = true, limitMin = 60))
        prefs.addUsage(60 * 60_000L)
        assertEquals(Verdict.LimitReached, Rules.evaluate(prefs, "com.game", monday))
        prefs.alwaysAllowed = setOf("com.maps")
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.maps", monday))
        prefs.addBonus(15)
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.game", monday))
        assertEquals(15 * 60_000L, prefs.remainingMs)
    }

    @Test fun weekendPlanFallsBackToWeekdayUntilSet() {
        prefs.setPlan(DayType.WEEKDAY, DayPlan(limitMin = 90, scheduleEnabled = true, fromMin = 8 * 60, toMin = 21 * 60))
        assertEquals(90, prefs.plan(DayType.WEEKEND).limitMin)
        prefs.setPlan(DayType.WEEKEND, DayPlan(limitEnabled = false, scheduleEnabled = true, fromMin = 9 * 60, toMin = 23 * 60))
        prefs.weekendDays = setOf(DayOfWeek.SUNDAY)
        val saturday22 = LocalDateTime.of(2026, 12, 19, 22, 0)
        val sunday22 = saturday22.plusDays(1)
        assertEquals(Verdict.OutsideSchedule, Rules.evaluate(prefs, "com.game", saturday22))
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.game", sunday22))
    }

    @Test fun perDayHoursReplaceThePlanWindowOnlyWhenCustom() {
        prefs.setPlan(DayType.WEEKDAY, DayPlan(limitEnabled = false, scheduleEnabled = true, fromMin = 8 * 60, toMin = 20 * 60))
        prefs.dayHours = mapOf(DayOfWeek.MONDAY to com.telvenix.data.DayHours(true, 8 * 60, 22 * 60))
        val monday21 = monday.withHour(21)
        assertEquals(Verdict.OutsideSchedule, Rules.evaluate(prefs, "com.game", monday21))
        prefs.customHours = true
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.game", monday21))
    }

    @Test fun schoolHoursAllowOnlySchoolApps() {
        prefs.school = SchoolPlan(enabled = true, days = setOf(DayOfWeek.MONDAY), fromMin = 8 * 60, toMin = 14 * 60, apps = setOf("com.school"))
        assertEquals(Verdict.School, Rules.evaluate(prefs, "com.game", monday))
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.school", monday))
        assertEquals(Verdict.Allow, Rules.evaluate(prefs, "com.game", monday.withHour(15)))
        // A blocked app stays blocked even in school; a tamper lock beats everything.
        prefs.blockedApps = setOf("com.school")
        assertEquals(Verdict.AppBlocked("com.school"), Rules.evaluate(prefs, "com.school", monday))
        prefs.tamperLock = true
        assertEquals(Verdict.Tampered, Rules.evaluate(prefs, "com.school", monday))
    }

    @Test fun boughtPauseDoesNotWorkInSchoolButParentPauseDoes() {
        prefs.school = SchoolPlan(enabled = true, days = DayOfWeek.values().toSet(), fromMin = 0, toMin = 1439)
        val until = TrustedClock.now() + 30 * 60_000L
        prefs.pausedUntil = until; prefs.boughtPauseUntil = until
        assertFalse(Rules.pauseWorks(prefs))
        prefs.parentPauseUntil = until; prefs.boughtPauseUntil = 0
        assertTrue(Rules.pauseWorks(prefs))
        assertEquals(liftedText(until), Status.headline(prefs))
        prefs.endParentPause()
        assertFalse(prefs.isPaused)
    }

    @Test fun eveningBonusMovesBedtimeButNotPastMidnight() {
        prefs.setPlan(DayType.WEEKDAY, DayPlan(limitEnabled = false, scheduleEnabled = true, fromMin = 8 * 60, toMin = 21 * 60))
        val date = TrustedClock.today()
        prefs.addEveningBonus(2000)
        assertEquals(1439, prefs.planFor(date).toMin)
        assertTrue(Rules.bedtimePassed(prefs, now = date.atTime(23, 59, 30)))
    }
}
