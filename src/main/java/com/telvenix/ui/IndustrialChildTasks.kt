/*
 * Renders a child's tasks screen: a header with a page tag, title and the kid's art and name, a
 * row of three filter chips, and a body chosen by the selected filter. Filter 0 stacks three
 * bordered blocks (today's duties, taken extra jobs, the job board), while filters 1 and 2 show
 * one flat list of runs whose status is "submitted" or "approved". The only state kept here is the
 * filter index, held in rememberSaveable. Every other change goes out through the onRun,
 * onAbandon, onTake and onBid callbacks, and the caller is expected to supply a new TasksState in
 * return.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.border
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState
import androidx.compose.foundation.shape.CircleShape
import com.telvenix.R
import androidx.compose.foundation.layout.fillMaxHeight

/**
 * Grey fill shared by unselected filter chips, art-box backgrounds, the in-review status panel and
 * the disabled take button.
 */
private val Chip       = Color(0xFFE2E1DB)
// ─────────────────────────────────────────────────────────────────────
// SHARED: page tag + tab header (kid art + kid name)
// ─────────────────────────────────────────────────────────────────────
@Composable
fun IndPageTag(number: Int) {
    // The tag is cleared from the accessibility tree, so screen readers skip both the number and
    // the slashes.
    Column(
        Modifier
            .clip(IndCut(10.ip))
            .background(Ind.lime)
            .padding(horizontal = 10.ip, vertical = 8.ip)
            .clearAndSetSemantics { },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // "%02d" pads to at least two digits without truncating, so 2 becomes "02" and 123 stays
        // "123" on one line.
        IndDisplay(String.format("%02d", number), 44, Ind.ink, maxLines = 1)
        IndDisplay("///", 26, Ind.ink, maxLines = 1)
    }
}

@Composable
fun IndTabHeader(number: Int, title: String, kid: Kid) {
    // Only the title is weighted, so the 120-unit art box and the optional name are measured first
    // and the title shrinks into whatever width is left.
    Row(
        Modifier.fillMaxWidth().padding(start = 26.ip, top = 26.ip, end = 26.ip, bottom = 18.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndPageTag(number)
        Spacer(Modifier.width(18.ip))
        IndDisplay(title, 120, Ind.ink, Modifier.weight(1f), 1)
        // The background colour and the drawable both come from kid.avatar, so they change
        // together.
        Box(
            Modifier.size(120.ip).clip(IndCut(16.ip)).background(kidArtBg(kid.avatar)),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(kidArtRes(kid.avatar)),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.TopCenter,
                contentScale = ContentScale.Crop
            )
        }
        // Kid name alongside the art.
        if (kid.name.isNotEmpty()) {
            // The spacer lives inside the check, so an empty name leaves no trailing gap after the
            // art.
            Spacer(Modifier.width(16.ip))
            // An intrinsic max width lets the name keep its full one-line width instead of being
            // squeezed by the weighted title.
            IndDisplay(kid.name, 52, Ind.ink, Modifier.width(IntrinsicSize.Max), 1)
        }
    }
}


/**
 * Draws one equal-width chip per label, and a label's position is the index passed to onSelect.
 * The row stores nothing itself, so the caller must save that index and pass it back as selected.
 * An index outside the list highlights no chip.
 */
@Composable fun IndFilterRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 26.ip)
            .padding(bottom = 16.ip),
        horizontalArrangement = Arrangement.spacedBy(10.ip),
        verticalAlignment = Alignment.Top
    ) {
        labels.forEachIndexed { i, lab ->
            val sel = i == selected
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = 80.ip)
                    .clip(IndCut(12.ip))
                    .background(if (sel) Ind.lime else Chip)
                    .clickable { onSelect(i) },
                contentAlignment = Alignment.Center
            ) {
                // The selected chip switches to the display font on lime, while the others use
                // plain text on the grey chip fill.
                if (sel) IndDisplay(lab, 36, Ind.ink, maxLines = 1) else
                    IndText(lab, 32, Ind.ink, maxLines = 1)
            }
        }
    }
}

// Background colour behind task art and fallback icons.

@Composable
private fun IndBlock(title: String, count: String?, content: @Composable () -> Unit) {
    // Bordered section used for each block of the "all" view: a title row, then the caller's
    // content spaced 12 units apart.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(IndCut(20.ip))
            .border(1.5f.dp, Ind.ink.copy(alpha = .45f), IndCut(20.ip))
            .padding(18.ip),
        verticalArrangement = Arrangement.spacedBy(12.ip),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            IndDisplay(title, 42, Ind.ink, Modifier.weight(1f), 2)
            // A null count drops the right-hand figure entirely, which the duties block relies on
            // when there are no duties.
            if (count != null) IndText(count, 28, Ind.ink, maxLines = 1)
        }
        content()
    }
}

@Composable
private fun IndArtBox(title: String, w: Int, h: Int, fallback: Int) {
    // Art is looked up by task title. When indTaskArt returns null, the caller's fallback icon is
    // drawn on the grey box instead.
    val art = indTaskArt(title)
    Box(
        Modifier.size(w.ip, h.ip).clip(IndCut(10.ip)).background(Chip),
        contentAlignment = Alignment.Center,
    ) {
        if (art != null) Image(painterResource(art), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else IndIcon(fallback, 52, Ind.ink)
    }
}

@Composable
fun IndustrialChildTasks(
    kid: Kid, s: TasksState,
    onRun: (TaskRun) -> Unit,
    onAbandon: (TaskRun) -> Unit, onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit,
) {
    // 0 всё / 1 на проверке / 2 выполнено
    var filter by rememberSaveable { mutableIntStateOf(0) }
    // Today's runs are the duties followed by the taken offers, and this combined list feeds both
    // the history filter and the review/done lists.
    val allToday = s.todayDuties + s.takenOffers
    // History drops any run whose id also appears today, so filters 1 and 2 never list the same
    // run twice.
    val history = s.history.filter { h -> allToday.none { a -> a.id == h.id } }
    Column(modifier = Modifier.fillMaxWidth().background(Ind.ivory)) {
        // The page tag shows 2 for this tab.
        IndTabHeader(2, tr("Задания", "Tasks", "Tareas"), kid)
        // The label order has to match the filter numbers used below: 0 all, 1 in review, 2 done.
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
                // Only duties counted as "approved" count as done, so 3 duties with one approved
                // read "1 of 3 done".
                val doneCount = s.todayDuties.count { it.status == "approved" }
                IndBlock(
                    title = tr("Мои обязанности", "My duties", "Mis deberes"),
                    count = if (s.todayDuties.isEmpty()) null
                    else tr("$doneCount из ${s.todayDuties.size} выполнено",
                        "$doneCount of ${s.todayDuties.size} done",
                        "$doneCount de ${s.todayDuties.size} hechas"),
                ) {
                    // The empty-state text and the card loop can both run, but the loop draws
                    // nothing when the list is empty.
                    if (s.todayDuties.isEmpty()) {
                        IndText(tr("На сегодня обязательных нет.", "Nothing required today.",
                            "Hoy no hay obligatorias."), 28, Ind.muted)
                    }
                    // s.task may return null, and IndDutyCard copes with that by falling back on
                    // its subtitle.
                    s.todayDuties.forEach { r ->
                        IndDutyCard(r, s.task(r.taskId), onSubmit = { onRun(r) })
                    }
                }
                // Counts only open taken offers against the cap, so with maxTaken 2 and one open
                // offer it reads "1 of 2". Closed taken offers still get cards but are not
                // counted.
                IndBlock(
                    title = tr("Взятая подработка", "My extra jobs", "Mis trabajos"),
                    count = "${s.takenOffers.count { it.open }} ${tr("из", "of", "de")} ${s.config.maxTaken}",
                ) {
                    if (s.takenOffers.isEmpty()) {
                        IndText(tr("Ничего не взято. Выбери на доске ниже.",
                            "Nothing taken. Pick one from the board below.",
                            "Nada cogido. Elige uno del tablero."), 28, Ind.muted)
                    }
                    // When the task definition is missing, the penalty falls back to 0, which
                    // hides the penalty on the drop button.
                    s.takenOffers.forEach { r ->
                        IndTakenCard(r, penalty = s.task(r.taskId)?.penalty ?: 0,
                            onSubmit = { onRun(r) }, onAbandon = { onAbandon(r) })
                    }
                }
                // This is the same open-offer count as the block header. It sets canTake, so with
                // maxTaken 2 and two open offers every take button on the board is disabled.
                val openTaken = s.takenOffers.count { it.open }
                val canTake = openTaken < s.config.maxTaken
                IndBlock(
                    title = tr("Доска подработок", "Job board", "Tablero de trabajos"),
                    count = tr("${s.board.size} шт.", "${s.board.size}", "${s.board.size}"),
                ) {
                    ChildTasksSection(s, canTake, kid, onTake, onBid)
                }
            } else {
                // Filter 1 matches "submitted"; filter 2 and any other non-zero value match
                // "approved".
                val wanted = if (filter == 1) "submitted" else "approved"
                // Searches today's runs plus history that is not already in today's list.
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
                // Hand-in is a no-op in these lists, so even a card that shows the submit button
                // does nothing here.
                list.forEach { r ->
                    IndDutyCard(r, s.task(r.taskId), onSubmit = {})
                }
            }
            // Adds bottom breathing room after whichever branch was drawn.
            Spacer(Modifier.height(20.ip))
        }
    }
}

@Composable
private fun ChildTasksSection(
    tasks: TasksState,
    canTake: Boolean,
    kid: Kid,
    onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit
) {
    // Shows the intro text first, then either the empty-board message or one card per job, then
    // the cap warning.
    IndText(tr(
        "За подработки дают баллы. Взял — постарайся успеть к сроку. Можно предложить свою цену.",
        "Extra jobs earn points. Took one? Try to finish on time. You can name your price.",
        "Los trabajos extra dan puntos. Si lo coges, termínalo a tiempo. Puedes proponer tu precio."
    ), 26, Ind.muted)
    if (tasks.board.isEmpty()) IndText(tr("Сейчас на доске ничего нет.", "Nothing on the board right now.", "Ahora no hay nada en el tablero."), 28, Ind.muted)
    tasks.board.forEach { t ->
        // The card shows the kid's own pending bid on this job, if any.
        val myBid = tasks.pendingBid(t.id)
        // Every board card gets the same canTake, so all take buttons become enabled or disabled
        // together.
        IndJobCard(t, myBid?.points, kid.gender, canTake, onTake, onBid)
    }
    // The cap warning appears only when there is something on the board to take.
    if (!canTake && tasks.board.isNotEmpty()) IndText(tr("Взято максимум — сначала сдай или брось одну из подработок.", "You've taken the max — finish or drop one first.", "Tienes el máximo: entrega o deja uno primero."), 26, Ind.danger)
}

/** Background of the "in review" status panel. */

/** A duty card: a bordered panel with art, title, subtitle and a panel for the run's status. */
@Composable
private fun IndDutyCard(run: TaskRun, task: TaskDef?, onSubmit: () -> Unit) {
    // The art box on the left is fixed in size, the text column takes the remaining weight, and
    // the status box on the right is a fixed 250 units wide.
    Row(modifier = Modifier.fillMaxWidth().heightIn(min = 120.ip).clip(IndCut(14.ip)).border(1.dp, Ind.ink.copy(alpha = 0.25f), IndCut(14.ip)).padding(10.ip), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Tasks without art fall back to a clipboard icon.
        com.telvenix.ui.IndArtBox(run.title, 170, 100, R.drawable.ind_ic_clipboard)
        Spacer(Modifier.width(18.ip))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            IndDisplay(run.title, 36, Ind.ink, maxLines = 2)
            // Open runs take the first part of lwRunSubtitle, flagged for photo only when the task
            // exists and requires one. Other runs show the task's schedule text, and a missing
            // task gives null, which hides the subtitle line.
            val subtitle = if (run.open) lwRunSubtitle(run, task?.photo == true).first else task?.scheduleText()
            subtitle?.let { IndText(it, 24, Ind.muted, maxLines = 2) }
        }
        Spacer(Modifier.width(10.ip))
        Box(modifier = Modifier.width(250.ip), contentAlignment = Alignment.TopStart) {
            // The status box shows one of four panels chosen by lwStatus. OPEN shows a lime
            // hand-in button wired to onSubmit. WAITING shows a grey in-review note. DONE shows a
            // check badge with the run's points, or "Well done!" when runPoints is null. FAILED
            // shows runStatus text in the danger colour.
            when (lwStatus(run)) {
                LwRunStatus.OPEN -> Box(modifier = Modifier.fillMaxWidth().heightIn(min = 76.ip).clip(IndCut(10.ip)).background(Ind.lime).clickable { onSubmit() }, contentAlignment = Alignment.Center) { IndDisplay(tr("Сдать", "Hand in", "Entregar"), 36, Ind.ink, maxLines = 1) }
                LwRunStatus.WAITING -> Column(modifier = Modifier.fillMaxWidth().clip(IndCut(10.ip)).background(Chip).padding(horizontal = 14.ip, vertical = 10.ip), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { IndText(tr("На проверке", "In review", "En revisión"), 26, Ind.ink, maxLines = 1); IndText(tr("Ждёт решения родителя", "Waiting for the parent", "Espera a los padres"), 20, Ind.muted, maxLines = 2) }
                LwRunStatus.DONE -> Row(modifier = Modifier.fillMaxWidth().clip(IndCut(10.ip)).background(Ind.lime.copy(alpha = 0.25f)).padding(horizontal = 12.ip, vertical = 10.ip), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.size(44.ip).background(Ind.lime, CircleShape), contentAlignment = Alignment.Center) { IndIcon(R.drawable.ind_ic_check, 28, Ind.ink) }; Spacer(Modifier.width(10.ip)); Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { IndDisplay(tr("Выполнено", "Done", "Hecho"), 28, Ind.ink, maxLines = 1); IndText(runPoints(run) ?: tr("Молодец!", "Well done!", "¡Bien hecho!"), 22, Ind.ink, maxLines = 1) } }
                LwRunStatus.FAILED -> IndText(runStatus(run).first, 24, Ind.danger, maxLines = 3)
            }
        }
    }
}

/** The child's currently-taken task. Hand-in is big + lime (the main act); drop is an outlined box beside it. */
@Composable
private fun IndTakenCard(run: TaskRun, penalty: Int, onSubmit: () -> Unit, onAbandon: () -> Unit) {
    // Drawn on the dark panel colours, so every text and border here uses onPanel instead of ink.
    Column(Modifier.fillMaxWidth().clip(IndCut(18.ip)).background(Ind.panel).padding(14.ip),
        verticalArrangement = Arrangement.spacedBy(14.ip)) {
        // A minimum intrinsic height keeps the art and the text column aligned to a shared top
        // edge.
        Row(Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.Top) {
            IndArtBox(run.title, 240, 160, R.drawable.ind_ic_tool)
            Column(Modifier.weight(1f).padding(start = 22.ip)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IndDisplay(run.title, 42, Ind.onPanel, Modifier.weight(1f), maxLines = 2)
                    // The points figure appears only when runPoints returns a value.
                    runPoints(run)?.let { p -> IndDisplay(p, 40, Ind.onPanel, maxLines = 1) }
                }
                IndRule(Modifier.padding(vertical = 10.ip))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IndIcon(R.drawable.ind_ic_clock_bold, 54, Ind.lime)
                    Spacer(Modifier.width(16.ip))
                    // The clock row repeats the first part of runStatus, for example a deadline or
                    // outcome line.
                    IndText(runStatus(run).first, 28, Ind.onPanel, Modifier.weight(1f), maxLines = 2)
                }
            }
        }
        // Action buttons appear only for open runs, so a closed taken run stays on screen as
        // information only.
        if (run.open) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.ip), verticalAlignment = Alignment.Top) {
                // Hand in — big lime slab.
                Box(Modifier.weight(1f).heightIn(80.ip).clip(IndCut(10.ip)).background(Ind.lime)
                    .clickable(onClick = onSubmit), contentAlignment = Alignment.Center) {
                    IndDisplay(tr("Сдать", "Hand in", "Entregar"), 36, Ind.ink, maxLines = 1)
                }
                // Drop — equal-weight outlined secondary, showing the penalty if any.
                Box(Modifier.weight(1f).heightIn(80.ip).clip(IndCut(10.ip))
                    .border(1.5.dp, Ind.onPanel, IndCut(10.ip)).clickable(onClick = onAbandon),
                    contentAlignment = Alignment.Center) {
                    // A positive penalty is appended, so penalty 5 gives "Drop −5", while 0 or
                    // less gives just "Drop".
                    IndDisplay(tr("Бросить", "Drop", "Dejar") + if (penalty > 0) " −$penalty" else "", 36, Ind.onPanel, maxLines = 1)
                }
            }
        }
    }
}

// Background of the "take" button while the task can't be taken.

@Composable
private fun IndJobCard(
    t: TaskDef, bid: Int?, gender: String, canTake: Boolean,
    onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit
) {
    // Shows a board job with its art, title, reward, deadline and duration, optional tags and bid
    // status. Below that sit two equal buttons, take and name-a-price.
    Column(
        modifier = Modifier.fillMaxWidth().clip(IndCut(14.ip)).border(1.dp, Ind.ink.copy(alpha = 0.30f), IndCut(14.ip)).padding(12.ip),
        verticalArrangement = Arrangement.spacedBy(12.ip),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            IndArtBox(t.title, 230, 160, R.drawable.ind_ic_tool)
            Column(Modifier.weight(1f).padding(start = 22.ip)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IndDisplay(t.title, 42, Ind.ink, Modifier.weight(1f), maxLines = 2)
                    // The reward is always shown as "+" and the task's points, for example "+15".
                    IndDisplay("+${t.points}", 42, Ind.ink, maxLines = 1)
                }
                Box(
                    Modifier.padding(vertical = 10.ip).fillMaxWidth().height(1.dp).background(Ind.ink.copy(alpha = 0.20f))
                )
                // Sizing the row to its minimum intrinsic height gives the fillMaxHeight divider
                // below a finite height that matches the row.
                Row(Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
                    // A deadline of 0 or less hides the deadline column and its divider, leaving
                    // only the duration.
                    if (t.offerUntil > 0L) {
                        IndIcon(R.drawable.ind_ic_clock_bold, 44, Ind.ink)
                        Spacer(Modifier.width(12.ip))
                        Column(Modifier.weight(1f)) {
                            IndText(tr("На доске до", "On the board until", "En el tablero hasta"), 22, Ind.ink, maxLines = 1)
                            IndDisplay(whenText(t.offerUntil), 28, Ind.ink, maxLines = 1)
                        }
                        Box(Modifier.padding(horizontal = 10.ip).width(1.dp).fillMaxHeight().background(Ind.ink.copy(alpha = 0.20f)))
                    }
                    IndIcon(R.drawable.ind_ic_hourglass, 44, Ind.ink)
                    Spacer(Modifier.width(12.ip))
                    Column(modifier = Modifier.weight(1f)) {
                        IndText(tr("Длительность", "Time to do", "Duración"), 22, Ind.ink, maxLines = 1)
                        // hours formats takeHours, the time allowed after taking the job.
                        IndDisplay(hours(t.takeHours), 28, Ind.ink, maxLines = 1)
                    }
                }
                // Joins the optional tags with " · ", so a photo task with penalty 3 reads "with
                // photo · drop −3". With neither tag the string is empty and the line is skipped.
                val s = listOfNotNull(
                    if (t.photo) tr("с фото", "with photo", "con foto") else null,
                    if (t.penalty > 0) tr("бросишь −${t.penalty}", "drop −${t.penalty}", "si lo dejas −${t.penalty}") else null
                ).joinToString(" · ")
                if (s.isNotEmpty()) IndText(s, 22, Ind.muted, modifier = Modifier.padding(top = 6.ip), maxLines = 1)
            }
        }
        // Shown only when the kid has a pending bid. The Russian text picks the verb form through
        // byGender, and the other languages need no gendered form.
        if (bid != null) {
            IndText(tr("Ты ${byGender(gender, "предложил", "предложила", "предложил(а)")} $bid — ждём ответа родителя", "You offered $bid — waiting for the parent", "Ofreciste $bid: esperando a los padres"), 26, Ind.okOnLight)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.ip), verticalAlignment = Alignment.Top) {
            // At the cap, the take button turns grey, its text mutes and clicks are disabled, so
            // onTake cannot fire.
            Box(
                modifier = Modifier.weight(1f).heightIn(min = 80.ip).clip(IndCut(10.ip))
                    .background(if (canTake) Ind.lime else Chip)
                    .clickable(enabled = canTake) { onTake(t) },
                contentAlignment = Alignment.Center
            ) {
                IndDisplay(tr("Беру задание", "I'll do it", "Me lo quedo"), 36, if (canTake) Ind.ink else Ind.muted, maxLines = 1)
            }
            // The price button stays clickable even at the cap, so a bid can be placed when taking
            // is blocked.
            Box(
                modifier = Modifier.weight(1f).heightIn(min = 80.ip).clip(IndCut(10.ip))
                    .border(1.5f.dp, Ind.ink, IndCut(10.ip))
                    .clickable { onBid(t) },
                contentAlignment = Alignment.Center
            ) {
                IndDisplay(tr("Своя цена", "Name a price", "Mi precio"), 36, Ind.ink, maxLines = 1)
            }
        }
    }
}
