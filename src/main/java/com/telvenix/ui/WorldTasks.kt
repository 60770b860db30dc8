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
    // Index into the three tabs built below: 0 is all, 1 is waiting, 2 is approved. It is
    // saveable, so the chosen tab survives recreation.
    var filter by rememberSaveable { mutableIntStateOf(0) }
    // today's runs plus the history runs that are not already among them
    val todayRuns = s.todayDuties + s.takenOffers
    // Dropping history entries whose id is already among today's runs means a run present in both
    // lists is counted once in the review and done tabs.
    val archive = s.history.filter { h -> todayRuns.none { it.id == h.id } }
    // The review and done tabs draw from today plus history, but the "All" count uses todayRuns
    // only, so the three counts need not add up.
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
            LwText(tr("Задания", "Tasks", "Tareas"), 67, fontWeight = FontWeight.Black, modifier = Modifier.offset(y = 10.px), maxLines = 1)
        }
        Spacer(Modifier.height(5.px))

        val tabsTrack = ImageBitmap.imageResource(R.drawable.lw_tabs_track)
        val tabSelected = ImageBitmap.imageResource(R.drawable.lw_tab_selected)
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
            // The order of these pairs must match the meaning of filter used at the bottom.
            listOf(
                tr("Все", "All", "Todo") to todayRuns.size,
                tr("На проверке", "In review", "En revisión") to waiting.size,
                tr("Выполнено", "Done", "Hecho") to doneR.size,
            ).forEachIndexed { i, (name, count) ->
                val active = i == filter
                // weight(1f) gives each of the three tabs an equal share of the row.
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
                    LwText(name, 32, color = if (active) Lw.green else Lw.ink, fontWeight = if (active) FontWeight.ExtraBold else FontWeight.Bold, maxLines = 1)
                }
            }
        }

        Spacer(Modifier.height(28.px))
        if (filter == 0) {
            TasksAll(s, gender, onRun, onAbandon, onTake, onBid)
        } else {
            // Here filter is only ever 1 or 2, so anything but 1 means approved.
            val records = if (filter == 1) waiting else doneR
            if (records.isEmpty()) {
                LwEmptyArt(filter, Modifier.align(Alignment.CenterHorizontally))
                LwText(
                    if (filter == 1) tr("Сейчас ничего не ждёт проверки.", "Nothing is waiting for review.", "Nada espera revisión.")
                    else tr("Пока ничего не выполнено.", "Nothing done yet.", "Aún no hay nada hecho."),
                    32,
                    Lw.muted2,
                    modifier = Modifier.fillMaxWidth().lwVeil(24).padding(28.px),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            } else {
                Section(
                    if (filter == 1) tr("Ждут проверки", "Waiting for review", "Esperan revisión")
                    else tr("Засчитано", "Approved", "Aprobado"),
                    records.size.toString(),
                ) {
                    records.forEach { r ->
                        val inner = s.task(r.taskId)?.photo == true
                        val meta = r.runMeta(inner)
                        // Falls back to Lw.muted when runStatus gives no colour.
                        InnerTask(r.title, meta, runStatus(r).second ?: Lw.muted, r.pointsOf(), r.lwStatus(), null)
                    }
                }
            }
        }
        Spacer(Modifier.height(40.px))
    }
}

private fun TaskRun.pointsOf(): String = runPoints(this)

private fun TaskRun.runMeta(photo: Boolean): List<Pair<Int, String>> {
    val when_ = runStatus(this).first
    return buildList {
        // Submitted runs get the hourglass icon; every other status gets the clock.
        add((if (status == "submitted") R.drawable.lw_ui_hourglass else R.drawable.lw_ui_clock) to when_)
        // The camera row appears only while the run is still open and its task asks for a photo.
        if (open && photo) add(R.drawable.lw_ui_camera to tr("нужно фото", "photo needed", "hace falta foto"))
    }
}
