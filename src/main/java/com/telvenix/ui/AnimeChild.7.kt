package com.telvenix.ui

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
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

/** The child's tasks: hero, filter, then today / earning / board. */
@Composable
fun AnimeTasks(
    kid: Kid, s: TasksState,
    onParent: () -> Unit,
    onRun: (TaskRun) -> Unit,
    onAbandon: (TaskRun) -> Unit,
    onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit,
) {
    // Saveable so the chosen tab survives recreation.
    var filter by rememberSaveable { mutableIntStateOf(0) }

    val duties = s.todayDuties

    // History can repeat today's runs; drop those so nothing shows twice.
    val currentIds = (duties + s.takenOffers).map { it.id }.toSet()
    // Matching is by id alone, so a history entry sharing an id with a current run is dropped even
    // if its status differs.
    val fromHistory = s.history.filter { it.id !in currentIds }

    // Both lists draw on today's duties, taken jobs and deduplicated history, so a run appears in
    // at most one of them and only once.
    val waiting = ((duties + s.takenOffers) + fromHistory).filter { it.status == "submitted" }
    val finished = ((duties + s.takenOffers) + fromHistory).filter { it.status == "approved" }

    // Today's duties that are handed in or already accepted.
    val doneToday = duties.count { it.status == "approved" || it.status == "submitted" }

    Column(Modifier.fillMaxWidth()) {
        ChildTop(onParent = onParent)

        val scene = anKidScene(kid, AnScene.TASKS)
        // With no duties, the progress bar is left out rather than showing 0/0.
        AnHero(
            scene = scene,
            title = tr("Задания", "Tasks", "Tareas"),
            line = tr(
                "Твой список на сегодня",
                "Your list for today",
                "Tu lista de hoy",
            ),
            hint = tr(
                "Каждое небольшое дело имеет значение.",
                "Every small thing counts.",
                "Cada cosa pequeña cuenta.",
            ),
            suffix = if (duties.isEmpty()) null else { { AnProgress(doneToday, duties.size) } },
        ) { AnPoints(s.balance) }

        val all = tr("Все", "All", "Todo")
        val review = tr("На проверке", "In review", "En revisión")
        val done = tr("Готово", "Done", "Hecho")
        // The order of these tabs must match the filter values: 0 all, 1 review, 2 done.
        AnTabs(
            tabs = listOf(all, review, done),
            active = filter,
            modifier = Modifier.padding(start = 55.np, end = 55.np, top = 40.np),
        ) { filter = it }

        // The review / done filters show their own list and nothing else.
        if (filter != 0) {
            val shown = if (filter == 1) waiting else finished
            Section(
                if (filter == 1) tr("Ждут проверки", "Waiting for review", "Esperan revisión")
                else tr("Выполнено", "Done", "Hecho"),
            )
            if (shown.isEmpty()) {
                AnNote(
                    if (filter == 1) tr("Сейчас ничего не ждёт проверки.",
                        "Nothing is waiting for review.", "Nada espera revisión.")
                    else tr("Пока ничего не выполнено.",
                        "Nothing done yet.", "Aún no hay nada hecho."),
                )
            }
            // No submit action is passed, so cards in the review and done lists are read-only.
            shown.forEach { AnRunCard(it, s, null) }
        } else if (duties.isEmpty() && s.takenOffers.isEmpty() && s.board.isEmpty()) {
            // This shows only on the "All" tab, and only when there are no duties, taken jobs or
            // board offers.
            AnAllDone(kid)
        } else {
        // ── Today ──
        Section(tr("Мои обязанности", "My duties", "Mis deberes"))
        if (duties.isEmpty()) {
            AnNote(tr(
                "На сегодня обязательных нет.",
                "Nothing required today.", "Hoy no hay obligatorias."))
        }
        // Submitting is offered only while the run is still open.
        duties.forEach { run ->
            AnRunCard(run, s, onSubmit = if (run.open) ({ onRun(run) }) else null)
        }

        // ── Jobs you took (counts only unsubmitted work) ──
        if (s.takenOffers.isNotEmpty()) {
            val open = s.takenOffers.count { it.open }
            Section(tr(
                "Мои подработки · $open/${s.config.maxTaken}",
                "My jobs · $open/${s.config.maxTaken}",
                "Mis trabajos · $open/${s.config.maxTaken}",
            ))
            AnNote(
                tr(
                    "Одновременно можно взять не больше ${s.config.maxTaken}. Сданные на проверке не считаются.",
                    "You can hold up to ${s.config.maxTaken} at a time. Ones handed in don't count.",
                    "Puedes tener hasta ${s.config.maxTaken} a la vez. Las entregadas no cuentan.",
                ),
                AnTone.PAPER, icon = "tasks",
            )
            s.takenOffers.forEach { AnTakenJob(it, s, onRun, onAbandon) }
        }

        // ── Board ──
        Section(tr("Подработки", "Extra jobs", "Trabajos extra"))
        // A job is open until it is handed in, so submitted jobs free a slot. With maxTaken 3 and
        // open 3, no more can be taken; with open 2, one more can.
        val openTaken = s.takenOffers.count { it.open }
        val canTakeMore = openTaken < s.config.maxTaken
        if (s.board.isEmpty()) {
            AnNote(tr("Сейчас на доске ничего нет.",
                "Nothing on the board right now.", "Ahora no hay nada en el tablero."))
        }
        s.board.forEach {
            AnBoardCard(
                def = it, s = s, gender = kid.gender,
                canTakeMore = canTakeMore,
                onTake = onTake, onBid = onBid,
            )
        }
        // This note shows even when the board is empty.
        AnNote(
            tr(
                "Баллы появятся, когда родитель примет задание.",
                "Points show up once a parent accepts the task.",
                "Los puntos aparecen cuando los padres aceptan la tarea.",
            ),
            AnTone.PAPER, icon = "star",
            modifier = Modifier.padding(top = 20.np),
        )
        }

        Spacer(Modifier.height(50.np))
    }
}
