package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.logic.Lang
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import java.time.LocalDate
import java.time.format.TextStyle

/**
 * Shows the day's total use, the daily limit when enabled, and a tappable bar chart of child.week
 * with one column per entry.
 */
@Composable
fun AnimeStats(child: ChildState, day: StatsDay) {
    // Today's bar is selected first; with an empty week lastIndex is -1, so no bar is highlighted.
    var sel by remember { mutableIntStateOf(child.week.lastIndex) }
    AnPanel {
        Column(Modifier.padding(40.np)) {
            AnText(
                tr("Использование устройства", "Device use", "Uso del dispositivo"),
                32,
                An.inkMuted,
                maxLines = 1
            )
            Row(verticalAlignment = Alignment.Bottom) {
                AnHand(formatDuration(day.totalMs), 90, An.ink, Modifier.weight(1f), shadow = false)
                // The daily limit is only shown when it is enabled
                child.weekday.limitMin.takeIf { child.weekday.limitEnabled }?.let { limit ->
                    AnText(
                        tr(
                            "из " + formatDuration(limit * 60000L),
                            "of " + formatDuration(limit * 60000L),
                            "de " + formatDuration(limit * 60000L)
                        ),
                        30,
                        An.inkMuted,
                        Modifier.padding(bottom = 16.np),
                        maxLines = 1
                    )
                }
            }
            // Bars are scaled against the busiest day of the week
            val max = (child.week.maxOrNull() ?: 1L).coerceAtLeast(1L).toFloat()
            // The last entry of child.week is taken as today; with 7 entries, index 0 is six days
            // ago.
            val today = LocalDate.now()
            val barDrawables = listOf(
                R.drawable.an_ui_chart_bar_lavender,
                R.drawable.an_ui_chart_bar_mint,
                R.drawable.an_ui_chart_bar_peach,
                R.drawable.an_ui_chart_bar_gold,
            )
            Row(
                Modifier.fillMaxWidth().height(420.np).padding(top = 20.np),
                horizontalArrangement = Arrangement.spacedBy(16.np),
                verticalAlignment = Alignment.Bottom
            ) {
                child.week.forEachIndexed { i, ms ->
                    val date = today.minusDays((child.week.size - 1 - i).toLong())
                    Column(
                        Modifier.weight(1f).fillMaxHeight().clickable { sel = i },
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        AnText(
                            barLabel(ms),
                            22,
                            if (i == sel) An.ink else An.inkMuted,
                            maxLines = 2,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(6.np))
                        // The busiest day fills 72% of the column, leaving room for the labels;
                        // with a 2 h max, 1 h gives 0.36. Zero-use days keep a 3% stub so they
                        // stay visible.
                        Box(
                            Modifier.fillMaxWidth()
                                .fillMaxHeight((ms / max * 0.72f).coerceAtLeast(0.03f))
                                .anFrame(
                                    if (i == sel) "chart-bar-gold"
                                    else "chart-bar-${listOf("lavender", "mint", "peach")[i % 3]}",
                                    intArrayOf(9, 9, 9, 9)
                                )
                        )
                        Spacer(Modifier.height(8.np))
                        // Short day names are capitalised because some locales return them in
                        // lower case.
                        val dayName = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Lang.locale)
                            .replaceFirstChar { it.uppercase() }
                        AnText(dayName, 26, if (i == sel) An.ink else An.inkMuted, maxLines = 1)
                    }
                }
            }
            AnText(weekHint(), 26, An.inkMuted, Modifier.padding(top = 20.np), maxLines = 3)
        }
    }
}
