/*
 * Draws the parent's screen for one child's tasks and points, fed by a TasksState snapshot and
 * reporting every action through callbacks rather than changing data itself. While the state is
 * null, a loading line replaces the lists and both add buttons are disabled. The first tab stacks
 * items that need a decision (submitted runs, bids, reward or time requests), then duties, then
 * extra jobs. The second tab shows the points ledger, and the third tab hands control to onRewards
 * instead of switching. Helper composables build the review card, the yes/no card, job rows and
 * ledger rows.
 */
package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.logic.tr
import com.telvenix.remote.Bid
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.Redemption
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

/**
 * Shared horizontal inset, in np units, given to tabs, headers, cards and the bottom bar so their
 * edges line up.
 */
private const val SIDE = 55

// Parent: points, approvals, duties and extra jobs.
@Composable
fun AnimeParentTasks(
    tasks: ParentTasks, child: ChildState, s: TasksState?, problem: String?,
    onBack: () -> Unit, onEdit: (TaskDef?, String) -> Unit, onRewards: () -> Unit,
    onAdjust: () -> Unit,
    onPhoto: (ByteArray) -> Unit,
    onReturn: (TaskRun) -> Unit,
    onApprove: (TaskRun) -> Unit, onBid: (Bid, Boolean) -> Unit,
    onRequest: (Redemption, Boolean) -> Unit
) {
    // Kept across configuration changes. Only 0 or 1 is ever stored, because picking the third tab
    // calls onRewards instead of assigning it.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            AnBackBar(child.name, onBack)
            AnHero(
                anChildScene(child, AnScene.CHECKLIST),
                tr("Задания и баллы", "Tasks and points", "Tareas y puntos"),
                tr("Маленькие дела. Большие шаги.", "Small tasks. Big steps.", "Pequeñas tareas. Grandes pasos."),
                tr("Поддержка важнее идеального результата.", "Support matters more than perfection.", "El apoyo importa más que la perfección."),
                trailing = {
                    Box(Modifier.clickable(onClick = onAdjust)) {
                        // Shows "…" until the state arrives. Tapping the balance chip calls
                        // onAdjust.
                        AnChip(s?.balance?.toString() ?: "…", AnTone.GOLD, "star")
                    }
                }
            )
            // Index 2 leaves tab unchanged, so the screen never draws a rewards tab body of its
            // own.
            AnTabs(
                listOf(
                    tr("Обязанности", "Duties", "Deberes"),
                    tr("История", "History", "Historial"),
                    tr("Награды", "Rewards", "Premios")
                ),
                tab, Modifier.padding(start = SIDE.np, top = 40.np, end = SIDE.np)
            ) { i -> if (i == 2) onRewards() else tab = i }

            // The problem banner is shown above whatever content follows, and tapping it does
            // nothing.
            if (problem != null)
                AnAlert(problem, onClick = {})
            // Even while loading, the back bar, hero and tabs stay visible. Only the content area
            // is replaced.
            if (s == null) {
                AnText(tr("Загрузка…", "Loading…", "Cargando…"), 32, An.muted,
                    Modifier.padding(SIDE.np))
            } else if (tab == 1) {
                AnLedger(s)
            } else {
                // This is a warning only: the duty and job lists below still render even when the
                // device list is empty.
                if (child.devices.isEmpty())
                    AnAlert(tr("Телефон ребёнка ещё не подключён — задания появятся после подключения.",
                        "The child's phone isn't connected yet.",
                        "El teléfono del hijo aún no está conectado."), AnTone.GOLD, "phone", onClick = {})

                // Needs attention comes first on the parent's screen.
                if (s.toReview.isNotEmpty() || s.pendingBids.isNotEmpty() || s.pendingRequests.isNotEmpty()) {
                    // The header appears when at least one of the three pending lists is
                    // non-empty, and each list then adds its own cards in this order.
                    Head(tr("Ждёт вашего внимания", "Needs your attention", "Necesita tu atención"))
                    // Approve and send-back are bound to this run, so the card itself needs no
                    // knowledge of which run it shows.
                    s.toReview.forEach { r ->
                        AnSubmission(tasks, child, r,
                            onPhoto = onPhoto,
                            onReturn = { onReturn(r) },
                            onApprove = { onApprove(r) })
                    }
                    s.pendingBids.forEach { b ->
                        val def = s.task(b.taskId)
                        AnDecision(
                            tr("${child.name} предлагает «${def?.title ?: "…"}» за ${b.points} вместо ${def?.points ?: "?"}",
                               "${child.name} offers “${def?.title ?: "…"}” for ${b.points} instead of ${def?.points ?: "?"}",
                               "${child.name} propone «${def?.title ?: "…"}» por ${b.points}"),
                            tr("Согласитесь — цена поменяется, подработка сразу станет его (её).",
                               "If you agree, the price changes and the job is theirs.",
                               "Si aceptas, cambia el precio y el trabajo es suyo."),
                            tr("Отклонить", "Decline", "Rechazar"),
                            tr("Согласиться", "Agree", "Aceptar")
                        ) { yes -> onBid(b, yes) }
                    }
                    s.pendingRequests.forEach { r ->
                        AnDecision(
                            when {
                                // The headline checks the app-request flag first, then the
                                // time-request flag. Anything else is treated as a reward bought
                                // with points, shown through label() and price.
                                r.isAppRequest -> tr("${child.name} просит открыть «${r.title}» на ${r.minutes} мин",
                                    "${child.name} asks to open “${r.title}” for ${r.minutes} min",
                                    "${child.name} pide abrir «${r.title}» ${r.minutes} min")
                                // The title is added after a colon only when it is not blank,
                                // giving for example "asks for 15 more min: «Game»".
                                r.isTimeRequest -> tr("${child.name} просит ещё ${r.minutes} мин",
                                    "${child.name} asks for ${r.minutes} more min",
                                    "${child.name} pide ${r.minutes} min más") +
                                    (if (r.title.isNotBlank()) ": «${r.title}»" else "")
                                else -> tr("${child.name} хочет «${r.label()}» за ${r.price} баллов",
                                    "${child.name} wants “${r.label()}” for ${r.price} points",
                                    "${child.name} quiere «${r.label()}» por ${r.price} puntos")
                            },
                            if (r.isTimeRequest)
                                tr("Одобрите — время добавится на его (её) телефоне.",
                                   "Approve and the time is added on their phone.",
                                   "Si apruebas, se añade el tiempo.")
                            else if (r.isAppRequest)
                                tr("Одобрите — приложение откроется на это время. Правило не меняется.",
                                   "Approve and the app opens for that time.",
                                   "Si apruebas, la app se abre ese tiempo.")
                            else tr("Баллы уже списаны. Откажете — вернутся.",
                                    "Points are already held. Decline and they come back.",
                                    "Los puntos ya se descontaron. Si rechazas, vuelven."),
                            tr("Отказать", "Decline", "Rechazar"),
                            tr("Одобрить", "Approve", "Aprobar")
                        ) { yes -> onRequest(r, yes) }
                    }
                }

                Head(tr("Привычки на каждый день", "Everyday habits", "Hábitos diarios"))
                AnNote(tr("Ребёнок должен сделать. Баллы за свои дела не дают — хвалите.",
                    "Your child must do these. No points for own duties — praise instead.",
                    "Tu hijo debe hacerlas. Sin puntos por sus deberes: elógialo."), AnTone.PAPER, "check")
                // Rows alternate tones by position, PAPER for even indexes and LAVENDER for odd
                // ones. Tapping a row passes the task and its own kind to onEdit.
                s.duties.forEachIndexed { i, t ->
                    AnParentJob(t, s, duty = true,
                        tone = if (i % 2 == 0) AnTone.PAPER else AnTone.LAVENDER,
                        onClick = { onEdit(t, t.kind) })
                }
                Head(tr("Подработки", "Extra jobs", "Trabajos extra"))
                AnNote(tr("Ребёнок сам решает, брать или нет. Можно торговаться.",
                    "Your child decides whether to take them. Haggling allowed.",
                    "Tu hijo decide si los coge. Se puede negociar."), AnTone.PAPER, "star")
                // Extra jobs alternate MINT and PEACH the same way, and also open the editor with
                // the task's kind.
                s.offers.forEachIndexed { i, t ->
                    AnParentJob(t, s, duty = false,
                        tone = if (i % 2 == 0) AnTone.MINT else AnTone.PEACH,
                        onClick = { onEdit(t, t.kind) })
                }
            }
            // Bottom padding so the last row is not flush against the pinned button bar.
            Spacer(Modifier.height(30.np))
        }
        // This row sits outside the weighted scrolling column, so the add buttons stay pinned
        // while the lists scroll.
        Row(
            Modifier.padding(
                start = SIDE.np, end = SIDE.np,
                top = 10.np, bottom = 16.np
            ),
            horizontalArrangement = Arrangement.spacedBy(28.np)
        ) {
            // A null task with kind "duty" or "offer" asks the editor to create a new item. Both
            // buttons stay disabled until the state has loaded.
            AnButton(tr("Задание", "Task", "Tarea"), AnTone.MINT, Modifier.weight(1f),
                enabled = s != null, icon = "plus", onClick = { onEdit(null, "duty") })
            AnButton(tr("Подработка", "Extra job", "Trabajo"), AnTone.PAPER, Modifier.weight(1f),
                enabled = s != null, icon = "plus", onClick = { onEdit(null, "offer") })
        }
    }
}

/**
 * Section heading with the common side inset and fixed space above and below, reused by the ledger
 * too.
 */
@Composable
private fun Head(title: String) =
    AnSectionHead(title, modifier = Modifier.padding(start = SIDE.np, top = 56.np, end = SIDE.np, bottom = 26.np))

@Composable
private fun AnSubmission(
    tasks: ParentTasks, child: ChildState, r: TaskRun,
    onPhoto: (ByteArray) -> Unit, onReturn: () -> Unit, onApprove: () -> Unit
) {
    // Keyed on the run id, so a card reused for a different run starts with no photo instead of
    // showing the previous one.
    var photo by remember(r.id) { mutableStateOf<ByteArray?>(null) }
    // Fetches the photo again whenever the id or the photo flag changes. When the flag is false,
    // nothing is fetched and any bytes already held are left as they are.
    LaunchedEffect(r.id, r.hasPhoto) {
        if (r.hasPhoto) photo = tasks.photo(child.id, r.id)
    }
    // Decoding reruns only when the byte array changes. Bytes that BitmapFactory cannot decode
    // give null, and the task art is drawn instead.
    val bmp = remember(photo) { photo?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() } }
    Column(
        Modifier.padding(horizontal = SIDE.np, vertical = 14.np).fillMaxWidth()
            .anFrame("panel-slate-frame", intArrayOf(30, 30, 30, 30)).padding(40.np)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The thumbnail is clickable only once bytes exist, and it hands the raw bytes, not
            // the bitmap, to onPhoto.
            Box(
                Modifier.size(170.np).clickable(enabled = photo != null) { photo?.let(onPhoto) },
                contentAlignment = Alignment.Center
            ) {
                if (bmp != null)
                    Image(bmp, tr("Фото", "Photo", "Foto"), Modifier.fillMaxSize().clip(RoundedCornerShape(12.np)),
                        contentScale = ContentScale.Crop)
                else
                    Image(painterResource(anTaskArt(r.title)), null, Modifier.fillMaxSize())
            }
            Column(Modifier.weight(1f).padding(start = 28.np)) {
                AnText(r.title, 40, An.text, weight = FontWeight.Bold, maxLines = 2)
                AnText(buildString {
                    append(if (r.hasPhoto) tr("${child.name} · фото", "${child.name} · photo", "${child.name} · foto") else child.name)
                    append(" · " + whenText(r.submittedAt))
                    if (r.late) append(tr(" · с опозданием", " · late", " · tarde"))
                }, 28, An.muted, maxLines = 2)
            }
            // A late run shows half its points, rounded up: 5 gives (5+1)/2 = 3 and 4 gives 2.
            // When pointsLabel returns null, no chip is drawn.
            pointsLabel(if (r.late) (r.points + 1) / 2 else r.points)?.let {
                AnChip(it, AnTone.GOLD, "star")
            }
        }
        // The child's note is shown in quotes only when it is not blank, and is cut to three
        // lines.
        r.note.takeIf { it.isNotBlank() }?.let {
            AnText("«$it»", 32, An.text, Modifier.padding(top = 24.np), maxLines = 3)
        }
        Row(Modifier.padding(top = 30.np), horizontalArrangement = Arrangement.spacedBy(24.np),
            verticalAlignment = Alignment.Top) {
            AnButton(tr("Принять", "Approve", "Aprobar"), AnTone.MINT, Modifier.weight(1f), icon = "check", onClick = onApprove)
            AnButton(tr("Вернуть", "Send back", "Devolver"), AnTone.PAPER, Modifier.weight(1f), icon = "back", onClick = onReturn)
        }
    }
}

@Composable
private fun AnDecision(
    text: String, sub: String, no: String, yes: String, onDecide: (Boolean) -> Unit
) {
    // A generic yes/no card: the left button reports false and the right button reports true
    // through the single onDecide callback.
    Column(
        Modifier.padding(horizontal = SIDE.np, vertical = 14.np).fillMaxWidth()
            .anFrame("panel-slate-frame", intArrayOf(30, 30, 30, 30)).padding(40.np)
    ) {
        AnText(text, 36, An.text, weight = FontWeight.Bold, maxLines = 3)
        AnText(sub, 28, An.muted, Modifier.padding(top = 10.np), maxLines = 3)
        Row(Modifier.padding(top = 28.np), horizontalArrangement = Arrangement.spacedBy(24.np),
            verticalAlignment = Alignment.Top) {
            AnButton(no, AnTone.PAPER, Modifier.weight(1f)) { onDecide(false) }
            AnButton(yes, AnTone.MINT, Modifier.weight(1f)) { onDecide(true) }
        }
    }
}

@Composable
private fun AnParentJob(t: TaskDef, s: TasksState, duty: Boolean, tone: AnTone, onClick: () -> Unit) {
    // A duty's subtitle is its schedule text plus today's status when a run for this task exists
    // today. listOfNotNull drops missing parts, so a lone part is shown without a separator.
    val sub = if (duty) {
        val today = s.todayDuties.firstOrNull { it.taskId == t.id }
        listOfNotNull(t.scheduleText(),
            today?.let { tr("сегодня: ", "today: ", "hoy: ") + runStatus(it).first })
            .joinToString(" · ")
    } else {
        // A taken offer shows its run status first. Otherwise an offer on the board shows its
        // deadline when offerUntil is positive, and an offer not on the board is marked as off it.
        val taken = s.takenOffers.firstOrNull { it.taskId == t.id }
        val state = taken?.let { tr("взята · ", "taken · ", "cogido · ") + runStatus(it).first }
            ?: if (t.onBoard)
                t.offerUntil.takeIf { it > 0 }
                    ?.let { tr("на доске до ${whenText(it)}", "on the board until ${whenText(it)}", "en el tablero hasta ${whenText(it)}") }
                    ?: tr("на доске", "on the board", "en el tablero")
            else tr("срок доски вышел", "off the board", "fuera del tablero")
        // Points are added only when positive. A taken 10-point job reads "taken · <status> ·
        // <label for 10>", and a 0-point job has no points suffix.
        state + (if (t.points > 0) " · ${pointsLabel(t.points)}" else "")
    }
    AnMenuRow(t.title, sub, tone, onClick = onClick) {
        Image(painterResource(anTaskArt(t.title)), null, Modifier.size(110.np))
    }
}

@Composable
private fun AnLedger(s: TasksState) {
    Head(tr("История баллов", "Points history", "Historial de puntos"))
    // The ledger rows below are still built after this note, but with an empty list they add
    // nothing.
    if (s.ledger.isEmpty())
        AnNote(tr("Пока пусто.", "Nothing yet.", "Aún vacío."))
    // Shows at most the first 30 entries, in the order the state already holds them.
    s.ledger.take(30).forEach { e ->
        val plus = e.delta > 0
        Row(
            Modifier.padding(horizontal = SIDE.np, vertical = 8.np).fillMaxWidth()
                .anFrame(if (plus) "menu-row-mint-frame" else "menu-row-peach-frame")
                .padding(horizontal = 34.np, vertical = 22.np),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AnIcon(if (plus) "plus" else "minus", 46)
            Column(Modifier.weight(1f).padding(start = 24.np)) {
                AnText(e.reason, 32, An.ink, maxLines = 2)
                AnText(whenText(e.at), 26, An.inkMuted, maxLines = 1)
            }
            // Negative amounts are negated and printed after a typographic minus sign, so a delta
            // of −5 appears as "−5".
            AnHand(if (plus) "+${e.delta}" else "−${-e.delta}", 60, An.ink, shadow = false)
        }
    }
}
