package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

// One duty row: mark, title, subtitle (hidden once approved), points and a chevron.
// The row is clickable only while the run is open.
@Composable
private fun IndDutyRow(run: TaskRun, state: TasksState, onClick: () -> Unit) {
    val def = state.task(run.taskId)
    // A run whose task definition is missing counts as having no photo. Only the subtitle text is
    // used here.
    val (sub, _) = lwRunSubtitle(run, def?.photo == true)
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 90.ip).let { if (run.open) it.clickable(onClick = onClick) else it }.padding(horizontal = 16.ip, vertical = 10.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndRunMark(run)
        Spacer(Modifier.width(30.ip))
        // The weighted column takes all leftover width, which keeps points and chevron at the
        // row's end.
        Column(Modifier.weight(1f)) {
            IndText(run.title, 34, Ind.ink, maxLines = 2)
            if (run.status != "approved") IndText(sub, 24, Ind.muted, maxLines = 2)
        }
        // Points and their trailing gap appear only when runPoints returns a value.
        runPoints(run)?.let { p ->
            IndDisplay(p, 32, Ind.ink, maxLines = 1)
            Spacer(Modifier.width(14.ip))
        }
        // The chevron shows exactly when the row is clickable.
        if (run.open) IndChevron(Ind.ink, 28)
    }
}
