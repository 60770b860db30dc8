/*
 * Supplies industrial-style building blocks for the time-control settings screens: a wide action
 * button, a time field that opens the platform TimePickerDialog, drawable lookups that return null
 * for the default picture, day-type tabs, and the schedule, limit and add-time panels. DayPlan
 * flows one way: the panels read the plan they are given, and every edit calls onPlan with
 * plan.copy(...), so the caller owns the state and must pass the new plan back before anything
 * changes on screen. IndustrialAddTime is the only piece that holds state of its own, a remembered
 * minute count. Clock values are minutes from midnight, and limits are minutes that are multiplied
 * by 60_000 to reach milliseconds for formatDuration.
 */
package com.telvenix.ui

import android.app.TimePickerDialog
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.logic.Lang
import com.telvenix.logic.formatClock
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import java.time.DayOfWeek
import java.time.format.TextStyle

// Industrial kit pieces the screens call: written from their call sites.

private val IndChip = Color(0xFFE2E1DB)

/** Full-width action slab; [primary] marks the main action (lime), the others are outlined. */
@Composable
fun IndWideButton(@DrawableRes icon: Int, text: String, primary: Boolean, onClick: () -> Unit) {
    // The outline is added only for non-primary buttons, and it uses the same IndCut(18) shape as
    // the clip, so it follows the cut corners. Clickable comes before the padding, so the whole
    // slab is the touch target.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 112.ip).clip(IndCut(18.ip))
            .background(if (primary) Ind.lime else IndChip)
            .then(if (primary) Modifier else Modifier.border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(18.ip)))
            .clickable(onClick = onClick).padding(horizontal = 30.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is 60 wide and always tinted ink, for both the lime and the chip background.
        IndIcon(icon, 60, Ind.ink)
        Spacer(Modifier.width(30.ip))
        // The text is weighted and allowed two lines, so a long label wraps beside the icon
        // instead of widening the row.
        IndDisplay(text, 44, Ind.ink, Modifier.weight(1f), maxLines = 2)
    }
}

/** Muted paragraph inside an industrial modal: the same as [IndustrialNote]. */
@Composable
fun IndModalNote(text: String) = IndustrialNote(text)

/** Labelled "HH:MM" box; a tap opens the time picker and passes minutes from midnight. */
@Composable
fun IndTimeField(label: String, minOfDay: Int, modifier: Modifier = Modifier, onChange: (Int) -> Unit) {
    // The context is read here during composition because LocalContext cannot be read inside the
    // non-composable clickable lambda, and TimePickerDialog needs a Context.
    val ctx = LocalContext.current
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.ip)) {
        IndText(label, 28, Ind.muted, maxLines = 1)
        // The dialog opens on minOfDay split into hour and minute, for example 570 gives 9 and 30,
        // and it starts in 24-hour mode. The picked time comes back as h * 60 + m. Nothing is
        // stored here, so the field changes only when the caller passes the new minOfDay back in.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 112.ip).clip(IndCut(14.ip)).border(2.dp, Ind.ink, IndCut(14.ip))
                .clickable { TimePickerDialog(ctx, { _, h, m -> onChange(h * 60 + m) }, minOfDay / 60, minOfDay % 60, true).show() }
                .padding(horizontal = 24.ip),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // formatClock renders whatever minOfDay the caller passes, so the label reflects the
            // caller's state rather than the dialog's.
            IndDisplay(formatClock(minOfDay), 70, Ind.ink, Modifier.weight(1f), maxLines = 1)
            IndIcon(R.drawable.ind_ic_clock_bold, 54, Ind.ink)
        }
    }
}

/** Task picture by title words (the same choice as [lwTaskArt]); null when nothing matches. */
fun indTaskArt(title: String): Int? = lwTaskArt(title).takeIf { it != R.drawable.lw_task_default }

/** Real-life reward picture by title words (as [lwRewardArt]); null when nothing matches. */
fun indRewardArt(title: String): Int? =
    lwRewardArt(com.telvenix.remote.Reward.CUSTOM, title).takeIf { it != R.drawable.lw_reward_default }

/** "Set each day manually" switch with its note (the industrial ManualHours header). */
@Composable
fun IndManualHoursCard(manual: Boolean, onManual: (Boolean) -> Unit) {
    // The switch and the note share one section, and the note's wording swaps with manual.
    IndustrialSection(null) {
        IndustrialSwitchRow(tr("Настроить вручную по дням", "Set each day manually", "Ajustar cada día a mano"), manual, onManual)
        IndustrialNote(if (manual) tr(
            "У каждого дня свои часы. Деление на будни и выходные на часы не влияет.",
            "Each day has its own hours. The weekday/weekend split doesn\u2019t affect hours.",
            "Cada día tiene su horario. La división laborables/fin de semana no afecta al horario.")
        else tr(
            "Включите, чтобы задать разные часы, например, в пятницу дольше.",
            "Turn on to set different hours, e.g. later on Friday.",
            "Actívalo para poner horarios distintos, p. ej. más tarde el viernes."))
    }
}

/** Weekday/weekend tabs and the seven day tiles; tiles toggle the weekend only with [onWeekend]. */
@Composable
private fun IndDayTabs(tab: DayType, weekend: Set<DayOfWeek>, onTab: (DayType) -> Unit, onWeekend: ((DayOfWeek) -> Unit)?) {
    // The selected index is tab.ordinal and a tap maps back through DayType.entries[it], so the
    // segments follow DayType's declaration order.
    IndustrialSegmented(DayType.entries.map { it.title to null }, tab.ordinal) { onTab(DayType.entries[it]) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.ip)) {
        for (d in DayOfWeek.entries) {
            // A tile is marked when the day belongs to the group of the selected tab.
            val on = d in weekend == (tab == DayType.WEEKEND)
            // `in` binds tighter than `==`, so a tile is lit when membership in weekend equals
            // whether the weekend tab is selected. For example, with weekend {SATURDAY, SUNDAY} on
            // the weekday tab, Monday gives false == false, so it is lit, and Saturday gives true
            // == false, so it is not. Tiles are tappable only when onWeekend is non-null.
            Box(
                Modifier.weight(1f).heightIn(min = 90.ip).clip(IndCut(10.ip)).background(if (on) Ind.lime else IndChip)
                    .then(if (onWeekend != null) Modifier.clickable { onWeekend(d) } else Modifier),
                contentAlignment = Alignment.Center,
            ) {
                // Short day names come from Lang.locale, and the first character is uppercased
                // because some locales return lowercase names.
                IndDisplay(d.getDisplayName(TextStyle.SHORT, Lang.locale).replaceFirstChar { it.uppercase() }, 30, Ind.ink, maxLines = 1)
            }
        }
    }
    // The explanatory note appears only when the tiles can be toggled, and its wording follows the
    // selected tab.
    if (onWeekend != null) IndustrialNote(if (tab == DayType.WEEKDAY)
        tr("Отмеченные дни — будни. Остальные дни — выходные. Неделя повторяется.", "Checked days are weekdays. The other days are the weekend. The week repeats.", "Los días marcados son laborables. Los demás son fin de semana. La semana se repite.")
    else
        tr("Отмеченные дни — выходные. Остальные дни — будни. Неделя повторяется.", "Checked days are the weekend. The other days are weekdays. The week repeats.", "Los días marcados son fin de semana. Los demás son laborables. La semana se repite."))
}

/** Allowed hours of the selected day type. */
@Composable
fun IndustrialSchedule(
    plan: DayPlan, tab: DayType, weekend: Set<DayOfWeek>,
    onTab: (DayType) -> Unit, onWeekend: (DayOfWeek) -> Unit, onPlan: (DayPlan) -> Unit,
) {
    // The tabs and the hours section are stacked with 24 between them.
    Column(verticalArrangement = Arrangement.spacedBy(24.ip)) {
        // Passing onWeekend makes the day tiles editable on this screen.
        IndDayTabs(tab, weekend, onTab, onWeekend)
        IndustrialSection(null) {
            // Turning the switch sends a copy with only scheduleEnabled changed. fromMin and toMin
            // are kept, so turning it back on restores the earlier hours.
            IndustrialSwitchRow(tr("Только в эти часы", "Only during these hours", "Solo en este horario"), plan.scheduleEnabled) {
                onPlan(plan.copy(scheduleEnabled = it))
            }
            // The From and Until fields are shown only while the schedule is enabled; otherwise an
            // "all day" note replaces them.
            if (plan.scheduleEnabled) Row(horizontalArrangement = Arrangement.spacedBy(24.ip)) {
                // Each field updates only its own end of the range through plan.copy.
                IndTimeField(tr("С", "From", "Desde"), plan.fromMin, Modifier.weight(1f)) { onPlan(plan.copy(fromMin = it)) }
                IndTimeField(tr("До", "Until", "Hasta"), plan.toMin, Modifier.weight(1f)) { onPlan(plan.copy(toMin = it)) }
            } else IndustrialNote(tr("весь день", "all day", "todo el día"))
        }
    }
}

/** Daily limit of the selected day type, today's use and "Add time for today". */
@Composable
fun IndustrialLimit(
    plan: DayPlan, tab: DayType, weekend: Set<DayOfWeek>, todayPlan: DayPlan, usedMs: Long, bonusMin: Int,
    onTab: (DayType) -> Unit, onPlan: (DayPlan) -> Unit, onAdd: () -> Unit,
) {
    // The same layout as the schedule panel is used: tabs on top and a section below, 24 apart.
    Column(verticalArrangement = Arrangement.spacedBy(24.ip)) {
        // null is passed for onWeekend, so the day tiles are read-only here and their note is
        // hidden.
        IndDayTabs(tab, weekend, onTab, null)
        IndustrialSection(null) {
            // Turning the limit off keeps limitMin, so turning it on again restores the earlier
            // value.
            IndustrialSwitchRow(tr("Ограничивать время", "Limit time", "Limitar el tiempo"), plan.limitEnabled) {
                onPlan(plan.copy(limitEnabled = it))
            }
            // Steps of 30 minutes between 30 minutes and 12 hours, as in the generic sheet.
            if (plan.limitEnabled) IndustrialStepper(null, formatDuration(plan.limitMin * 60_000L),
                onMinus = { onPlan(plan.copy(limitMin = (plan.limitMin - 30).coerceAtLeast(30))) },
                onPlus = { onPlan(plan.copy(limitMin = (plan.limitMin + 30).coerceAtMost(12 * 60))) })
        }
        // Adding time only makes sense under today's limit.
        if (todayPlan.limitEnabled) IndustrialSection(tr("Сегодня", "Today", "Hoy")) {
            // Today's total is the plan's limit plus the bonus, in milliseconds. For example, 120
            // + 15 minutes gives 8,100,000.
            val total = (todayPlan.limitMin + bonusMin) * 60_000L
            // The big figure shows used time and total time side by side, both through
            // formatDuration.
            IndBigTime("${formatDuration(usedMs)} / ${formatDuration(total)}", Ind.ink)
            // The fill is used divided by total, for example 90 of 135 minutes gives about 0.67. A
            // zero total shows a full bar instead of dividing by zero.
            IndBar(if (total > 0) usedMs.toFloat() / total else 1f, track = Ind.ink.copy(alpha = 0.15f), modifier = Modifier.fillMaxWidth())
            // The button only calls onAdd; the minutes themselves are picked elsewhere and added
            // by the caller.
            IndWideButton(R.drawable.ind_ic_plus, tr("Добавить время на сегодня", "Add time for today", "Añadir tiempo para hoy"), true, onAdd)
        }
    }
}

/** Add minutes to today's limit: quick values, a stepper within 1..[maxMin], today only. */
@Composable
fun IndustrialAddTime(maxMin: Int, onDismiss: () -> Unit, onAdd: (Int) -> Unit) {
    // The count starts at 15 and is remembered across recompositions, but it starts again at 15
    // each time the modal enters composition.
    var min by remember { mutableIntStateOf(15) }
    // These are the quick-pick values shown as segments, in minutes.
    val quick = listOf(10, 15, 30, 60)
    // The Add button is enabled only while min is in 1..maxMin. For example, with maxMin 10 the
    // starting 15 leaves Add disabled until the minus step brings it down to 10. Picking the quick
    // value 30 when maxMin is 20 disables it as well.
    IndModal(
        R.drawable.ind_ic_clock_bold, tr("Добавить время", "Add time", "Añadir tiempo"),
        tr("Минуты прибавятся к сегодняшнему лимиту. Если телефон закрыт по часам доступа — нужна «Пауза».",
            "The minutes are added to today's limit. If the phone is closed by allowed hours, use Pause.",
            "Los minutos se suman al límite de hoy. Si el teléfono está cerrado por horario, usa Pausa."),
        tr("Добавить", "Add", "Añadir"), R.drawable.ind_ic_plus, min in 1..maxMin, onDismiss, { onAdd(min) },
    ) {
        // indexOf returns -1 for a value that is not a quick value, such as 20 reached with the
        // stepper, and that -1 is passed as the selected index.
        IndustrialSegmented(quick.map { tr("$it мин", "$it min", "$it min") to null }, quick.indexOf(min)) { min = quick[it] }
        // The stepper moves in 5-minute steps, clamped to 1 and to maxMin. For example, 5 minus 5
        // gives 0, which is raised to 1, and pressing plus from 1 gives 6.
        IndustrialStepper(null, formatDuration(min * 60_000L),
            onMinus = { min = (min - 5).coerceAtLeast(1) }, onPlus = { min = (min + 5).coerceAtMost(maxMin) })
        // The note states that the added time applies to today only.
        IndustrialNote(tr("Только на сегодня. Завтра — обычный лимит.", "Today only. Tomorrow the usual limit applies.", "Solo hoy. Mañana, el límite habitual."))
    }
}
