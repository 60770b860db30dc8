/*
 * Renders the tasks tab from a TasksState snapshot: a title plank, a three-way filter row, and
 * then either the full mission view or a flat list of waiting or approved runs. WorldTasks builds
 * its filtered lists from today's duties, taken offers and history, and the saved filter index
 * picks which branch is composed. TasksAll stacks three cards, for required duties, taken jobs and
 * the job board, built from WorldSection, InnerTask and BoardJob. Every user action leaves through
 * the onRun, onAbandon, onTake and onBid callbacks, and the only state held here is the filter
 * index.
 */
package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip

/**
 * InnerFill and InnerBorder are the default card fill and border for InnerTask and BoardJob, and
 * InnerFill is also the secondary button background. JobViolet is the meta colour for taken jobs
 * when runStatus gives no colour.
 */
private val InnerFill = Color(0xFFFFFCF4)
private val InnerBorder = Color(0xFFECE2CF)
private val JobViolet = Color(0xFF7762A8)

/** Tasks tab: a filter row over all, waiting and approved runs. */
@Composable
fun WorldTasks(
    s: TasksState,
    gender: String,
    onRun: (TaskRun) -> Unit,
    onAbandon: (TaskRun) -> Unit,
    onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit,
) {
    // The filter index is 0 for All, 1 for In review and 2 for Done. It matches the forEachIndexed
    // order of the tabs below, and rememberSaveable keeps it across activity recreation.
    var filter by rememberSaveable { mutableIntStateOf(0) }
    // today's runs plus the history runs that are not already among them
    val todayRuns = s.todayDuties + s.takenOffers
    // History entries are matched by id, so a run that is already in today's duties or taken
    // offers is not counted twice. For example, today ids {1,2} and history ids {2,3} give an
    // archive of {3}.
    val archive = s.history.filter { h -> todayRuns.none { it.id == h.id } }
    // Waiting and done are built from today's runs and the archive together, so older submitted or
    // approved runs appear in those tabs. The "All" tab count below uses only todayRuns.size.
    val waiting = (todayRuns + archive).filter { it.status == "submitted" }
    val doneR = (todayRuns + archive).filter { it.status == "approved" }

    Column(
        Modifier.fillMaxWidth().padding(horizontal = 42.px),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            Modifier.fillMaxWidth().padding(horizontal = 28.px).height(250.px),
            contentAlignment = Alignment.Center,
        ) {
            LwArt(R.drawable.lw_title_plank, Modifier.fillMaxSize())
            LwText(tr("Задания", "Tasks", "Tareas"), 67, weight = FontWeight.Black, modifier = Modifier.offset(y = 10.px), maxLines = 1)
        }
        Spacer(Modifier.height(5.px))

        val tabsTrack = ImageBitmap.imageResource(R.drawable.lw_tabs_track)
        val tabSelected = ImageBitmap.imageResource(R.drawable.lw_tab_selected)
        // Density converts the dp corner sizes into the pixel values that drawNineSlice takes as
        // its third argument.
        val density = androidx.compose.ui.platform.LocalDensity.current
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(132.px)
                .drawNineSlice(tabsTrack, 34, with(density) { 16.dp.toPx() })
                .padding(12.px),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each label is paired with its count, and the list index becomes the filter value, so
            // reordering these entries changes which list each tab shows.
            listOf(
                tr("Все", "All", "Todo") to todayRuns.size,
                tr("На проверке", "In review", "En revisión") to waiting.size,
                tr("Выполнено", "Done", "Hecho") to doneR.size,
            ).forEachIndexed { i, (name, count) ->
                val active = i == filter
                // With weight(1f), the three tabs share the track width equally. Only the active
                // tab draws the selected nine-slice image. A tap writes its index into filter,
                // which recomposes the content below.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .then(
                            if (active) Modifier.drawNineSlice(tabSelected, 32, with(density) { 15.dp.toPx() })
                            else Modifier,
                        )
                        .clickable { filter = i },
                    contentAlignment = Alignment.Center,
                ) {
                    LwText(name, 32, color = if (active) Lw.green else Lw.ink, weight = if (active) FontWeight.ExtraBold else FontWeight.Bold, maxLines = 1)
                }
            }
        }

        Spacer(Modifier.height(28.px))
        // Filter 0 hands off to the full mission view. Filters 1 and 2 share one flat-list branch
        // that only picks the waiting or done records.
        if (filter == 0) {
            TasksAll(s, gender, onRun, onAbandon, onTake, onBid)
        } else {
            val records = if (filter == 1) waiting else doneR
            if (records.isEmpty()) {
                // LwEmptyArt receives the filter index, here always 1 or 2, so each empty tab can
                // have its own art.
                LwEmptyArt(filter, Modifier.align(Alignment.CenterHorizontally))
                LwText(
                    if (filter == 1) tr("Сейчас ничего не ждёт проверки.", "Nothing is waiting for review.", "Nada espera revisión.")
                    else tr("Пока ничего не выполнено.", "Nothing done yet.", "Aún no hay nada hecho."),
                    32,
                    Lw.muted2,
                    modifier = Modifier.fillMaxWidth().lwVeil(24).padding(28.px),
                    weight = FontWeight.Bold,
                    align = TextAlign.Center,
                )
            } else {
                WorldSection(
                    if (filter == 1) tr("Ждут проверки", "Waiting for review", "Esperan revisión")
                    else tr("Засчитано", "Approved", "Aprobado"),
                    records.size.toString(),
                ) {
                    records.forEach { r ->
                        val inner = s.task(r.taskId)?.photo == true
                        val meta = r.runMeta(inner)
                        // In these tabs onStatus is null, so the status circle is shown but given
                        // no tap action. The colour falls back to Lw.muted when runStatus returns
                        // no colour.
                        InnerTask(r.title, meta, runStatus(r).second ?: Lw.muted, r.pointsOf(), r.lwStatus(), null)
                    }
                }
            }
        }
        Spacer(Modifier.height(40.px))
    }
}

private fun TaskRun.pointsOf(): String? = runPoints(this)

/**
 * The result always has a first entry holding the runStatus text. A camera entry is added second
 * only while the run is open and its task needs a photo.
 */
private fun TaskRun.runMeta(photo: Boolean): List<Pair<Int, String>> {
    val when_ = runStatus(this).first
    return buildList {
        // A submitted run shows an hourglass; every other status shows a clock next to the same
        // text.
        add((if (status == "submitted") R.drawable.lw_ui_hourglass else R.drawable.lw_ui_clock) to when_)
        if (open && photo) add(R.drawable.lw_ui_camera to tr("нужно фото", "photo needed", "hace falta foto"))
    }
}

/* every mission at once: what's owed today, what you took, and the board */
@Composable
private fun TasksAll(
    s: TasksState, gender: String,
    onRun: (TaskRun) -> Unit, onAbandon: (TaskRun) -> Unit,
    onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit,
) {
    /* --- Required today --- */
    val doneToday = s.todayDuties.count { it.status == "approved" || it.status == "submitted" }
    // The trailing counter counts submitted and approved runs as done. For example, one submitted
    // and one approved duty out of three reads "2/3". With no duties, null hides the counter.
    WorldSection(
        tr("Обязательные сегодня", "Required today", "Obligatorias hoy"),
        if (s.todayDuties.isNotEmpty()) "$doneToday/${s.todayDuties.size}" else null,
    ) {
        if (s.todayDuties.isEmpty()) {
            WorldNote(tr("На сегодня обязательных нет.", "Nothing required today.", "Hoy no hay obligatorias."))
        }
        s.todayDuties.forEach { r ->
            val def = s.task(r.taskId)
            // Only open duties get a tap action on their status circle, and that action calls
            // onRun with the run.
            InnerTask(
                r.title, r.runMeta(def?.photo == true),
                runStatus(r).second ?: Lw.muted, r.pointsOf(), lwStatus(r),
                if (r.open) ({ onRun(r) }) else null,
            )
        }
    }
    Spacer(Modifier.height(28.px))

    /* --- Jobs taken --- */
    val taken = s.takenOffers
    // Only open runs count against the limit, so submitted or finished jobs free a slot. For
    // example, two open jobs out of five taken with maxTaken 3 read "2/3".
    val takenOpen = taken.count { it.open }
    WorldSection(tr("Мои подработки", "My jobs", "Mis trabajos"), "$takenOpen/${s.config.maxTaken}") {
        if (taken.isEmpty()) {
            WorldNote(tr("Ничего не взято. Выбери на доске ниже.", "Nothing taken. Pick one from the board below.", "Nada cogido. Elige uno del tablero."))
        }
        taken.forEach { r ->
            val def = s.task(r.taskId)
            // The " · extra job" suffix is appended only to the first meta entry, which holds the
            // status text, so the camera entry stays unchanged.
            val meta = r.runMeta(def?.photo == true).mapIndexed { i, m ->
                if (i == 0) m.copy(second = m.second + " · " + tr("подработка", "extra job", "trabajo extra")) else m
            }
            // A missing definition gives a penalty of 0, and then the Drop label has no amount. A
            // penalty of 5 reads "Drop −5".
            val penalty = s.task(r.taskId)?.penalty ?: 0
            // Taken jobs use violet colours in place of the default fill, border and icon
            // background. The status circle is hidden while a job is open or submitted, and the
            // Hand in and Drop buttons appear only while it is open.
            InnerTask(
                r.title,
                meta,
                runStatus(r).second ?: JobViolet, r.pointsOf(),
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
        // Once the open count reaches maxTaken, for example 3 of 3, every board card disables its
        // take button and the limit note below is shown. Bidding stays available.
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
                WorldNote(tr("Сейчас на доске ничего нет.", "Nothing on the board right now.", "Ahora no hay nada en el tablero."))
            }
            Column(verticalArrangement = Arrangement.spacedBy(13.px)) {
                // The pending bid's points, or null when there is none, decide whether the card
                // shows the offered-price banner.
                s.board.forEach { t ->
                    BoardJob(t, s.pendingBid(t.id)?.points, gender, canTakeMore, onTake, onBid)
                }
            }
            // The limit note is skipped on an empty board, where the empty note already shows.
            if (!canTakeMore && s.board.isNotEmpty()) {
                Spacer(Modifier.height(16.px))
                WorldNote(tr("Взято максимум — сначала сдай или брось одну из подработок.",
                    "You've taken the max — finish or drop one first.", "Tienes el máximo: entrega o deja uno primero."))
            }
        }
    }
}

/**
 * Muted, semi-bold helper text, indented by the same 8.px as the section headers so that it lines
 * up with them.
 */
@Composable fun WorldNote(
    text: String,
) {
    LwText(
        text = text,
        sizePx = 28,
        color = Lw.muted,
        weight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 8.px),
    )
}

/**
 * A rounded card with an optional header. The title takes weight(1f), which pushes the trailing
 * counter to the right edge. The content is stacked in a column with 13.px gaps.
 */
@Composable fun WorldSection(
    title: String? = null,
    trailing: String? = null,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .lwCard(radius = 30)
            .padding(start = 24.px, top = 28.px, end = 24.px, bottom = 32.px),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Without a title (the week-plan sheet) the header row and its gap are left out.
        if (title != null) Row(
            modifier = Modifier.padding(horizontal = 8.px),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LwText(title, 40, modifier = Modifier.weight(1f))
            trailing?.let {
                LwText(it, 32, color = Lw.muted, weight = FontWeight.Bold)
            }
        }
        if (title != null) Spacer(Modifier.height(28.px))
        Column(
            verticalArrangement = Arrangement.spacedBy(13.px),
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
    }
}

/**
 * A task card: art in a backdrop circle at the far-left, the title with the
 * metadata on its own row beneath it, then the +points and the status circle
 * at the far right. Optional [actions] render below the header row.
 */
@Composable
private fun InnerTask(
    title: String,
    meta: List<Pair<Int, String>>,
    metaColor: Color,
    points: String?,
    status: LwRunStatus?,
    onStatus: (() -> Unit)?,
    fill: Color = InnerFill,
    border: Color = InnerBorder,
    iconBg: Color = Lw.iconBg,
    // Art picked from the title.
    art: Int = com.telvenix.ui.lwTaskArt(title),
    actions: (@Composable () -> Unit)? = null,
) {
    // Clipping before the background keeps the fill inside the rounded corners, and the border is
    // drawn on the same 24.px shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.px))
            .background(fill)
            .border(2.px, border, RoundedCornerShape(24.px))
            .padding(start = 16.px, top = 22.px, end = 24.px, bottom = 22.px),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(112.px)
                    .clip(CircleShape)
                    .background(iconBg),
                contentAlignment = Alignment.Center,
            ) { LwArt(art, Modifier.size(100.px)) }

            Column(modifier = Modifier.weight(1f).padding(start = 24.px)) {
                LwText(
                    title,
                    sizePx = 36,
                )
                Spacer(Modifier.height(10.px))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    meta.forEachIndexed { i, (icon, text) ->
                        if (i > 0) Spacer(Modifier.width(26.px))
                        LwIcon(icon, 30.px, metaColor)
                        Spacer(Modifier.width(10.px))
                        LwText(
                            text,
                            sizePx = 27,
                            color = metaColor,
                            weight = FontWeight.SemiBold,
                            maxLines = 1,
                        )
                    }
                }
            }

            // The points are left out when null, and the title column then takes up the freed
            // width.
            if (points != null) LwPoints(points, sizePx = 34)

            // The spacer is added only together with the circle, so a card without a status has no
            // empty gap at its right edge.
            if (status != null) {
                Spacer(Modifier.width(30.px))
                LwStatusCircle(status, onStatus)
            }
        }

        // Actions sit below the whole header row rather than inside it, so the buttons can use the
        // full card width.
        if (actions != null) {
            Spacer(Modifier.height(20.px))
            actions()
        }
    }
}

/**
 * One card on the job board. It shows the task art, the title with the +points reward, a list of
 * conditions, an optional pending-bid banner, and the take and bid buttons that pass the TaskDef
 * to the callbacks.
 */
@Composable
private fun BoardJob(t: TaskDef, bid: Int?, gender: String, canTake: Boolean, onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(getPx(24))).background(InnerFill).border(getPx(2), InnerBorder, RoundedCornerShape(getPx(24))).padding(start = getPx(16), end = getPx(38), top = getPx(28), bottom = getPx(50))) {
        Row(verticalAlignment = Alignment.Top) {
            Box(Modifier.size(getPx(128)).clip(CircleShape).background(Lw.iconBg), contentAlignment = Alignment.Center) { LwArt(lwTaskArt(t.title), Modifier.size(getPx(112))) }
            Column(Modifier.weight(1f).padding(start = getPx(26))) {
                Row(verticalAlignment = Alignment.CenterVertically) { LwText(t.title, 38, modifier = Modifier.weight(1f)); LwPoints("+" + t.points, 35, starPx = 50) }
                Spacer(Modifier.height(getPx(18)))
                // listOfNotNull drops the conditions that do not apply. The time to finish is
                // always listed; the deadline is listed only when offerUntil is positive, the
                // photo only when required, and the drop cost only when the penalty is above 0.
                val bits = listOfNotNull(
                    if (t.offerUntil > 0) R.drawable.lw_ui_calendar to tr(
                        "на доске до ${whenText(t.offerUntil)}",
                        "on the board until ${whenText(t.offerUntil)}",
                        "en el tablero hasta ${whenText(t.offerUntil)}",
                    ) else null,
                    (R.drawable.lw_ui_clock to tr(
                        "на выполнение ${hours(t.takeHours)}",
                        "${hours(t.takeHours)} to do it",
                        "${hours(t.takeHours)} para hacerlo",
                    )),
                    if (t.photo) R.drawable.lw_ui_camera to tr("с фото", "with photo", "con foto") else null,
                    if (t.penalty > 0) R.drawable.lw_ui_warning to tr("бросишь −${t.penalty}", "drop −${t.penalty}", "si lo dejas −${t.penalty}") else null,
                )
                // Each condition sits on its own row with a fixed 48 height, so the rows are
                // evenly spaced whatever the text length.
                for ((ico, text) in bits) { Row(Modifier.height(getPx(48)), verticalAlignment = Alignment.CenterVertically) { LwIcon(ico, getPx(30), Color(0xFF526876)); Spacer(Modifier.width(getPx(12))); LwText(text, 28, color = Lw.muted, weight = FontWeight.SemiBold, maxLines = 1) } }
            }
        }
        // The start padding indents the banner and buttons past the art circle, in line with the
        // text column above.
        Column(Modifier.padding(start = getPx(152))) {
            // The banner appears only while a bid is pending, and it shows the offered points.
            if (bid != null) { Spacer(Modifier.height(getPx(16))); Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(getPx(20))).background(Color(0xFFFFF0D3)).padding(horizontal = getPx(24), vertical = getPx(20)), verticalAlignment = Alignment.CenterVertically) { LwIcon(R.drawable.lw_ui_tag, getPx(34), Lw.green); Spacer(Modifier.width(getPx(14))); LwText(tr(
                "Ты ${byGender(gender, "предложил", "предложила", "предложил(а)")} $bid — ждём ответа родителя",
                "You offered $bid — waiting for the parent",
                "Ofreciste $bid: esperando a los padres",
            ), 25, Lw.muted, FontWeight.Bold) } }
            Spacer(Modifier.height(getPx(35)))
            Row(horizontalArrangement = Arrangement.spacedBy(getPx(22)), verticalAlignment = Alignment.Top) {
                // The 358:378 weights give the bid button slightly more width than the take
                // button. Only the take button follows canTake; "My price" is always enabled.
                WorldSmallButton(tr("Беру", "I'll do it", "Me lo quedo"), true, Modifier.weight(358f), enabled = canTake, onClick = { onTake(t) })
                WorldSmallButton(tr("Своя цена", "My price", "Mi precio"), false, Modifier.weight(378f), onClick = { onBid(t) })
            }
        }
    }
}

/**
 * A fixed-height rounded button. A primary button is filled green with white text. A secondary
 * button is drawn on InnerFill, with its border and text in the given colour.
 */
@Composable
fun WorldSmallButton(
    text: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Lw.green,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .height(128.px)
            .clip(RoundedCornerShape(30.px))
            .background(
                if (primary) {
                    // A disabled primary button is faded to 0.4 alpha, and clickable(enabled =
                    // false) also blocks its taps.
                    if (enabled) Lw.green else Lw.green.copy(alpha = 0.4f)
                } else {
                    InnerFill
                }
            )
            .then(
                if (primary) Modifier
                else Modifier.border(4.px, color, RoundedCornerShape(30.px))
            )
            .clickable(
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        LwText(
            text = text,
            sizePx = if (primary) 36 else 34,
            color = if (primary) Color.White else color,
            maxLines = 1,
        )
    }
}
