package com.telvenix.logic

import com.telvenix.data.ControlSettings
import com.telvenix.data.DayPlan
import com.telvenix.data.Prefs
import com.telvenix.data.laterBedtime
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

object Rules {

    /**
     * Single source of truth: is [pkg] allowed right now?
     * Order matters: a tamper lock overrides everything; then blocked apps, then the school mode,
     * then always-allowed apps, the schedule and the daily limit.
     */
    fun evaluate(
        prefs: ControlSettings,
        pkg: String,
        now: LocalDateTime = TrustedClock.localNow()
    ): Verdict {
        val plan = prefs.planFor(now.toLocalDate())
        // An attempt to tamper overrides everything.
        if (prefs.tamperLock) return Verdict.Tampered
        // A blocked app stays blocked unless it is unlocked right now.
        if (pkg in prefs.blockedApps && !prefs.unlockedNow(pkg)) return Verdict.AppBlocked(pkg)
        // School is checked before schedule and limit, so school apps open even outside the window
        // or after the limit is spent.
        if (inSchool(prefs, now)) {
            // In school only school apps and always-allowed apps may be opened.
            return if (pkg in prefs.school.apps || pkg in prefs.alwaysAllowed) Verdict.Allow
            else Verdict.School
        }
        // Always-allowed apps skip both the schedule and the daily limit.
        if (pkg in prefs.alwaysAllowed) return Verdict.Allow
        if (plan.scheduleEnabled && !insideSchedule(plan, now.toLocalTime())) return Verdict.OutsideSchedule
        if (plan.limitEnabled && prefs.remainingMs <= 0) return Verdict.LimitReached
        return Verdict.Allow
    }

    /** Сейчас — режим «В школе» (с учётом ручного переключателя). */
    fun inSchool(prefs: ControlSettings, now: LocalDateTime = TrustedClock.localNow()): Boolean {
        return prefs.school.active(now, prefs.atSchool)
    }

    /** Пауза РАБОТАЕТ, если она включена — кроме купленной паузы во время режима «В школе». */
    fun pauseWorks(prefs: ControlSettings): Boolean =
        prefs.isPaused && !(prefs is Prefs && prefs.pauseIsBought && inSchool(prefs))

    /** Any time-restriction (tamper lock, outside the allowed window, daily limit spent) is on. */
    fun timeRestricted(prefs: ControlSettings, now: LocalDateTime = TrustedClock.localNow()): Boolean =
        restriction(prefs, now) != null

    /** Ограничение по времени, как в [evaluate], но без правил для отдельных приложений:
     *  tamper-lock, расписание и дневной лимит. null — ограничения нет. */
    fun restriction(prefs: ControlSettings, now: LocalDateTime = TrustedClock.localNow()): Verdict? {
        val plan = prefs.planFor(now.toLocalDate())
        if (prefs.tamperLock) return Verdict.Tampered
        if (plan.scheduleEnabled && !insideSchedule(plan, now.toLocalTime())) return Verdict.OutsideSchedule
        if (plan.limitEnabled && prefs.remainingMs <= 0) return Verdict.LimitReached
        return null
    }

    fun insideSchedule(plan: DayPlan, time: LocalTime): Boolean {
        val m = time.toSecondOfDay() / 60
        val from = plan.fromMin; val to = plan.toMin
        // The end minute is exclusive. For example, 22:00–07:00 is from 1320 to 420 and wraps:
        // 23:30 (1410) and 06:59 (419) are inside, 07:00 (420) is not.
        return when {
            from == to -> true                       // full day
            from < to -> m in from until to          // same-day window
            else -> m >= from || m < to              // wraps midnight
        }
    }

    /** The earliest moment from [now] at which the schedule allows use again, looking up to 8 days ahead;
     *  a spent daily limit moves the search to the next day. */
    fun nextSessionStart(prefs: ControlSettings, now: LocalDateTime = TrustedClock.localNow()): LocalDateTime {
        val initialPlan = prefs.planFor(now.toLocalDate())
        // Spent daily allowance — the allowance comes with the next day, so jump to tomorrow 00:00.
        var t = if (initialPlan.limitEnabled && prefs.remainingMs <= 0) now.toLocalDate().plusDays(1).atStartOfDay() else now
        repeat(8) {
            val plan = prefs.planFor(t.toLocalDate())
            if (!plan.scheduleEnabled || insideSchedule(plan, t.toLocalTime())) return t
            val start = t.toLocalDate().atTime(plan.fromMin / 60, plan.fromMin % 60)
            // Outside a non-wrapping window with the start already past, today's window is over.
            // For a wrapping window, being outside always puts the start later today.
            if (!start.isBefore(t)) return start
            t = t.toLocalDate().plusDays(1).atStartOfDay()   // window already over today — try the next day
        }
        // When no searched day allows use, the last candidate midnight is returned as it stands.
        return t
    }

    /** Today's window has ended (its end moved later by [extraMin]); only for windows that don't wrap midnight. */
    fun bedtimePassed(prefs: ControlSettings, extraMin: Int = 0, now: LocalDateTime = TrustedClock.localNow()): Boolean {
        val plan = prefs.planFor(now.toLocalDate()).laterBedtime(extraMin)
        val m = now.toLocalTime().toSecondOfDay() / 60
        // A window that wraps midnight never counts as passed.
        return plan.scheduleEnabled && plan.fromMin < plan.toMin && m >= plan.toMin
    }

    /** Сколько миллисекунд осталось до начала следующего сеанса (не меньше нуля). */
    fun untilNextSessionMs(prefs: ControlSettings, now: LocalDateTime = TrustedClock.localNow()): Long =
        Duration.between(now, nextSessionStart(prefs, now)).toMillis().coerceAtLeast(0)

    /** how many ms until the restriction triggers (schedule end or limit depletion); null if it won't trigger. */
    fun msUntilRestricted(prefs: ControlSettings, now: LocalDateTime = TrustedClock.localNow()): Long? {
        if (timeRestricted(prefs, now)) return null
        if (inSchool(prefs, now)) return null
        val today = now.toLocalDate()
        val plan = prefs.planFor(today)
        var ms: Long? = null
        if (plan.limitEnabled) ms = prefs.remainingMs
        if (plan.scheduleEnabled && plan.fromMin != plan.toMin) {
            var end = today.atTime(plan.toMin / 60, plan.toMin % 60)
            // A restriction returns earlier, so here now is inside the window. An end not after
            // now lies on the next day, e.g. 22:00–07:00 at 23:00 gives 8 h.
            if (!end.isAfter(now)) end = end.plusDays(1)
            val toEnd = Duration.between(now, end).toMillis()
            // The earlier of limit depletion and window end wins.
            ms = if (ms == null) toEnd else minOf(ms, toEnd)
        }
        return ms
    }

    fun nextSessionText(prefs: ControlSettings, now: LocalDateTime = TrustedClock.localNow()): String {
        val t = nextSessionStart(prefs, now)
        val hm = t.format(DateTimeFormatter.ofPattern("HH:mm"))
        val d = t.toLocalDate()
        return when (d) {
            now.toLocalDate() -> tr("в $hm", "at $hm", "a las $hm")
            now.toLocalDate().plusDays(1) -> tr("завтра с $hm", "tomorrow from $hm", "mañana desde las $hm")
            else -> t.format(DateTimeFormatter.ofPattern("EE", Lang.locale)) + tr(" с $hm", " from $hm", " desde las $hm")
        }
    }
}

/** "15 min" / "1 h 5 min" — minutes rounded UP. */
fun formatDuration(ms: Long): String {
    // Rounds up: 1 ms and 60 000 ms both give 1 min, 60 001 ms gives 2 min. Negative input shows
    // "0 min".
    val mins = (ms.coerceAtLeast(0) + 59_999) / 60_000
    val h = mins / 60; val m = mins % 60
    return when {
        h == 0L -> tr("$m мин", "$m min", "$m min")
        m == 0L -> tr("$h ч", "$h h", "$h h")
        else -> tr("$h ч $m мин", "$h h $m min", "$h h $m min")
    }
}

/** Used time, rounded DOWN to whole minutes. */
fun formatUsed(ms: Long): String =
    formatDuration(ms.coerceAtLeast(0) / 60_000 * 60_000)

/** "Limits lifted until ..." with the end time from pausedUntil; Long.MAX_VALUE means indefinitely. */
fun liftedText(pausedUntil: Long): String {
    // The sentinel is checked first so it is never shown as a date.
    if (pausedUntil == Long.MAX_VALUE)
        return tr("Ограничения сняты бессрочно",
            "Limits lifted indefinitely",
            "Límites quitados sin plazo")
    val end = Instant.ofEpochMilli(pausedUntil).atZone(TrustedClock.zone()).toLocalDateTime()
    val today = TrustedClock.today()
    val day = when (end.toLocalDate()) {
        today -> ""
        today.plusDays(1) -> tr("завтра ", "tomorrow ", "mañana ")
        else -> end.format(DateTimeFormatter.ofPattern("dd.MM "))
    }
    val at = end.format(DateTimeFormatter.ofPattern("HH:mm"))
    return tr("Ограничения сняты до $day$at",
        "Limits lifted until $day$at",
        "Límites quitados hasta $day$at")
}

/**
 * For example, 545 gives "09:05".
 */
fun formatClock(minOfDay: Int) = "%02d:%02d".format(minOfDay / 60, minOfDay % 60)
