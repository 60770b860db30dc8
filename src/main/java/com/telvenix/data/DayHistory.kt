/*
 * Rebuilds per-day usage from UsageStatsManager events over the last n days. Foreground spans are
 * collected once for the whole range and exempt packages dropped; each day, and on school days its
 * school window, is then cut out of those spans by clip.
 */
package com.telvenix.data

import android.app.usage.UsageStatsManager
import android.content.Context
import com.telvenix.logic.Exempt
import java.time.LocalDate
import java.time.ZoneId

object DayHistory {

    /** Последние n дней, считая сегодняшний, с разбивкой по приложениям
     *  (не меньше минуты, по убыванию времени). */
    fun days(ctx: Context, school: SchoolPlan, n: Int = 7): List<DayUsage> {
        val usm = ctx.getSystemService(UsageStatsManager::class.java) ?: return emptyList()
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now()
        val first = today.minusDays(n - 1L)
        val end = System.currentTimeMillis()
        val spans = ForegroundSpans.collect(usm.queryEvents(first.atStartOfDay(zone).toInstant().toEpochMilli(), end), end)
        // Проверка исключений кэшируется по пакету.
        val exempt = HashMap<String, Boolean>()
        val kept = spans.filter { exempt.getOrPut(it.first) { Exempt.isExempt(ctx, it.first) }.not() }

        return (0 until n).map { i ->
            val day = first.plusDays(i.toLong())
            val from = day.atStartOfDay(zone).toInstant().toEpochMilli()
            // Today's range ends at the current time, not at midnight.
            val to = minOf(day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(), end)
            val totals = clip(kept, from, to)
            // Only a same-day school window (fromMin < toMin) is measured; an overnight one yields
            // null.
            val sc = if (school.enabled && school.bySchedule && day.dayOfWeek in school.days && school.fromMin < school.toMin) {
                // The school window is clamped to the day's end, so today counts only up to now.
                val schoolTotals = clip(kept, from + school.fromMin * 60_000L, minOf(from + school.toMin * 60_000L, to))
                SchoolUsage(school.fromMin, school.toMin,
                    schoolTotals.sumOf { it.second },
                    schoolTotals.take(15))
            }
            else null
            DayUsage(day.toString(), totals.sumOf { it.second }, totals.take(20), sc)
        }
    }

    /**
     * Each span adds only its overlap with from..to, so a 09:50–10:20 span against 10:00–11:00
     * adds 20 min. Packages totalling under one minute are dropped and the rest are sorted longest
     * first.
     */
    private fun clip(spans: List<Triple<String, Long, Long>>, from: Long, to: Long): List<Pair<String, Long>> =
        spans.fold(HashMap<String, Long>()) { m, (pkg, s, e) ->
            val ms = minOf(e, to) - maxOf(s, from)
            if (ms > 0) m[pkg] = (m[pkg] ?: 0L) + ms
            m
        }.filterValues { it >= 60_000 }.toList().sortedByDescending { it.second }
}
