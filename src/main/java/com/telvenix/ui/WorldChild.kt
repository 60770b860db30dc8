/*
 * Builds the child's home screen from a TasksState snapshot: a greeting header, a points plaque
 * with a shop button, a sign showing the caller's left/leftSub strings, the streak card, today's
 * task rows, and either a pending time-request note or an ask-for-time button. WorldHome keeps no
 * state of its own. Every tap is passed out through the on… callbacks, so the caller owns
 * navigation and data changes. lwStatus and lwRunSubtitle turn each TaskRun into a row status and
 * subtitle, and WorldBonusCard draws the streak bar through streakDot.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.data.ControlSettings
import com.telvenix.data.Prefs
import com.telvenix.logic.tr
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState
import com.telvenix.remote.streakDot

/**
 * The order of the branches matters: an open run is OPEN whatever its status string says. Only
 * "submitted" and "approved" map to WAITING and DONE. Any other status, including an empty one,
 * falls through to FAILED.
 */
fun lwStatus(run: TaskRun) = when {
    run.open -> LwRunStatus.OPEN
    run.status == "submitted" -> LwRunStatus.WAITING
    run.status == "approved" -> LwRunStatus.DONE
    else -> LwRunStatus.FAILED
}

/** Подзаголовок строки дела — по версии «Живого мира» (с пометкой «нужно фото»). */
fun lwRunSubtitle(run: TaskRun, photo: Boolean): Pair<String, Color> {
    // runStatus supplies the text and an optional colour. When it gives no colour, the subtitle
    // falls back to Lw.muted.
    val (txt, c) = runStatus(run)
    // The photo note is added only while the run is open and the task wants a photo, so a text "X"
    // becomes "X · photo needed". listOfNotNull drops null parts, so with no text the subtitle is
    // just the note, and with neither part it is an empty string.
    val main = listOfNotNull(txt, if (run.open && photo) tr("нужно фото", "photo needed", "hace falta foto") else null).joinToString(" · ")
    return main to (c ?: Lw.muted)
}
/** Главный экран ребёнка: шапка, баллы, табличка, дела на сегодня и запрос времени. */
@Composable
fun WorldHome(
    prefs: ControlSettings, kid: Kid, s: TasksState,
    left: String, leftSub: String?,
    onRun: (TaskRun) -> Unit, onShop: () -> Unit, onAskTime: () -> Unit, onParent: () -> Unit,
) {
        // All sizes use the px extension, so the layout follows the design's pixel grid.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 54.px),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // === Шапка: приветствие, аватар, стрик и кнопка родителя ===
            Box(Modifier.fillMaxWidth().height(142.px), contentAlignment = Alignment.TopStart) {
                // приветствие с именем
                Row(Modifier.padding(start = 122.px).width(310.px).height(142.px).lwVeil(32).padding(start = 62.px),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        LwText(tr("Привет,", "Hi,", "Hola,"), 31, Lw.muted2, FontWeight.SemiBold, maxLines = 1)
                        // An empty name falls back to a generic "it's you" so the header never
                        // shows a bare "Hi,".
                        LwText(kid.name.ifEmpty { tr("это ты", "it's you", "eres tú") }, 70, maxLines = 1)
                    }
                }
                // An empty avatar string is passed as null, so LwAvatar gets no avatar key. The
                // kid's picture is passed separately as photo.
                LwAvatar(kid.avatar.ifEmpty { null }, 150, Modifier.offset(x = (-4).px, y = 6.px), photo = kid.picture)
                // The flame badge appears only for a positive streak. It is pinned to the top end
                // and shifted left so it sits beside the parent-mode button rather than under it.
                if (s.streak > 0) Row(Modifier.align(Alignment.TopEnd).offset(x = (-261).px, y = 18.px).height(92.px)
                    .clip(RoundedCornerShape(30.px)).background(Lw.cream.copy(0.92f))
                    .border(2.px, Color(0xFFF2C49A), RoundedCornerShape(30.px))
                    .padding(horizontal = 21.px),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.px)) {
                    LwArt(R.drawable.lw_streak_flame, Modifier.size(60.px))
                    LwText(tr("${s.streak} дн", "${s.streak} d", "${s.streak} d"), 38, Lw.orange, maxLines = 1)
                }
                // Кнопка режима родителя
                Box(Modifier.align(Alignment.TopEnd).offset(x = (-16).px, y = 24.px).size(96.px)
                    .clip(CircleShape).background(Lw.cream)
                    .border(2.px, Lw.border, CircleShape).clickable(onClick = onParent),
                    contentAlignment = Alignment.Center) {
                    LwIcon(R.drawable.lw_ui_lock, 52.px, Lw.green,
                        description = tr("Режим родителя", "Parent mode", "Modo padres"))
                }
            }
            // The pause card is shown only when prefs is the concrete Prefs type. Other
            // ControlSettings implementations skip it.
            if (prefs is Prefs) com.telvenix.ui.ParentPauseCard(prefs)

            // === Табло баллов + зелёная кнопка магазина ===
            Box(Modifier.fillMaxWidth().height(200.px).padding(top = 8.px), contentAlignment = Alignment.TopStart) {
                // Табло: фон-плашка, поверх — число баллов, центр по вертикали.
                Box(Modifier.offset(x = 85.px).size(457.px, 200.px), contentAlignment = Alignment.TopStart) {
                    LwArt(R.drawable.lw_points_plaque, Modifier.fillMaxSize(), ContentScale.FillBounds)
                    // The number starts 153px into the plaque and is bottom-aligned with its
                    // label. The label's 8px bottom padding lifts it to sit level with the larger
                    // digits.
                    Row(Modifier.align(Alignment.CenterStart).padding(start = 153.px),
                        verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                        LwText("${s.balance}", 54, maxLines = 1)
                        LwText(" " + tr("баллов", "points", "puntos"), 27, Lw.ink, FontWeight.Bold, Modifier.padding(bottom = 8.px), maxLines = 1)
                    }
                }
                Box(Modifier.align(Alignment.TopEnd).offset(y = 38.px).size(290.px, 110.px)
                    .clip(RoundedCornerShape(32.px)).background(Lw.green)
                    .clickable(onClick = onShop), contentAlignment = Alignment.Center) {
                    LwText(tr("В магазин", "To the shop", "A la tienda"), 36, Color.White, maxLines = 1)
                }
            }

            // === Табличка-дерево со строками left / leftSub ===
            // Табличка 814×865.
            Box(Modifier.fillMaxWidth().height(865.px).offset(y = (-25).px), contentAlignment = Alignment.TopCenter) {
                LwArt(R.drawable.lw_tree_sign, Modifier.size(814.px, 865.px))

                /** Строка таблички (814×865): вертикальный центр по макету, горизонталь — центр. */
                @Composable
                fun line(centerPx: Int, content: @Composable () -> Unit) {
                    // The 100px-tall box is shifted down by centerPx − 50, so its middle lands at
                    // centerPx on the 814×865 sign. For example, line(291) spans 241 to 341.
                    // Horizontal centring comes from the parent's TopCenter alignment.
                    Box(Modifier.offset(y = (centerPx - 50).px).height(100.px), contentAlignment = Alignment.Center) { content() }
                }

                line(227) { }
                line(291) { LwText(left, 72, weight = FontWeight.Black, maxLines = 1) }
                // The second line is drawn only when the caller passes a leftSub, so the sign can
                // show a single line.
                if (leftSub != null) line(365) { LwText(leftSub, 31, Lw.muted, FontWeight.Bold, maxLines = 1) }
            }

            // === Карточка стрика ===
            WorldBonusCard(s)
            Spacer(Modifier.height(14.px))
            // Taken offers are listed after the duties, but the done/total tally below counts only
            // duties.
            val list = s.todayDuties + s.takenOffers
            // Submitted runs count as done alongside approved ones. With three duties, one
            // approved, one submitted and one open, the title reads "2 of 3".
            val done = s.todayDuties.count { it.status == "approved" || it.status == "submitted" }
            // The tally is left out when there are no duties, even if offers are listed.
            LwSectionTitle(tr("Задания на сегодня", "Today's tasks", "Tareas de hoy"),
                if (s.todayDuties.isNotEmpty()) tr("$done из ${s.todayDuties.size}", "$done of ${s.todayDuties.size}", "$done de ${s.todayDuties.size}") else null)
            Spacer(Modifier.height(7.px))
            // The "no tasks" message shows only when both duties and taken offers are empty.
            if (list.isEmpty()) LwText(tr("Сегодня обязательных заданий нет.", "No required tasks today.", "Hoy no hay tareas obligatorias."), 32, Lw.muted2, FontWeight.Bold,
                Modifier.fillMaxWidth().lwVeil(24).padding(24.px), align = TextAlign.Center)
            // Все дела на сегодня, включая сданные и проверенные; нажать можно только открытые.
            for (run in list) {
                // If s.task finds no definition for the run, def is null and the row is treated as
                // not needing a photo.
                val def = s.task(run.taskId)
                val (sub, subColor) = lwRunSubtitle(run, def?.photo == true)
                LwTaskRow(
                    title = run.title,
                    subtitle = sub,
                    subtitleColor = subColor,
                    points = runPoints(run),
                    status = lwStatus(run),
                    onStatus = if (run.open) ({ onRun(run) }) else null,
                    modifier = Modifier.padding(bottom = 17.px),
                )
            }

            // === Время: ожидающий запрос или кнопка запроса ===
            Spacer(Modifier.height(16.px))
            // Only the first redemption that is a time request with status "pending" is used.
            // While one exists, the ask button is replaced by a waiting note, so the child cannot
            // send another request from this screen.
            val pendingTime = s.redemptions.find { it.isTimeRequest && it.status == "pending" }
            if (pendingTime != null) {
                // byGender picks the Russian verb form from kid.gender. The English and Spanish
                // texts need no gendered form.
                LwText(tr("Ты ${byGender(kid.gender, "попросил", "попросила", "попросил(а)")} ещё ${pendingTime.minutes} мин — ждём ответа родителя", "You asked for ${pendingTime.minutes} more min — waiting for the parent", "Pediste ${pendingTime.minutes} min más: esperando a los padres"), 34, Lw.muted2,
                    FontWeight.Bold, Modifier.fillMaxWidth().lwVeil(32).padding(28.px), align = TextAlign.Center)
            } else LwPrimaryButton(tr("Попросить время", "Ask for time", "Pedir tiempo"), R.drawable.lw_ui_alarm, onAskTime)
            Spacer(Modifier.height(40.px))
        }
}

/** Карточка стрика: заголовок, число дней и полоса дней. */
@Composable
fun WorldBonusCard(s: TasksState) {
    // The streak is read once and drives both the title choice and the day count.
    val streak = s.streak
    Column(
        Modifier.fillMaxWidth().height(166.px).lwCard()
            .padding(start = 38.px, top = 30.px, end = 91.px),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The title switches to the full-week praise once the streak reaches 7 days or more.
            val streakTitle = if (streak >= 7) tr("Целая неделя — так держать!", "A whole week — keep it up!", "¡Una semana entera, sigue así!")
                             else tr("Свои дела без пропусков", "Own tasks, no misses", "Tus tareas sin faltar")
            // weight(1f) gives the title all spare width, which keeps the day count pushed to the
            // right edge.
            LwText(streakTitle, 38, modifier = Modifier.weight(1f), maxLines = 1)
            LwText(tr("$streak дн", "$streak d", "$streak d"), 34, Lw.orange, maxLines = 1)
        }
        Spacer(Modifier.height(18.px))
        // Полоса дней стрика: 0 — цвет дорожки, 2 — бледно-оранжевый, иначе — оранжевый.
        val days = s.config.streakDays.coerceAtLeast(1)
        Row(horizontalArrangement = Arrangement.spacedBy(24.px), verticalAlignment = Alignment.Top) {
            for (k in 0 until days) {
                // streakDot returns a code for segment k out of days. Any code other than 0 or 2
                // is drawn in full orange.
                val v = s.streakDot(k, days)
                Box(Modifier.width(102.px).height(24.px).clip(RoundedCornerShape(12.px))
                    .background(when (v) { 0 -> Lw.track; 2 -> Lw.orange.copy(alpha = 0.4f); else -> Lw.orange })
                )
            }
        }
    }
}
