/*
 * Draws the child's home screen as one column: a greeting header, an optional pause card, a panel
 * with avatar art, time left and point balance, then a goal card, today's duties, taken extra
 * jobs, and a row with the time-request button and the streak. IndustrialHome keeps no state of
 * its own and reads everything from the passed settings, Kid and TasksState. The taps it wires are
 * forwarded through the onRun, onShop, onAskTime and onParent callbacks. Each duty row is drawn by
 * IndDutyRow, which looks up the task definition in TasksState to choose the subtitle.
 */
package com.telvenix.ui

import androidx.compose.runtime.Composable
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.data.ControlSettings
import com.telvenix.data.Prefs
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

internal val industrialChildLambda: @Composable () -> Unit = {}

/**
 * The caller supplies the time values already formatted: left becomes the large time, leftSub an
 * optional line under it, and frac the fill passed straight to IndBar.
 */
@Composable fun IndustrialHome(
    prefs: ControlSettings, kid: Kid, s: TasksState,
    left: String, leftSub: String?, frac: Float,
    onRun: (TaskRun) -> Unit, onShop: () -> Unit,
    onAskTime: () -> Unit, onParent: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().background(Ind.ivory)) {
        IndChildHeader(tr("Главная", "Home", "Inicio")) {
            Column(horizontalAlignment = Alignment.End) {
                // With an empty name, ifEmpty yields the plain fallback and the let passes it
                // through unchanged, giving "Hi!". With the name Ann, ifEmpty returns "Ann" and
                // the let wraps it as "Hi, Ann!".
                IndDisplay(kid.name.ifEmpty { tr("Привет!", "Hi!", "¡Hola!") }.let { if (kid.name.isNotEmpty()) tr("Привет, $it!", "Hi, $it!", "¡Hola, $it!") else it },
                    44, Ind.ink, maxLines = 2)
                IndText(tr("Хорошего дня!", "Have a good day!", "¡Buen día!"),
                    28, Ind.muted, maxLines = 1)
            }
        }
        // The pause card is only available for Prefs-backed settings
        (prefs as? Prefs)?.let { p -> Box(Modifier.padding(horizontal = 26.ip)) { ParentPauseCard(p) } }

        Column(Modifier.padding(horizontal = 26.ip), verticalArrangement = Arrangement.spacedBy(16.ip)) {
            Column(Modifier.fillMaxWidth().clip(IndCut(30.ip)).background(Ind.panel)) {
                // IntrinsicSize.Min sizes the row to its tallest child, so the fillMaxHeight
                // stripe and art box stretch to match the text column.
                Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    Column(Modifier.width(47.ip).fillMaxHeight()
                            .background(Ind.lime)
                            .padding(top = 14.ip),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        // The "01" and "///" marks are decorative, so clearAndSetSemantics hides
                        // them from accessibility services.
                        IndDisplay("01", 44, Ind.ink,
                            Modifier.clearAndSetSemantics {}, 1)
                        IndDisplay("///", 26, Ind.ink,
                            Modifier.clearAndSetSemantics {}, 1)
                    }
                    // The avatar art doubles as the entry to parent mode. The Image inside has no
                    // content description, so the label set here is what accessibility services
                    // announce.
                    Box(Modifier.padding(start = 12.ip, top = 18.ip, bottom = 18.ip)
                            .width(290.ip)
                            .fillMaxHeight().heightIn(min = 400.ip)
                            .clip(IndCut(28.ip, tl = false, br = false, bl = false))
                            .background(kidArtBg(kid.avatar))
                            .clickable(onClick = onParent)
                            .semantics { contentDescription = tr("Режим родителя", "Parent mode", "Modo padres") }) {
                        Image(painterResource(kidArtRes(kid.avatar)), null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                            alignment = Alignment.TopCenter)
                    }
                    Column(Modifier.weight(1f).padding(start = 26.ip, end = 22.ip, top = 26.ip, bottom = 14.ip)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Falls back to a generic phrase when the name is empty; weight(1f)
                            // lets the name take the space left by the fixed dot.
                            IndDisplay((kid.name.ifEmpty { tr("Это ты", "It's you", "Eres tú") }),
                                70, Ind.onPanel, Modifier.weight(1f), 1)
                            Spacer(Modifier.width(18.ip))
                            Box(Modifier.size(24.ip).background(Ind.lime, CircleShape))
                        }
                        // Build.MODEL is the device model string reported by Android.
                        IndText(Build.MODEL,
                            28, Ind.onPanel, maxLines = 1)

                        IndRule(Modifier.padding(vertical = 16.ip))
                        IndText(tr("Осталось на сегодня", "Left today", "Queda hoy"), 28, Ind.onPanel, maxLines = 1)
                        IndBigTime(left, Ind.onPanel)
                        // The subtitle line appears only when leftSub is non-null.
                        leftSub?.let { IndText(it, 28, Ind.panelMuted, maxLines = 2) }
                        IndBar(frac, modifier = Modifier.fillMaxWidth().padding(top = 14.ip))
                        // Shows today's used time taken from the settings rather than from the
                        // caller's values.
                        IndText(
                            tr("Использовано: ", "Used: ", "Usado: ") + formatUsed(prefs.usedTodayMs),
                            26, Ind.onPanel, Modifier.padding(top = 12.ip), maxLines = 1)
                    }
                }

                // Only the inner shop Row reacts to taps; the star and balance part of this strip
                // is not clickable.
                Row(Modifier.padding(start = 60.ip, end = 18.ip, bottom = 18.ip).fillMaxWidth()
                        .heightIn(min = 96.ip).clip(IndCut(16.ip)).background(Ind.lime),
                    verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(20.ip))
                    IndIcon(R.drawable.ind_ic_star_disc, 60, Color.Unspecified)
                    Spacer(Modifier.width(16.ip))
                    IndDisplay(s.balance.toString(), 66, Ind.ink, maxLines = 1)
                    Spacer(Modifier.width(12.ip))
                    IndDisplay(tr("баллов", "points", "puntos"), 32, Ind.ink, Modifier.weight(1f), 1)
                    Box(Modifier.width(1.5.dp).height(64.ip).background(Ind.ink.copy(alpha = .5f)))
                    Row(Modifier.clickable(onClick = onShop).padding(horizontal = 20.ip, vertical = 14.ip),
                        verticalAlignment = Alignment.CenterVertically) {
                        IndIcon(R.drawable.ind_ic_cart, 52, Ind.ink)
                        Spacer(Modifier.width(14.ip))
                        IndDisplay(tr("В магазин", "To the shop", "A la tienda"), 32, Ind.ink, maxLines = 1)
                        Spacer(Modifier.width(10.ip))
                        IndChevron(Ind.ink, 24)
                    }
                }
            }

            // The goal card appears only when some reward's id equals goalRewardId; a missing or
            // stale id hides the whole card.
            val goal = s.rewards.firstOrNull { it.id == s.goalRewardId }
            if (goal != null) Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                    .clip(IndCut(24.ip)).background(Ind.panel)
                    .clickable(onClick = onShop).padding(16.ip),
                verticalAlignment = Alignment.CenterVertically) {
                // A title containing any of the game keywords gets the dedicated board-game art.
                // Otherwise indRewardArt decides, and a null result falls back to the trophy icon
                // below.
                val artRes = if (ArtWords(goal.title).has("игр", "настол", "game", "juego"))
                    R.drawable.ind_art_board_game_goal else indRewardArt(goal.title)
                Box(Modifier.size(230.ip, 130.ip)
                        .clip(IndCut(12.ip)).background(Color(0xFFE2E1DB)),
                    contentAlignment = Alignment.Center) {
                    if (artRes != null) Image(
                        painterResource(artRes), null, modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop)
                    else IndIcon(R.drawable.ind_ic_trophy, 70, Ind.ink)
                }
                Column(Modifier.weight(1f).padding(start = 22.ip)) {
                    IndText(tr("Моя цель", "My goal", "Mi meta"), 28, Ind.onPanel, maxLines = 1)
                    IndDisplay((goal.title.ifBlank { tr("Награда", "Reward", "Premio") }), 44, Ind.onPanel, maxLines = 2)
                    Row(Modifier.padding(top = 10.ip), verticalAlignment = Alignment.CenterVertically) {
                        // The fill is balance divided by price, with the price floored at 1 so a
                        // zero price cannot divide by zero. Balance 30 with price 120 gives 0.25;
                        // balance 150 gives 1.25.
                        IndBar(s.balance.toFloat() / goal.priceNow.coerceAtLeast(1),
                            20, modifier = Modifier.weight(1f))
                        Spacer(Modifier.width(16.ip))
                        // The shown count is capped at the price, so balance 150 against price 120
                        // reads "120 / 120".
                        IndDisplay(minOf(s.balance, goal.priceNow).toString(), 32, Ind.lime, maxLines = 1)
                        IndDisplay(" / ${goal.priceNow}", 32, Ind.onPanel, maxLines = 1)
                    }
                }
                Spacer(Modifier.width(12.ip))
                IndChevron(Ind.onPanel, 26)
            }

            val todayDuties = s.todayDuties
            Column(
                Modifier.fillMaxWidth().clip(IndCut(20.ip))
                    .border(1.5.dp, Ind.ink.copy(alpha = .45f), IndCut(20.ip))
                    .padding(18.ip)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    IndDisplay(tr("Мои обязанности на сегодня", "My duties today", "Mis deberes de hoy"), 38, Ind.ink,
                        Modifier.weight(1f), 2)
                    if (todayDuties.isNotEmpty()) {
                        // Submitted duties count as done along with approved ones. With approved,
                        // submitted and open statuses, the header reads "2 of 3 done".
                        val done = todayDuties.count { it.status == "approved" || it.status == "submitted" }
                        IndText(tr("$done из ${todayDuties.size} выполнено",
                            "$done of ${todayDuties.size} done", "$done de ${todayDuties.size} hechas"),
                            26, Ind.ink, maxLines = 1)
                    }
                }
                Spacer(Modifier.height(10.ip))
                if (todayDuties.isEmpty()) IndText(tr("Сегодня обязательных заданий нет.",
                    "No required tasks today.", "Hoy no hay tareas obligatorias."), 28, Ind.muted)
                else Column(Modifier.fillMaxWidth().clip(IndCut(12.ip))
                        .border(1.dp, Ind.ink.copy(alpha = .25f), IndCut(12.ip))) {
                    // A 1 dp divider goes before every row except the first, so dividers appear
                    // only between rows.
                    todayDuties.forEachIndexed { i, t ->
                        if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(Ind.ink.copy(alpha = .15f)))
                        IndDutyRow(t, s) { onRun(t) }
                    }
                }
            }

            // The extra-jobs section is omitted entirely when no offers are taken, and those rows
            // reuse onRun just as duties do.
            if (s.takenOffers.isNotEmpty()) {
                val offerRuns = s.takenOffers
                Column(
                    Modifier.fillMaxWidth().clip(IndCut(20.ip))
                        .border(1.5.dp, Ind.ink.copy(alpha = .45f), IndCut(20.ip))
                        .padding(18.ip),
                    verticalArrangement = Arrangement.spacedBy(12.ip),
                ) {
                    IndDisplay(tr("Дополнительные задания", "Extra jobs", "Trabajos extra"), 38, Ind.ink, maxLines = 1)
                    offerRuns.forEach { t -> IndOfferRow(t, s) { onRun(t) } }
                }
            }

            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(14.ip)) {
                // Only the first pending time request is considered. While one exists, the button
                // turns grey, stops reacting to taps, swaps to the hourglass icon, shows the
                // requested minutes and drops its chevron.
                val pendingTime = s.redemptions.firstOrNull { it.isTimeRequest && it.status == "pending" }
                // Weights 1.75 and 1.25 split the row width 7:5 between the time button and the
                // streak tile.
                Row(Modifier.weight(1.75f).fillMaxHeight().heightIn(min = 130.ip)
                        .clip(IndCut(18.ip))
                        .background(if (pendingTime == null) Ind.lime else Color(0xFFE2E1DB))
                        .clickable(enabled = pendingTime == null, onClick = onAskTime)
                        .padding(horizontal = 26.ip, vertical = 14.ip),
                    verticalAlignment = Alignment.CenterVertically) {
                    IndIcon(if (pendingTime == null) R.drawable.ind_ic_clock_bold else R.drawable.ind_ic_hourglass, 74, Ind.ink)
                    Spacer(Modifier.width(24.ip))
                    IndDisplay(if (pendingTime == null) tr("Попросить время", "Ask for time", "Pedir tiempo")
                               else tr("Ждём ответа: +${pendingTime.minutes} мин", "Waiting: +${pendingTime.minutes} min",
                                   "Esperando: +${pendingTime.minutes} min"),
                        40, Ind.ink, Modifier.weight(1f), 2)
                    if (pendingTime == null) IndChevron(Ind.ink, 30)
                }

                Row(Modifier.weight(1.25f).fillMaxHeight()
                        .clip(IndCut(18.ip))
                        .background(Color(0xFFE2E1DB)).padding(horizontal = 18.ip, vertical = 14.ip),
                    verticalAlignment = Alignment.CenterVertically) {
                    IndIcon(R.drawable.ind_ic_smile, 70, Ind.ink)
                    Spacer(Modifier.width(16.ip))
                    Column {
                        IndText(tr("Свои дела без пропусков", "Own tasks, no misses", "Tus tareas sin faltar"), 24, Ind.ink, maxLines = 3)
                        // Shows the streak count with a short day unit in each language.
                        IndDisplay(tr("${s.streak} дн", "${s.streak} d", "${s.streak} d"), 36, Ind.ink, maxLines = 1)
                    }
                }
            }
            // Leaves 20 of bottom space after the last card.
            Spacer(Modifier.height(20.ip))
        }
    }
}

// One duty row: mark, title, subtitle (hidden once approved), points and a chevron.
// The row is clickable only while the run is open.
@Composable
private fun IndDutyRow(run: TaskRun, state: TasksState, onClick: () -> Unit) {
    // The definition can be missing; then the photo flag passed below is false.
    val def = state.task(run.taskId)
    // Only the subtitle text is used; the second value of the returned pair is ignored.
    val (sub, _) = lwRunSubtitle(run, def?.photo == true)
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 90.ip).let { if (run.open) it.clickable(onClick = onClick) else it }.padding(horizontal = 16.ip, vertical = 10.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndRunMark(run)
        Spacer(Modifier.width(30.ip))
        Column(Modifier.weight(1f)) {
            IndText(run.title, 34, Ind.ink, maxLines = 2)
            if (run.status != "approved") IndText(sub, 24, Ind.muted, maxLines = 2)
        }
        // When runPoints returns null, neither the points label nor its trailing spacer is drawn.
        runPoints(run)?.let { p ->
            IndDisplay(p, 32, Ind.ink, maxLines = 1)
            Spacer(Modifier.width(14.ip))
        }
        if (run.open) IndChevron(Ind.ink, 28)
    }
}
