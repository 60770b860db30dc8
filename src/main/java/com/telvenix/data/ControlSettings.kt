/*
 * Describes the stored usage rules and derives the effective plan and remaining allowance for a
 * date. planFor picks the weekday or weekend plan, optionally replaces its hours per weekday, then
 * pushes bedtime later by that date's evening bonus. todayPlan, isPaused and remainingMs take the
 * current date and time from TrustedClock.
 */
package com.telvenix.data

import com.telvenix.logic.TrustedClock
import java.time.DayOfWeek
import java.time.LocalDate

interface ControlSettings {
    val usedTodayMs: Long
    val bonusTodayMin: Int

    fun addBonus(min: Int)
    fun plan(type: DayType): DayPlan
    fun setPlan(type: DayType, plan: DayPlan)

    var weekendDays: Set<DayOfWeek>
    var customHours: Boolean
    var dayHours: Map<DayOfWeek, DayHours>
    var internetOff: Boolean
    var cutInternetWhenRestricted: Boolean

    /** Настройки школьного режима. */
    var school: SchoolPlan

    var pausedUntil: Long
    var tamperLock: Boolean
    var lockOnTamper: Boolean
    /** Открыто ли приложение сейчас в обход блокировки. */
    fun unlockedNow(pkg: String): Boolean = false
    var alwaysAllowed: Set<String>
    var blockedApps: Set<String>
    var tamperLog: List<String>

    /** Минуты, на которые в этот день сдвигается отбой. */
    fun eveningBonusMin(date: LocalDate): Int = 0

    fun dayType(date: LocalDate): DayType =
        if (date.dayOfWeek in weekendDays) DayType.WEEKEND else DayType.WEEKDAY

    fun planFor(date: LocalDate): DayPlan {
        val base = plan(dayType(date))
        // With customHours off, dh is null and the base plan stands; a weekday missing from
        // dayHours falls back to the base plan's own hours.
        val dh = if (!customHours) null else dayHours[date.dayOfWeek] ?: hoursOf(base)
        val plan = dh?.let { base.copy(scheduleEnabled = it.on, fromMin = it.fromMin, toMin = it.toMin) } ?: base
        return plan.laterBedtime(eveningBonusMin(date))
    }

    fun hoursFor(day: DayOfWeek): DayHours = dayHours[day]
        ?: hoursOf(plan(if (day in weekendDays) DayType.WEEKEND else DayType.WEEKDAY))

    val atSchool: Boolean get() = false

    val todayPlan: DayPlan get() = planFor(TrustedClock.today())

    val isPaused: Boolean get() = TrustedClock.now() < pausedUntil

    val remainingMs: Long get() {
        val p = todayPlan
        // A disabled limit reports Long.MAX_VALUE as unlimited time.
        if (!p.limitEnabled) return Long.MAX_VALUE
        // Example: limit 180 plus bonus 20 gives 200 min, which is 12,000,000 ms; usage past that
        // clamps to 0.
        val total = (p.limitMin + bonusTodayMin) * 60_000L
        return (total - usedTodayMs).coerceAtLeast(0)
    }
}

/** Сдвигает конец разрешённого окна на min минут, не дальше конца суток (или начала окна при переходе через полночь). */
fun DayPlan.laterBedtime(min: Int): DayPlan {
    if (min > 0 && scheduleEnabled && fromMin != toMin) {
        // Same-day window 480..1260 plus 300 stops at 1439; overnight window 1320..360 plus 1000
        // stops at 1319, one minute before the window reopens; equal bounds are left untouched.
        val to = if (fromMin < toMin) minOf(toMin + min, 1439) else minOf(toMin + min, fromMin - 1)
        return copy(toMin = to)
    }
    return this
}

/**
 * Copies a plan's schedule fields into DayHours, used as the per-day fallback.
 */
fun hoursOf(p: DayPlan): DayHours = DayHours(p.scheduleEnabled, p.fromMin, p.toMin)
