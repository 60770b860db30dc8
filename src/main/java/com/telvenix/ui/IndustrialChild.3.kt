package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

@Composable
fun IndOfferRow(run: TaskRun, s: TasksState, onClick: () -> Unit) {
    val def = s.task(run.taskId)
    // Only the first component of the subtitle result is used, and an unknown task counts as
    // having no photo.
    val (sub) = lwRunSubtitle(run, def?.photo == true)
    val shape = IndCut(ip(12))
    // Clicks are attached only when the run is open, and before the padding, so the whole padded
    // row is the tap target while closed rows ignore taps.
    Row(
        Modifier.fillMaxWidth().heightIn(min = ip(120)).clip(shape)
            .border(1.dp, Ind.ink.copy(alpha = .25f), shape)
            .then(if (run.open) Modifier.clickable(onClick = onClick) else Modifier).padding(ip(10)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Item-specific art; if this task's name is unknown, fall back to the
        // generic tool tile so the row is never a blank box.
        val art = indTaskArt(run.title)
        Box(
            Modifier.size(ip(210), ip(110)).clip(IndCut(ip(10))).background(Color(0xFFE2E1DB)),
            contentAlignment = Alignment.Center
        ) {
            if (art != null) Image(
                painter = painterResource(art), contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
            ) else IndIcon(R.drawable.ind_ic_tool, 56, Ind.ink)
        }
        // The weighted column takes whatever width the fixed art tile, points and chevron leave.
        Column(Modifier.weight(1f).padding(start = ip(26))) {
            IndText(run.title, 34, Ind.ink, maxLines = 2)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_clock_bold, 30, Ind.muted)
                Spacer(Modifier.width(ip(10)))
                IndText(sub, 24, Ind.muted, maxLines = 2)
            }
        }
        // A run with no points value shows nothing here.
        runPoints(run)?.let { IndDisplay(it, 36, color = Ind.ink, maxLines = 1) }
        Spacer(Modifier.width(ip(14)))
        // The chevron uses the same run.open test as the click handler, so only tappable rows show
        // it.
        if (run.open) IndChevron(Ind.ink, 28)
    }
}
