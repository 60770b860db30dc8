package com.telvenix.data

import android.app.usage.UsageStatsManager
import android.content.Context
import com.telvenix.logic.Exempt
import java.time.LocalDate
import java.time.ZoneId

/**
 * "Dnes" — kolik času strávilo dítě v jednotlivých aplikacích (čas od půlnoci),
 * z událostí popředí. Zdroj: systémový UsageStatsManager. Aplikace pod minutu
 * a vyjmuté aplikace se vynechávají.
 */
object UsageReport {

    data class Row(val pkg: String, val label: String, val ms: Long)

    fun today(ctx: Context): List<Row> {
        val usm = ctx.getSystemService(UsageStatsManager::class.java) ?: return emptyList()
        /**
         * The report starts at local midnight in the device's zone, so it resets with the calendar
         * day.
         */
        val from = LocalDate.now().atStartOfDay(ZoneId.systemDefault())
            .toInstant().toEpochMilli()
        val now = System.currentTimeMillis()
        val ms = HashMap<String, Long>()
        val events = usm.queryEvents(from, now)
        ForegroundSpans.collect(events, now).forEach { (pkg, begin, end) ->
            ms[pkg] = (ms[pkg] ?: 0L) + (end - begin)
        }
        /**
         * Totals under one minute are dropped, so 59,999 ms is hidden. Rows are sorted longest
         * first.
         */
        return ms.filter { (pkg, v) ->
                v >= 60_000L && !Exempt.isExempt(ctx, pkg) }
            .map { (pkg, v) -> Row(pkg, InstalledApps.label(ctx, pkg), v) }
            .sortedByDescending { it.ms }
    }
}
