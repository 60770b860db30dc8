package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.data.DayPlan
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.RemoteControlSettings

// Hero card for a child; tapping anywhere on it calls [open].
@Composable
private fun ChildCard(
    child: ChildState,
    device: String,
    s: RemoteControlSettings,
    open: () -> Unit,
) {
    Box(Modifier.clickable(onClick = open)) {
        AnHero(
            scene = anChildScene(child, AnScene.CONTROL),
            goalLine = tr("Спокойно, всё рядом", "Calm, all close by", "Tranquilo, todo cerca"),
            name = child.name,
            device = device,
            badge = {
                AnChip(
                    if (s.tamperLock) tr("Защита ждёт вас", "Protection needs you", "La protección te espera")
                    else tr("Защита включена", "Protection on", "Protección activa"),
                    AnTone.SLATE, "shield",
                )
            },
            status = ageText(child.birthDate, child.birthYear)?.let { age -> @Composable { AnChip(age) } },
        )
    }
}

// Today's device use with the daily limit text, plus a timer ring when a limit is set.
@Composable
private fun BoxScope.DayPanel(plan: DayPlan, usedFrac: Float, s: RemoteControlSettings, totalMs: Long) {
    // This column and the ring both sit in the same BoxScope without a shared row. The column's
    // start padding plus width (48 + 560 = 608np) and the ring's size plus end padding (285 + 46 =
    // 331np) only stay clear of each other in a box at least 939np wide.
    Column(
        modifier = Modifier.align(Alignment.CenterStart).padding(start = 48.np).width(560.np),
    ) {
        AnText(tr("Сегодня в устройстве", "On the device today", "Hoy en el dispositivo"), sizeUi = 34, color = An.inkMuted, maxLines = 1)
        Spacer(Modifier.height(16.np))
        // The ring's centre repeats this same formatted usedTodayMs, so both read one value.
        AnHand(formatUsed(s.usedTodayMs), sizeUi = 76, color = An.ink, italic = false)
        Spacer(Modifier.height(16.np))
        // With the limit off, totalMs is never shown.
        val lim = if (plan.limitEnabled) tr("Дневной лимит ${formatDuration(totalMs)}", "Daily limit ${formatDuration(totalMs)}", "Límite diario ${formatDuration(totalMs)}")
                  else tr("Без лимита", "No limit", "Sin límite")
        AnText(lim, sizeUi = 30, color = An.inkMuted, maxLines = 1)
    }
    // The ring appears only with a limit, so usedFrac is ignored otherwise. Its caption uses the
    // same totalMs as the limit line above.
    if (plan.limitEnabled) {
        AnTimerRing(
            usedFrac, formatUsed(s.usedTodayMs),
            tr("из ${formatDuration(totalMs)}", "of ${formatDuration(totalMs)}", "de ${formatDuration(totalMs)}"),
            size = 285, modifier = Modifier.align(Alignment.CenterEnd).padding(end = 46.np), stroke = 50,
        )
    }
}
