package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TaskRun

/** The child's currently-taken task. Hand-in is big + lime (the main act); drop is an outlined box beside it. */
@Composable
private fun IndTakenCard(run: TaskRun, penalty: Int, onSubmit: () -> Unit, onAbandon: () -> Unit) {
    Column(Modifier.fillMaxWidth().clip(IndCut(18.ip)).background(Ind.panel).padding(14.ip),
        verticalArrangement = Arrangement.spacedBy(14.ip)) {
        // Sizing the row to its children's minimum intrinsic height gives the art box and text
        // column one shared, definite height.
        Row(Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.Top) {
            IndArtBox(run.title, 240, 160, R.drawable.ind_ic_tool)
            Column(Modifier.weight(1f).padding(start = 22.ip)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IndDisplay(run.title, 42, Ind.onPanel, Modifier.weight(1f), maxLines = 2)
                    // Points appear only when runPoints returns a value; otherwise the weighted
                    // title takes the full width.
                    runPoints(run)?.let { p -> IndDisplay(p, 40, Ind.onPanel, maxLines = 1) }
                }
                IndRule(Modifier.padding(vertical = 10.ip))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IndIcon(R.drawable.ind_ic_clock_bold, 54, Ind.lime)
                    Spacer(Modifier.width(16.ip))
                    // Only the first element of the status pair is shown here.
                    IndText(runStatus(run).first, 28, Ind.onPanel, Modifier.weight(1f), maxLines = 2)
                }
            }
        }
        // Action buttons are drawn only while the run is open, so a closed run shows just its
        // details and no hand-in or drop.
        if (run.open) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.ip), verticalAlignment = Alignment.Top) {
                // Hand in — big lime slab.
                Box(Modifier.weight(1f).heightIn(80.ip).clip(IndCut(10.ip)).background(Ind.lime)
                    .clickable(onClick = onSubmit), contentAlignment = Alignment.Center) {
                    IndDisplay(tr("Сдать", "Hand in", "Entregar"), 36, Ind.ink, maxLines = 1)
                }
                // Drop — equal-weight outlined secondary, showing the penalty if any.
                Box(Modifier.weight(1f).heightIn(80.ip).clip(IndCut(10.ip))
                    .border(1.5.dp, Ind.onPanel, IndCut(10.ip)).clickable(onClick = onAbandon),
                    contentAlignment = Alignment.Center) {
                    // The penalty is appended only when above zero, so zero or negative shows the
                    // bare label; a penalty of 5 reads "Drop −5" in English.
                    IndDisplay(tr("Бросить", "Drop", "Dejar") + if (penalty > 0) " −$penalty" else "", 36, Ind.onPanel, maxLines = 1)
                }
            }
        }
    }
}
