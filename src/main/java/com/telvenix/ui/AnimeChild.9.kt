package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

// ── "My tasks" — taken works, open or finished. The badge shows their
// points; a finished one is marked done.
@Composable
private fun AnTakenJob(
    run: TaskRun,
    s: TasksState,
    onRun: (TaskRun) -> Unit,
    onAbandon: (TaskRun) -> Unit,
) {
    // A deadline of 0 or less counts as unset, and then the line falls back to the run's status
    // text.
    val sub = if (run.open && run.deadline > 0) tr("до ${whenText(run.deadline)}", "by ${whenText(run.deadline)}", "hasta ${whenText(run.deadline)}")
        else runStatus(run).first
    AnTaskCard(
        title = run.title,
        sub = sub,
        art = anTaskArt(run.title),
        tone = if (run.open) AnTone.LAVENDER else runTone(lwStatus(run)),
        badge = runPoints(run) ?: "+${run.points}",
        done = lwStatus(run) == LwRunStatus.DONE,
        // An open run gets "hand in" and "drop" buttons; dropping shows the task's penalty.
        action = if (run.open) ({
            val task = s.task(run.taskId)
            // An unknown task id yields no penalty, so the drop label gets no suffix; a penalty of
            // 5 reads "Drop −5".
            val maxPen = task?.penalty ?: 0
            Row(horizontalArrangement = Arrangement.spacedBy(20.np), verticalAlignment = Alignment.Top) {
                AnButton(tr("Сдать", "Hand in", "Entregar"), AnTone.PAPER, Modifier.weight(1f)) { onRun(run) }
                AnButton(
                    tr("Бросить", "Drop", "Dejar") + if (maxPen > 0) " −$maxPen" else "",
                    AnTone.PEACH, Modifier.weight(1f),
                ) { onAbandon(run) }
            }
        }) else null,
    )
}

// ── the board — one wide card per posted work.
@Composable
private fun AnBoardCard(
    t: TaskDef,
    s: TasksState,
    gender: String,
    canTake: Boolean,
    onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit,
) {
    // myPts is null when no offer is pending. It picks the button, the pill style, the pill's
    // spoken label and the title underline.
    val bid = s.pendingBid(t.id)
    val myPts = bid?.points

    AnPanel(AnTone.MINT, Modifier.padding(horizontal = 55.np, vertical = 18.np).fillMaxWidth()) {
        val art = anTaskArt(t.title)
        // ── action button ──────────────────────────────────────────────────
        Box(
            Modifier.fillMaxWidth().padding(vertical = 18.np).defaultMinSize(minHeight = 15.np),
            contentAlignment = Alignment.Center,
        ) {
            when {
                // && binds tighter than ||, so a task with choices always gets "Take & submit",
                // even when canTake is false; a priced task also needs canTake.
                canTake && t.tookPrice || t.choices.isNotEmpty() -> {
                    AnButton(tr("Взять и сдать", "Take & submit", "Tomar y entregar"), AnTone.PAPER) { onTake(t) }
                }
                // Checked before myPts, so while the task can be taken, a pending offer does not
                // change the button.
                canTake -> {
                    val title = tr("Взять · ${t.points}", "Take · ${t.points}", "Tomar · ${t.points}")
                    AnButton(title, AnTone.PAPER) { onTake(t) }
                }
                // Reached only when the task can't be taken directly. With an offer pending, the
                // button submits at the offered points; otherwise it opens a bid.
                myPts != null -> {
                    AnButton(
                        tr("Сдать · $myPts", "Submit · $myPts", "Entregar · $myPts"),
                        AnTone.MINT,
                    ) { onTake(t) }
                }
                else -> {
                    AnButton(
                        tr("Предложить баллы", "Offer points", "Ofrecer puntos"),
                        AnTone.PEACH,
                    ) { onBid(t) }
                }
            }
        }
        Column(Modifier.padding(25.np, 0.np, 25.np, 35.np)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(20.np)) {
                Column(Modifier.weight(1f)) {
                    AnartI(art, size = 95, flat = true)
                }
                Box(
                    Modifier.weight(1f).let { m ->
                        if (myPts != null) {
                            // The 1000 dp radius is clamped to half the height, giving a full
                            // pill. An outline, not the mint fill, marks the user's own offer.
                            m.border(13.np, anInk, RoundedCornerShape(1000.dp))
                                .background(anInk.copy(alpha = 0.05f), RoundedCornerShape(1000.dp))
                                .padding(horizontal = 20.np, vertical = 12.np)
                                .defaultMinSize(minWidth = 30.np)
                        } else {
                            m.aPillShadow().aPill(AnTone.MINT).padding(horizontal = 20.np, vertical = 12.np)
                        }
                    }.semantics { contentDescription = if (myPts != null) "my offer: $myPts points" else "points" },
                    contentAlignment = Alignment.Center,
                ) {
                    if (myPts != null) {
                        Text(
                            tr("$myPts·по Зданию", "$myPts·as Scanned", "$myPts·según Escaneó"),
                            maxLines = 1,
                            style = TextStyle.Default.copy(fontSize = 14.sp, baselineShift = BaselineShift(0.4f)),
                        )
                    } else {
                        // A variable task has no fixed figure, so an ellipsis stands in for the
                        // points.
                        Text(
                            if (t.variable) "…" else "${t.points}",
                            style = TextStyle.Default.copy(fontSize = 14.sp, baselineShift = BaselineShift(0.4f)),
                        )
                    }
                }
            }
            Spacer(Modifier.height(21.np))
            // Underlined only when there is something to act on: an own offer or a takeable task.
            TitleActive(t.title, Modifier.fillMaxWidth(), underline = myPts != null || canTake)

            AnAiKeyFacts(
                t.id, t.prompt, children = kidOptionsForGender(gender, canTake),
            )
        }
    }
}
