package com.telvenix.ui

import androidx.compose.runtime.Composable
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TasksState

/**
 * canTake goes to every card and also drives the limit warning.
 */
@Composable
private fun ChildTasksSection(
    tasks: TasksState,
    canTake: Boolean,
    kid: Kid,
    onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit
) {
    // tr takes Russian, English and Spanish text in that order; keep all three in step.
    IndText(tr(
        "За подработки дают баллы. Взял — постарайся успеть к сроку. Можно предложить свою цену.",
        "Extra jobs earn points. Took one? Try to finish on time. You can name your price.",
        "Los trabajos extra dan puntos. Si lo coges, termínalo a tiempo. Puedes proponer tu precio."
    ), 26, Ind.muted)
    if (tasks.board.isEmpty()) IndText(tr("Сейчас на доске ничего нет.", "Nothing on the board right now.", "Ahora no hay nada en el tablero."), 28, Ind.muted)
    tasks.board.forEach { t ->
        // The card shows the kid's own pending bid on this job, if any.
        val myBid = tasks.pendingBid(t.id)
        IndJobCard(t, myBid?.points, kid.gender, canTake, onTake, onBid)
    }
    // Warn about the limit only when jobs are listed; an empty board already shows its own
    // message.
    if (!canTake && tasks.board.isNotEmpty()) IndText(tr("Взято максимум — сначала сдай или брось одну из подработок.", "You've taken the max — finish or drop one first.", "Tienes el máximo: entrega o deja uno primero."), 26, Ind.danger)
}
