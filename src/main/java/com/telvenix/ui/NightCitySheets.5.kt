package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.logic.Lang
import com.telvenix.logic.tr
import com.telvenix.logic.formatDuration
import com.telvenix.remote.ChildState
import java.time.LocalDate
import java.time.format.TextStyle
import androidx.compose.ui.text.font.FontWeight

/* ---------------- STATS ---------------- */

@Composable
fun NightCityStats(
    child: ChildState,
    labels: Map<String, String>,
    premium: Boolean,
    onPremium: () -> Unit,
) {
    // The selection starts on the last week entry, which the chart treats as today. It is keyed on
    // child.id, so switching to another child resets it, while refreshed data for the same child
    // keeps the chosen day.
    var sel by remember(child.id) { mutableIntStateOf(child.week.lastIndex) }
    val day = statsDay(child, sel)
    val s = remember(child) { child }

    Box(Modifier.fillMaxWidth().height(480.np)) {
        SArt(R.drawable.nc_07_01_statistics_hero, Modifier.matchParentSize(), ContentScale.FillBounds)
        NcSceneKid(
            child, NcPose.PHONE,
            Modifier.offset(60.np, 0.np).size(560.np, 480.np),
        )
        Box(
            Modifier.align(Alignment.BottomEnd).padding(end = 30.np, bottom = 30.np)
                .size(300.np, 90.np),
        ) {
            SArt(R.drawable.nc_07_02_button, Modifier.matchParentSize(), ContentScale.FillBounds)
            Row(
                Modifier.matchParentSize().padding(start = 26.np), verticalAlignment = Alignment.CenterVertically,
            ) {
                NcIcon(R.drawable.nc_ic_calendar, 36)
                Spacer(Modifier.width(14.np))
                NcDisplay(day.title, 34)
            }
        }
    }

    Box(Modifier.fillMaxWidth().height(310.np)) {
        SArt(R.drawable.nc_07_03_usage_summary, Modifier.matchParentSize(), ContentScale.FillBounds)
        Column(Modifier.padding(horizontal = 36.np, vertical = 30.np)) {
            NcText(tr("Использование устройства", "Device use", "Uso del dispositivo"), 34, Nc.text,
                fontWeight = FontWeight.Bold, maxLines = 1)
            Row(verticalAlignment = Alignment.Bottom) {
                NcDisplay(formatDuration(day.totalMs), 96, modifier = Modifier.weight(1f))
                // The "of" part appears only while the weekday limit is enabled. Minutes become
                // ms, so 90 becomes 5,400,000.
                s.weekday.limitMin.takeIf { s.weekday.limitEnabled }?.let { limit ->
                    NcText(
                        tr("из ${formatDuration(limit * 60000L)}", "of ${formatDuration(limit * 60000L)}", "de ${formatDuration(limit * 60000L)}"),
                        32, color = Nc.muted, maxLines = 1,
                        modifier = Modifier.padding(bottom = 18.np))
                }
            }

            // This is computed even when the limit is disabled. coerceAtLeast(1) avoids dividing
            // by zero for a zero limit, and the clamp keeps an overrun inside the track. For
            // example, 3 h used of a 120 min limit (7,200,000 ms) gives 1.5, which draws a full
            // bar.
            val limitMs = s.weekday.limitMin * 60000L
            Box(
                Modifier.padding(top = 12.np).fillMaxWidth().height(22.np)
                    .clip(RoundedCornerShape(11.np)),
            ) {
                SArt(R.drawable.nc_07_progress_track, Modifier.matchParentSize(), ContentScale.FillBounds)
                Box(
                    Modifier.fillMaxWidth(
                        (day.totalMs.toFloat() / limitMs.coerceAtLeast(1)).coerceIn(0f, 1f)
                    ).fillMaxHeight(),
                ) {
                    SArt(R.drawable.nc_07_progress_fill, Modifier.fillMaxSize(), ContentScale.FillBounds)
                }
            }

            // This shows the device with the latest lastSeen. Nothing is drawn when the list is
            // empty.
            child.devices.maxByOrNull { it.lastSeen }?.let {
                Row(Modifier.padding(top = 16.np), verticalAlignment = Alignment.CenterVertically) {
                    NcIcon(R.drawable.nc_ic_phone, 32, Nc.muted)
                    NcText(it.model, 26, Nc.muted, maxLines = 1,
                        modifier = Modifier.padding(start = 12.np))
                }
            }
        }
    }

    Box(Modifier.fillMaxWidth().height(470.np)) {
        SArt(R.drawable.nc_07_04_weekly_chart, Modifier.matchParentSize(), ContentScale.FillBounds)
        Column(Modifier.matchParentSize().padding(horizontal = 30.np, vertical = 24.np)) {
            NcDisplay(tr("За неделю", "This week", "Esta semana"), 64)
            // The floor of 1 stops an empty week (maxOrNull is null) or an all-zero week from
            // dividing by zero below.
            val top = (child.week.maxOrNull() ?: 1L).coerceAtLeast(1L)
            val today = LocalDate.now()
            Row(
                Modifier.fillMaxWidth().weight(1f).padding(top = 10.np),
                horizontalArrangement = Arrangement.spacedBy(14.np),
                verticalAlignment = Alignment.Bottom,
            ) {
                child.week.forEachIndexed { i, value ->
                    val date = today.minusDays((child.week.size - 1 - i).toLong())
                    Column(
                        Modifier.weight(1f).fillMaxHeight().clickable { sel = i },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Bottom,
                    ) {
                        NcDisplay(barLabel(value), 24,
                            color = if (i == sel) Nc.magenta else Nc.text,
                            maxLines = 2, align = TextAlign.Center)
                        Spacer(Modifier.height(6.np))
                        Box(
                            Modifier.fillMaxWidth().fillMaxHeight((value.toFloat() / top.toFloat() * 0.7f).coerceAtLeast(0.03f)),
                        ) {
                            SArt(
                                if (i == sel) R.drawable.nc_07_chart_bar_pink
                                else R.drawable.nc_07_chart_bar_cyan,
                                Modifier.fillMaxSize(), ContentScale.FillBounds,
                            )
                        }
                        Spacer(Modifier.height(8.np))
                        // The first letter is uppercased for locales whose short weekday names are
                        // lowercase.
                        NcText(date.dayOfWeek.getDisplayName(TextStyle.SHORT, Lang.locale).replaceFirstChar { it.uppercase() }, 26,
                            color = if (i == sel) Nc.magenta else Nc.muted,
                            maxLines = 1)
                    }
                }
            }
        }
    }
    NcText(weekHint(), 26, Nc.muted)

    // Both the English title and the other translations switch to the "today" wording only when
    // the last entry is selected.
    val avgTitle = if (sel == child.week.lastIndex) "Apps today" else "Apps"
    AvgRows(child, premium) {}
    NcDisplay(tr(if (sel == child.week.lastIndex) "Приложения сегодня" else "Приложения",
        avgTitle, if (sel == child.week.lastIndex) "Apps hoy" else "Apps"), 64)

    // The rows loop below draws nothing in this case, so this text is the only content.
    if (day.apps.isEmpty()) {
        NcText(day.emptyText, 28, Nc.muted, maxLines = 3,
            modifier = Modifier
                .fillMaxWidth()
                .ncPanel()
                .padding(26.np))
    }
    // Bars are relative to the day's top app, so it fills the track and one with half its time
    // fills half. The fallback of 1f is used only for an empty list, where no row is drawn.
    val maxApp = day.apps.maxOfOrNull { it.second }?.toFloat() ?: 1f
    day.apps.forEachIndexed { idx, (pkg, ms) ->
        Column(
            Modifier
                .fillMaxWidth()
                .ncCutPanel(cut = 0.12f)
                .padding(horizontal = 26.np, vertical = 14.np),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                NcText(labels[pkg] ?: pkg, 30, Nc.text, maxLines = 1, modifier = Modifier.weight(1f))
                NcDisplay(formatDuration(ms), 40)
            }
            Box(
                Modifier.padding(top = 8.np).fillMaxWidth().height(10.np)
                    .clip(RoundedCornerShape(5.np)),
            ) {
                SArt(R.drawable.nc_07_progress_track, Modifier.matchParentSize(), ContentScale.FillBounds)
                Box(Modifier.fillMaxWidth(
                    ms.toFloat() / maxApp,
                ).fillMaxHeight()) {
                    // Even and odd rows alternate fill art.
                    SArt(
                        if (idx % 2 == 0) R.drawable.nc_07_chart_bar_pink
                        else R.drawable.nc_07_progress_fill,
                        Modifier.fillMaxSize(), ContentScale.FillBounds,
                    )
                }
            }
        }
    }

    // The school section appears only when the selected day carries school data.
    day.school?.let { sc ->
        NightCitySection(schoolTitle(sc)) {
            Row(verticalAlignment = Alignment.Top) {
                NcText(tr("Всего", "Total", "Total"), 30, Nc.text, modifier = Modifier.weight(1f),
                    maxLines = 1)
                NcDisplay(formatDuration(sc.totalMs), 40)
            }
            if (sc.apps.isEmpty())
                NcText(schoolEmptyText(), 28, Nc.muted, maxLines = 2)
            sc.apps.forEach { (p, ms) ->
                Row(verticalAlignment = Alignment.Top) {
                    NcText(labels[p] ?: p, 28, Nc.text, maxLines = 1, modifier = Modifier.weight(1f))
                    NcText(formatDuration(ms), 28, Nc.muted, maxLines = 1)
                }
            }
        }
    }

    // The lock is drawn only for non-premium users.
    if (!premium) PremiumLock(
        tr("Среднее за месяц и сравнение", "Monthly average and comparison", "Media mensual y comparación"),
        onPremium,
    )
}
