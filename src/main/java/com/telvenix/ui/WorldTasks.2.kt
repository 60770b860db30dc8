package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

private val JobViolet = Color(0xFF7762A8)

/* every mission at once: what's owed today, what you took, and the board */
@Composable
private fun TasksAll(
    s: TasksState, gender: String,
    onRun: (TaskRun) -> Unit, onAbandon: (TaskRun) -> Unit,
    onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit,
) {
    /* --- Required today --- */
    val doneToday = s.todayDuties.count { it.status == "approved" || it.status == "submitted" }
    // Submitted duties count as done here even before approval, and the counter is hidden when
    // there are no duties.
    Section(
        tr("Обязательные сегодня", "Required today", "Obligatorias hoy"),
        if (s.todayDuties.isNotEmpty()) "$doneToday/${s.todayDuties.size}" else null,
    ) {
        if (s.todayDuties.isEmpty()) {
            Note(tr("На сегодня обязательных нет.", "Nothing required today.", "Hoy no hay obligatorias."))
        }
        s.todayDuties.forEach { r ->
            val def = s.task(r.taskId)
            InnerTask(
                r.title, runMeta(r, def?.photo == true),
                runStatus(r).second ?: Lw.muted, pointsOf(r), lwStatus(r),
                if (r.open) ({ onRun(r) }) else null,
            )
        }
    }
    Spacer(Modifier.height(28.px))

    /* --- Jobs taken --- */
    val taken = s.takenOffers
    // Only open runs count against the limit, so handed-in or finished jobs free a slot. With
    // maxTaken 3, two open and one submitted show "2/3", and one more can be taken.
    val takenOpen = taken.count { it.open }
    Section(tr("Мои подработки", "My jobs", "Mis trabajos"), "$takenOpen/${s.config.maxTaken}") {
        if (taken.isEmpty()) {
            Note(tr("Ничего не взято. Выбери на доске ниже.", "Nothing taken. Pick one from the board below.", "Nada cogido. Elige uno del tablero."))
        }
        taken.forEach { r ->
            val def = s.task(r.taskId)
            // Only the first meta entry gets the "extra job" suffix, so the tag appears once.
            val meta = runMeta(r, def?.photo == true).mapIndexed { i, m ->
                if (i == 0) m.copy(second = m.second + " · " + tr("подработка", "extra job", "trabajo extra")) else m
            }
            // If the task definition is missing, the penalty is 0, and the Drop label then shows
            // no penalty figure.
            val penalty = s.task(r.taskId)?.penalty ?: 0
            // The status label is left out while a job is open or submitted, because the action
            // buttons or the colour already show that state.
            InnerTask(
                r.title,
                meta,
                runStatus(r).second ?: JobViolet, pointsOf(r),
                if (r.open || r.status == "submitted") null else lwStatus(r),
                null,
                Color(0xFFEEE9FF), Color(0xFFD9CFF7), Color(0xFFF8F5FF),
                actions = if (!r.open) null else ({
                    Row(horizontalArrangement = Arrangement.spacedBy(22.px), verticalAlignment = Alignment.Top) {
                        WorldSmallButton(tr("Сдать", "Hand in", "Entregar"), true, Modifier.weight(1f)) { onRun(r) }
                        WorldSmallButton(
                            tr("Бросить", "Drop", "Dejar") + if (penalty > 0) " −$penalty" else "",
                            false, Modifier.weight(1f), Lw.red,
                        ) { onAbandon(r) }
                    }
                }),
            )
        }
    }
    Spacer(Modifier.height(28.px))

    /* --- The board: come and take something --- */
    Box(Modifier.fillMaxWidth()) {
        // This uses the same open-only count as the header above, so the header and the take
        // buttons always agree.
        val canTakeMore = takenOpen < s.config.maxTaken
        Column(
            Modifier.fillMaxWidth().lwCard(30)
                .padding(start = 24.px, top = 28.px, end = 24.px, bottom = 32.px)
        ) {
            LwText(
                tr("Доска подработок", "Job board", "Tablero de trabajos"), 40,
                modifier = Modifier.padding(horizontal = 8.px),
            )
            Spacer(Modifier.height(16.px))
            LwText(
                tr("Бери что хочешь — за подработки дают баллы. Взял — постарайся успеть к сроку. Можно предложить свою цену.",
                    "Take whatever you like — extra jobs earn points. Took one? Try to finish on time. You can name your price.",
                    "Coge lo que quieras: los trabajos extra dan puntos. Si lo coges, intenta terminarlo a tiempo. Puedes proponer tu precio."),
                25, Lw.muted, FontWeight.SemiBold, Modifier.padding(horizontal = 8.px),
            )
            Spacer(Modifier.height(24.px))
            if (s.board.isEmpty()) {
                LwEmptyArt(0, Modifier.align(Alignment.CenterHorizontally))
                Note(tr("Сейчас на доске ничего нет.", "Nothing on the board right now.", "Ahora no hay nada en el tablero."))
            }
            Column(verticalArrangement = Arrangement.spacedBy(13.px)) {
                s.board.forEach { t ->
                    BoardJob(t, s.pendingBid(t.id)?.points, gender, canTakeMore, onTake, onBid)
                }
            }
            // The limit note is skipped when the board is empty, because there would be nothing to
            // take anyway.
            if (!canTakeMore && s.board.isNotEmpty()) {
                Spacer(Modifier.height(16.px))
                Note(tr("Взято максимум — сначала сдай или брось одну из подработок.",
                    "You've taken the max — finish or drop one first.", "Tienes el máximo: entrega o deja uno primero."))
            }
        }
    }
}
