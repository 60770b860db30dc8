/*
 * Builds the child screens' Compose pieces in the industrial style: a two-row header, a round
 * status mark and a tappable offer row for a task run, and a four-tab bottom bar. Sizes use the
 * `.ip` unit and colours come from the Ind tokens throughout. The offer row looks up the run's
 * task definition in TasksState to shape its subtitle, and picks art from the run title. The
 * bottom bar keeps no state of its own: the caller owns the selected index and gets tapped indices
 * back through onSelect.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telvenix.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import com.telvenix.remote.TaskRun
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import com.telvenix.remote.TasksState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.telvenix.logic.tr

// Header for child screens: brand row with the screen time labels, then the title row
// with its trailing content.
@Composable
fun IndChildHeader(
    title: String,
    titleSizePx: Int = 140,
    titleLines: Int = 1,
    right: @Composable () -> Unit = {}
) {
    Row(
        Modifier.fillMaxWidth().padding(start = 26.ip, end = 26.ip, top = 18.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // brand mark + display word mark
        Image(painterResource(R.drawable.ic_minutly_symbol), null, Modifier.size(34.ip, 50.ip))
        Spacer(Modifier.width(10.ip))
        IndDisplay("Minutly", 40, Ind.ink, maxLines = 1)
        // The weighted spacer takes all leftover width, which pushes the bordered label box
        // against the end padding.
        Spacer(Modifier.weight(1f))
        Column(
            Modifier
                .border(1.dp, Ind.ink.copy(alpha = 0.5f))
                .padding(horizontal = 12.ip, vertical = 6.ip)
        ) {
            IndMono("// SCREEN TIME", sizePx = 15, Ind.muted)
            IndMono("FAMILY UNIT", sizePx = 15, Ind.muted)
        }
    }

    // Title row with trailing content
    Row(
        Modifier.fillMaxWidth().padding(start = 26.ip, end = 26.ip, top = 4.ip, bottom = 14.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Row measures weighted children last, so right() keeps its natural width and the title
        // gets only what remains, clipping after titleLines lines.
        IndDisplay(title, titleSizePx, Ind.ink, Modifier.weight(1f), maxLines = titleLines)
        right()
    }
}

// Round status mark for a task run: a check on lime when done, an hourglass while waiting,
// an empty ring when open and a red cross when failed.
@Composable
internal fun IndRunMark(run: TaskRun) {
    // Every branch uses a 52.ip box, so the mark takes the same space in a list whatever the run's
    // status.
    when (lwStatus(run)) {
        LwRunStatus.DONE -> Box(Modifier.size(52.ip).background(Ind.lime, CircleShape), contentAlignment = Alignment.Center) {
            IndIcon(R.drawable.ind_ic_check, 34, Ind.ink)
        }
        LwRunStatus.WAITING -> Box(Modifier.size(52.ip), contentAlignment = Alignment.Center) {
            IndIcon(R.drawable.ind_ic_hourglass, 40, Ind.ink)
        }
        // The open state draws only a 2dp ring and has no content inside it.
        LwRunStatus.OPEN -> Box(Modifier.size(52.ip).border(2.dp, Ind.ink, CircleShape))
        LwRunStatus.FAILED -> Box(Modifier.size(52.ip), contentAlignment = Alignment.Center) {
            IndIcon(R.drawable.ind_ic_close, 40, Ind.danger)
        }
    }
}

/**
 * Shows one task run as a bordered row with art, title, subtitle, optional points and, for open
 * runs only, a chevron.
 */
@Composable
fun IndOfferRow(run: TaskRun, s: TasksState, onClick: () -> Unit) {
    // def is null when the run's taskId is not found in the state; photo == true then yields
    // false, so the subtitle is built as for a task without a photo.
    val def = s.task(run.taskId)
    // Destructuring keeps only the first component of the subtitle result.
    val (sub) = lwRunSubtitle(run, def?.photo == true)
    val shape = IndCut(12.ip)
    // clickable is added only when run.open, so closed runs ignore taps, matching the chevron
    // shown for open runs alone. The clip comes before border and clickable so the ripple stays
    // inside the cut shape, and the padding comes after clickable so the whole row is the tap
    // target.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 120.ip).clip(shape)
            .border(1.dp, Ind.ink.copy(alpha = .25f), shape)
            .then(if (run.open) Modifier.clickable(onClick = onClick) else Modifier).padding(10.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Item-specific art; if this task's name is unknown, fall back to the
        // generic tool tile so the row is never a blank box.
        val art = indTaskArt(run.title)
        Box(
            Modifier.size(210.ip, 110.ip).clip(IndCut(10.ip)).background(Color(0xFFE2E1DB)),
            contentAlignment = Alignment.Center
        ) {
            if (art != null) Image(
                painter = painterResource(art), contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
            ) else IndIcon(R.drawable.ind_ic_tool, 56, Ind.ink)
        }
        Column(Modifier.weight(1f).padding(start = 26.ip)) {
            IndText(run.title, 34, Ind.ink, maxLines = 2)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_clock_bold, 30, Ind.muted)
                Spacer(Modifier.width(10.ip))
                IndText(sub, 24, Ind.muted, maxLines = 2)
            }
        }
        // When runPoints returns null no points text is drawn, but the 14.ip spacer after it is
        // still added.
        runPoints(run)?.let { IndDisplay(it, 36, color = Ind.ink, maxLines = 1) }
        Spacer(Modifier.width(14.ip))
        if (run.open) IndChevron(Ind.ink, 28)
    }
}

/**
 * Нижняя навигация детского экрана в индустриальных токенах: четыре таба,
 * индекс нажатого таба передаётся в [onSelect].
 */
@Composable
fun IndChildNav(selected: Int, onSelect: (Int) -> Unit) {
    // List order fixes the tab indices 0 to 3 that are compared with selected and passed to
    // onSelect. Each label comes from tr with Russian, English and Spanish text.
    val items = listOf(
        R.drawable.ind_ic_home to tr("Главная", "Home", "Inicio"),
        R.drawable.ind_ic_clipboard to tr("Задания", "Tasks", "Tareas"),
        R.drawable.ind_ic_bag to tr("Магазин", "Shop", "Tienda"),
        R.drawable.ind_ic_person to tr("Профиль", "Profile", "Perfil"),
    )
    // The background is applied before navigationBarsPadding, so the ivory fill runs under the
    // system navigation bar while the tabs sit above it.
    Box(
        Modifier.fillMaxWidth().background(Ind.ivory).navigationBarsPadding()
            .padding(start = 12.ip, top = 6.ip, end = 12.ip, bottom = 10.ip),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            Modifier.fillMaxWidth().clip(IndCut(22.ip)).background(Ind.panel).padding(10.ip),
            horizontalArrangement = Arrangement.spacedBy(8.ip),
            verticalAlignment = Alignment.Top,
        ) {
            items.forEachIndexed { i, (icon, label) ->
                val isSelected = i == selected
                Column(
                    modifier = Modifier.weight(1f).heightIn(min = 112.ip)
                        .clip(IndCut(14.ip))
                        .background(if (isSelected) Ind.lime else Color.Transparent)
                        .clickable { onSelect(i) }
                        .semantics { role = Role.Tab; this.selected = isSelected }
                        .padding(vertical = 10.ip),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    IndIcon(icon, 54, if (isSelected) Ind.ink else Ind.onPanel)
                    Spacer(Modifier.height(6.ip))
                    // The selected tab switches its label to the display face at 30, while the
                    // others use body text at 28 in the panel colour.
                    if (isSelected) {
                        IndDisplay(label, sizePx = 30, color = Ind.ink, maxLines = 1)
                    } else {
                        IndText(label, sizePx = 28, color = Ind.onPanel, maxLines = 1)
                    }
                }
            }
        }
    }
}
