package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.remote.TaskRun

// Round status mark for a task run: a check on lime when done, an hourglass while waiting,
// an empty ring when open and a red cross when failed.
@Composable
private fun IndRunMark(run: TaskRun) {
    // Every branch keeps the same 52 size, so marks for different states take equal space and line
    // up.
    when (lwStatus(run)) {
        // The check is drawn at 34, smaller than the other icons' 40, so it fits inside the filled
        // circle.
        LwRunStatus.DONE -> Box(Modifier.size(52.ip).background(Ind.lime, CircleShape), contentAlignment = Alignment.Center) {
            IndIcon(R.drawable.ind_ic_check, 34, Ind.ink)
        }
        LwRunStatus.WAITING -> Box(Modifier.size(52.ip), contentAlignment = Alignment.Center) {
            IndIcon(R.drawable.ind_ic_hourglass, 40, Ind.ink)
        }
        // Open has no icon; only the 2 dp ring is drawn.
        LwRunStatus.OPEN -> Box(Modifier.size(52.ip).border(2.dp, Ind.ink, CircleShape))
        LwRunStatus.FAILED -> Box(Modifier.size(52.ip), contentAlignment = Alignment.Center) {
            IndIcon(R.drawable.ind_ic_close, 40, Ind.danger)
        }
    }
}
