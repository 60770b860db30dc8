package com.telvenix.data

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder

/** Today's usage per app and the day history, from the system's foreground events. */
@RunWith(RobolectricTestRunner::class)
class UsageReportTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun event(pkg: String, type: Int, at: Long) = shadowOf(ctx.getSystemService(UsageStatsManager::class.java))
        .addEvent(EventBuilder.buildEvent().setPackage(pkg).setClass("$pkg.Main").setTimeStamp(at).setEventType(type).build())

    @Test fun todayCountsForegroundSpansOfAMinuteOrMore() {
        val now = System.currentTimeMillis()
        val t0 = maxOf(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), now - 3 * 60_000L)
        event("com.game", UsageEvents.Event.ACTIVITY_RESUMED, t0)
        event("com.chat", UsageEvents.Event.ACTIVITY_RESUMED, t0 + 90_000)   // the game's span ends here
        event("com.chat", UsageEvents.Event.ACTIVITY_PAUSED, t0 + 120_000)   // 30 s: under a minute
        val rows = UsageReport.today(ctx)
        assertEquals(listOf("com.game" to 90_000L), rows.map { it.pkg to it.ms })
        val day = DayHistory.days(ctx, SchoolPlan(), n = 1).single()
        assertEquals(LocalDate.now().toString(), day.date)
        assertEquals(90_000L, day.totalMs)
        assertEquals(day, DayUsage.fromJson(day.toJson()))
    }
}
