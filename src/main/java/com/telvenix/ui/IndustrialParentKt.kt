package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.logic.Rules
import com.telvenix.logic.liftedText
import com.telvenix.logic.tr
import com.telvenix.remote.RemoteControlSettings

// Draws one child's status row: a pause, school or break state when one applies,
// and the count of pending decisions.
@Composable
internal fun IndChildStatusRow(s: RemoteControlSettings, pending: Int, onPending: () -> Unit) {
    // The checks run in order, pause before school before break, so at most one state is chosen
    // even when several rules hold.
    val paused = Rules.pauseWorks(s)
    val school = !paused && Rules.inSchool(s)
    val resting = !paused && !school && Rules.timeRestricted(s)
    // Icon, title and optional second line for the active state.
    val status = when {
        // A pause has no second line.
        paused -> Triple(
            R.drawable.ind_ic_pause, liftedText(s.pausedUntil), null as String?,
        )
        school -> Triple(
            R.drawable.ind_ic_cap,
            tr("Школа", "School", "Escuela"),
            tr("только школьные", "school apps only", "solo apps escolares"),
        )
        resting -> Triple(
            R.drawable.ind_ic_bed,
            tr("Отдых", "Break", "Descanso"),
            tr("снова ${Rules.nextSessionText(s)}", "back ${Rules.nextSessionText(s)}", "de nuevo ${Rules.nextSessionText(s)}"),
        )
        else -> null
    }
    // No status and nothing to decide: draw nothing.
    if (status == null && pending == 0) return

    IndRule(Modifier.padding(top = 16.ip, bottom = 12.ip))
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (status != null) {
            IndIcon(status.first, 40, Ind.onPanel)
            Spacer(Modifier.width(12.ip))
            Column(Modifier.weight(1f)) {
                IndText(status.second, 24, Ind.onPanel, maxLines = 2)
                status.third?.let { IndText(it, 24, Ind.onPanel, maxLines = 2) }
            }
        } else {
            // Without a status, this weighted spacer pushes the pending group to the row's end.
            Spacer(Modifier.weight(1f))
        }
        if (pending > 0) {
            // The divider appears only when a status sits on its left.
            if (status != null) {
                Box(
                    Modifier
                        .padding(horizontal = 14.ip)
                        .width(1.dp)
                        .height(44.ip)
                        .background(Ind.line),
                )
            }
            // When a status is shown, with weight 1.4 against the status column's 1, this group may
            // take the larger share of the row. Because fill is false, it stays at its own width when
            // shorter, and heightIn keeps the tap target at least 48dp tall.
            Row(
                Modifier
                    .then(if (status != null) Modifier.weight(1.4f, fill = false) else Modifier)
                    .clickable(onClick = onPending)
                    .heightIn(min = 48.dp)
                    .clearAndSetSemantics {
                        // This replaces the icon, label and number with one spoken label that
                        // carries the count, so a screen reader reads the group once.
                        contentDescription =
                            tr("Ждут решения: $pending", "Awaiting you: $pending", "Esperan: $pending")
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IndIcon(R.drawable.ind_ic_hourglass, 36, Ind.lime)
                Spacer(Modifier.width(8.ip))
                // The text label is shown only below font scale 1.6 on screens at least 390dp wide.
                val expanded = LocalDensity.current.fontScale < 1.6f &&
                    LocalConfiguration.current.screenWidthDp >= 390
                if (expanded) {
                    IndText(
                        tr("Ждут решения:", "Awaiting you:", "Esperan:"),
                        24,
                        Ind.onPanel,
                        modifier = Modifier.weight(1f, fill = false),
                        maxLines = 2,
                    )
                }
                Spacer(Modifier.width(8.ip))
                // The count is always shown, even when the label is hidden.
                IndDisplay(pending.toString(), 44, Ind.lime, maxLines = 1)
                Spacer(Modifier.width(8.ip))
                IndChevron(Ind.onPanel, 24)
            }
        }
    }
}
