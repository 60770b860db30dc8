package com.telvenix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.logic.tr
import com.telvenix.remote.TasksState

// Panel body on the anime profile: phone time used today, the point balance,
// a progress bar of the remaining share and the time left.
@Composable
private fun AnimeProfileUsage(frac: Float, s: TasksState, used: String, left: String) {
    Column(Modifier.padding(40.np)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets this column take the free width, which pushes the point balance to
            // the right edge.
            Column(Modifier.weight(1f)) {
                AnText(tr("Сегодня в телефоне", "On the phone today", "Hoy con el teléfono"), 32, An.inkMuted, maxLines = 1)
                AnHand(used, 72, An.ink, tilt = false)
            }
            AnPoints(s.balance)
        }
        Spacer(Modifier.height(24.np))
        // frac is the share already used, so the bar shows what remains: frac 0.25 fills the bar
        // to 0.75.
        AnProgress(1f - frac, AnTone.MINT)
        Row(Modifier.padding(top = 14.np)) {
            // The weight here pushes the remaining time to the right end of the row.
            AnText(tr("Осталось", "Left", "Queda"), 30, An.inkMuted, Modifier.weight(1f), maxLines = 1)
            AnText(left, 30, An.inkMuted, maxLines = 1)
        }
    }
}

/**
 * Stat tile with the value on top and its label below, each kept to one line.
 */
@Composable
private fun AnStatTile(value: String, label: String, art: Int, tone: AnTone, modifier: Modifier) {
    AnPanel(tone, modifier) {
        Column {
            AnText(value, 44, An.ink, maxLines = 1)
            AnText(label, 26, An.inkMuted, maxLines = 1)
        }
    }
}
