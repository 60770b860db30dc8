package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

@Composable
fun AnTabs(
    titles: List<String>, selected: Int, modifier: Modifier = Modifier,
    subs: List<String>? = null, onSelect: (Int) -> Unit,
) {
    Row(modifier.fillMaxWidth(), Arrangement.spacedBy(14.np), Alignment.Top) {
        // If selected matches no index, every tab draws as inactive.
        titles.forEachIndexed { i, t ->
            val active = i == selected
            Column(
                Modifier.weight(1f)
                    // Taller tabs when a subtitle line is shown
                    .height(if (subs?.getOrNull(i) != null) 130.np else 116.np)
                    .anFrame(if (active) "tab-active" else "tab-inactive", padding = intArrayOf(30, 24, 30, 24))
                    .clickable { onSelect(i) },
                Arrangement.Center, Alignment.CenterHorizontally,
            ) {
                AnHand(t, size = 42, color = An.ink, align = TextAlign.Center)
                // A missing or null subtitle at this index shows no second line, and that tab
                // keeps the shorter height.
                subs?.getOrNull(i)?.let { AnText(it, 24, color = An.inkMuted, maxLines = 1) }
            }
        }
    }
}

// ── Tasks ─────────────────────────────────────────────────────────────────────

@Composable
private fun AnRunCard(
    run: TaskRun, s: TasksState, onSubmit: (() -> Unit)?,
) {
    val st = run.lwStatus()
    val def = s.task(run.taskId)
    // The photo flag is false when no task definition matches run.taskId. Only the first element
    // of the pair is used.
    val subtitle = run.lwRunSubtitle(def?.photo == true).first

    // One callback both fills onHand and decides whether a header button exists. A null onSubmit
    // means the card has no hand-in action.
    val handIn = onSubmit
    AnTaskCard(
        title = run.title,
        subtitle = subtitle,
        art = anTaskArt(run.title),
        tone = runTone(st),
        points = run.runPoints(),
        done = st == LwRunStatus.DONE,
        onHand = handIn,
        headerAction = if (handIn == null) null else { {
            AnButton(
                tr("Сдать", "Hand in", "Entregar"), AnTone.PAPER, Modifier.fillMaxWidth(),
                icon = if (s.task(run.taskId)?.photo == true) "camera" else null, onClick = handIn,
            )
        } },
    )
}

@Composable
fun AnHomeSchedule(title: String, items: List<AnRunView>, modifier: Modifier = Modifier) {
    AnCard(modifier.fillMaxWidth(), tone = AnTone.PAPER, padding = 30) {
        AnHand(title)
        // An empty list shows a placeholder line instead of rows.
        if (items.isEmpty()) AnHandSmall("Tasks will appear here once the Guide adds them.")
        else items.forEach { v ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.np), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Row(Modifier.weight(1f), Arrangement.spacedBy(14.np), Alignment.CenterVertically) {
                    Box(Modifier.rotate(-6, "ai-today-card")) {
                        Box(Modifier.size(54.dp).anFrame(anTaskArt(v.title), padding = 16))
                    }
                    Column {
                        AnHand(v.title, 40)
                        val sub = v.scheduleSub
                        if (sub != null) AnHandSmall(sub)
                    }
                }
                AnPointBadge(v.points, small = true)
            }
        }
    }
}

@Composable
fun AnLeaderRow(
    e: AnLeaderboardEntry, modifier: Modifier = Modifier,
    showRank: Boolean = false, delta: Int? = null,
) {
    // The rank badge and the larger padding (22 instead of 18) apply only to the current user's
    // row, and only when showRank is set.
    val ranked = e.isMe && showRank
    AnCard(
        modifier.fillMaxWidth(),
        tone = if (e.isMe) AnTone.LEMON else AnTone.PAPER,
        padding = if (ranked) 22 else 18,
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(16.np), Alignment.CenterVertically) {
            if (ranked) {
                val r = e.rank
                // A row with no rank gets no badge even when it is ranked, and the avatar moves to
                // the front.
                if (r != null) {
                    Box(Modifier.rotate(-8, "leaderboard-rank-badge")) {
                        AnRankBadge(r, e.medal, size = 64)
                    }
                }
            }
            AnAvatar(e.name, 64, e.face, e.paletteIndex, ring = e.ring)
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AnHand(e.name, 36)
                    Spacer(Modifier.width(10.dp))
                    e.ring?.let { AnHandSmall(it, strong = true) }
                }
                AnHandSmall(e.completedLabel)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Nothing shows for a null or zero delta. A negative delta shows its magnitude
                // under a down arrow, so -3 reads "▼3".
                if (delta != null && delta != 0) AnHandSmall(if (delta > 0) "▲$delta" else "▼${-delta}")
                AnPointBadge(e.score, small = true)
            }
        }
    }
}
