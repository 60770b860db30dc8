package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun

/** Background of the "in review" status panel. */
private val Chip = Color(0xFFE2E1DB)

/** A duty card: a bordered panel with art, title, subtitle and a panel for the run's status. */
@Composable
private fun IndDutyCard(run: TaskRun, task: TaskDef?, onSubmit: () -> Unit) {
    // Clip and border use the same IndCut shape, so the outline follows the cut corners.
    Row(modifier = Modifier.fillMaxWidth().heightIn(min = 120.ip).clip(IndCut(14.ip)).border(1.dp, Ind.ink.copy(alpha = 0.25f), IndCut(14.ip)).padding(10.ip), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        com.telvenix.ui.IndArtBox(run.title, 170, 100, R.drawable.ind_ic_clipboard)
        Spacer(Modifier.width(18.ip))
        // With weight 1f the text column takes whatever width remains after the art box and the
        // fixed status panel.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            IndDisplay(run.title, 36, Ind.ink, maxLines = 2)
            // An open run's subtitle comes from lwRunSubtitle, and a missing task counts as no
            // photo. Any other run shows the task's schedule text, which is null when the task is
            // missing.
            val subtitle = if (run.open) lwRunSubtitle(run, task?.photo == true).first else task?.scheduleText()
            // A null subtitle draws nothing, so the title alone fills the column.
            subtitle?.let { IndText(it, 24, Ind.muted, maxLines = 2) }
        }
        Spacer(Modifier.width(10.ip))
        Box(modifier = Modifier.width(250.ip), contentAlignment = Alignment.TopStart) {
            when (lwStatus(run)) {
                // Only an open run gets a clickable panel, so onSubmit can't fire for runs under
                // review, done or failed.
                LwRunStatus.OPEN -> Box(modifier = Modifier.fillMaxWidth().heightIn(min = 76.ip).clip(IndCut(10.ip)).background(Ind.lime).clickable { onSubmit() }, contentAlignment = Alignment.Center) { IndDisplay(tr("Сдать", "Hand in", "Entregar"), 36, Ind.ink, maxLines = 1) }
                LwRunStatus.WAITING -> Column(modifier = Modifier.fillMaxWidth().clip(IndCut(10.ip)).background(Chip).padding(horizontal = 14.ip, vertical = 10.ip), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { IndText(tr("На проверке", "In review", "En revisión"), 26, Ind.ink, maxLines = 1); IndText(tr("Ждёт решения родителя", "Waiting for the parent", "Espera a los padres"), 20, Ind.muted, maxLines = 2) }
                // When runPoints gives null, a word of praise takes the place of the points.
                LwRunStatus.DONE -> Row(modifier = Modifier.fillMaxWidth().clip(IndCut(10.ip)).background(Ind.lime.copy(alpha = 0.25f)).padding(horizontal = 12.ip, vertical = 10.ip), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.size(44.ip).background(Ind.lime, CircleShape), contentAlignment = Alignment.Center) { IndIcon(R.drawable.ind_ic_check, 28, Ind.ink) }; Spacer(Modifier.width(10.ip)); Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { IndDisplay(tr("Выполнено", "Done", "Hecho"), 28, Ind.ink, maxLines = 1); IndText(runPoints(run) ?: tr("Молодец!", "Well done!", "¡Bien hecho!"), 22, Ind.ink, maxLines = 1) } }
                LwRunStatus.FAILED -> IndText(runStatus(run).first, 24, Ind.danger, maxLines = 3)
            }
        }
    }
}
