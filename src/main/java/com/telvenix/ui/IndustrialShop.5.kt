package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.Redemption
import java.time.LocalDate

private val Chip = Color(0xFFE2E1DB)
private val IndRed = Color(0xFFE5333A)

/** Одна строка реального расхода: иконка, название, дата и цена. */
@Composable
private fun IndHistoryRow(r: Redemption, today: String) {
    val dayLabel = when (r.date) {
        today -> tr("сегодня", "today", "hoy")
        // The yesterday label is derived from today. If today does not parse as an ISO date, this
        // branch yields null and never matches, so such rows fall through to the day-month label.
        runCatching { LocalDate.parse(today).minusDays(1).toString() }
            .getOrNull() -> tr("вчера", "yesterday", "ayer")
        // "yyyy-MM-dd" -> "dd.MM"
        else -> if (r.date.length >= 10) r.date.substring(8, 10) + "." + r.date.substring(5, 7) else ""
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.ip, vertical = 12.ip),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(70.ip, 56.ip).clip(IndCut(6.ip)).background(Chip),
            contentAlignment = Alignment.Center
        ) {
            IndIcon(
                when (r.kind) {
                    "bedtime" -> R.drawable.ind_ic_moon
                    "custom" -> R.drawable.ind_ic_trophy
                    else -> R.drawable.ind_ic_clock_bold
                },
                34, Ind.ink
            )
        }
        Column(Modifier.weight(1f).padding(start = 18.ip)) {
            IndText(r.label(), 26, Ind.ink, maxLines = 1)
            // Blank parts are dropped, so an empty day label from a short date leaves no stray " ·
            // " separator.
            IndText(
                listOf(dayLabel, r.statusText()).filter { it.isNotBlank() }.joinToString(" · "),
                22, Ind.muted, maxLines = 1
            )
        }
        // The price only shows when it is positive; zero or negative prices hide it.
        if (r.price > 0) {
            IndDisplay("−${r.price}", 34, IndRed, maxLines = 1)
        }
    }
}
