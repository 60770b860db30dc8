package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

@Composable
fun IndustrialChildTasks(
    kid: Kid, s: TasksState,
    onRun: (TaskRun) -> Unit,
    onAbandon: (TaskRun) -> Unit, onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit,
) {
    // 0 всё / 1 на проверке / 2 выполнено
    var filter by rememberSaveable { mutableIntStateOf(0) }
    // Today's duties come before taken offers, and this order carries into the filtered tabs.
    val allToday = s.todayDuties + s.takenOffers
    // Drops history runs whose id is already in today's lists, so the In review and Done tabs
    // never show the same run twice.
    val history = s.history.filter { h -> allToday.none { a -> a.id == h.id } }
    Column(modifier = Modifier.fillMaxWidth().background(Ind.ivory)) {
        IndTabHeader(2, tr("Задания", "Tasks", "Tareas"), kid)
        IndFilterRow(
            listOf(
                tr("Все", "All", "Todo"),
                tr("На проверке", "In review", "En revisión"),
                tr("Выполнено", "Done", "Hecho"),
            ),
            selected = filter,
            onSelect = { filter = it },
        )
        Column(Modifier.padding(horizontal = 26.ip), verticalArrangement = Arrangement.spacedBy(16.ip)) {
            if (filter == 0) {
                // Only "approved" duties count as done, so a submitted duty awaiting review is not
                // counted yet.
                val doneCount = s.todayDuties.count { it.status == "approved" }
                IndBlock(
                    title = tr("Мои обязанности", "My duties", "Mis deberes"),
                    count = if (s.todayDuties.isEmpty()) null
                    else tr("$doneCount из ${s.todayDuties.size} выполнено",
                        "$doneCount of ${s.todayDuties.size} done",
                        "$doneCount de ${s.todayDuties.size} hechas"),
                ) {
                    if (s.todayDuties.isEmpty()) {
                        IndText(tr("На сегодня обязательных нет.", "Nothing required today.",
                            "Hoy no hay obligatorias."), 28, Ind.muted)
                    }
                    s.todayDuties.forEach { r ->
                        IndDutyCard(r, s.task(r.taskId), onSubmit = { onRun(r) })
                    }
                }
                IndBlock(
                    title = tr("Взятая подработка", "My extra jobs", "Mis trabajos"),
                    count = "${s.takenOffers.count { it.open }} ${tr("из", "of", "de")} ${s.config.maxTaken}",
                ) {
                    if (s.takenOffers.isEmpty()) {
                        IndText(tr("Ничего не взято. Выбери на доске ниже.",
                            "Nothing taken. Pick one from the board below.",
                            "Nada cogido. Elige uno del tablero."), 28, Ind.muted)
                    }
                    s.takenOffers.forEach { r ->
                        IndTakenCard(r, penalty = s.task(r.taskId)?.penalty ?: 0,
                            onSubmit = { onRun(r) }, onAbandon = { onAbandon(r) })
                    }
                }
                val openTaken = s.takenOffers.count { it.open }
                // Only open taken offers use a slot, so closed ones stay listed without blocking.
                // With maxTaken 3, two open and one closed still allow taking.
                val canTake = openTaken < s.config.maxTaken
                IndBlock(
                    title = tr("Доска подработок", "Job board", "Tablero de trabajos"),
                    count = tr("${s.board.size} шт.", "${s.board.size}", "${s.board.size}"),
                ) {
                    jobBoardContent(s, canTake, kid, onTake, onBid)
                }
            } else {
                // Tab 1 shows "submitted" runs, and any other non-zero tab shows "approved" ones.
                val wanted = if (filter == 1) "submitted" else "approved"
                val list = (allToday + history).filter { it.status == wanted }
                if (list.isEmpty()) {
                    IndText(
                        if (filter == 1) tr("Сейчас ничего не ждёт проверки.",
                            "Nothing is waiting for review.", "Nada espera revisión.")
                        else tr("Пока ничего не выполнено.", "Nothing done yet.", "Aún no hay nada hecho."),
                        30, Ind.muted,
                        Modifier.fillMaxWidth().padding(vertical = 40.ip),
                        align = TextAlign.Center,
                    )
                }
                list.forEach { r ->
                    IndDutyCard(r, s.task(r.taskId), onSubmit = {})
                }
            }
            Spacer(Modifier.height(20.ip))
        }
    }
}
