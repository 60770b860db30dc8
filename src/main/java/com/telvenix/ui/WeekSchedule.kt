/*
 * Builds the Compose screens that edit a weekly plan stored in ControlSettings, plus the status
 * strings shown for it elsewhere. The plan covers which weekdays count as weekend, an allowed time
 * window and a daily limit for each DayType, bonus minutes for today, and optional per-day hours.
 * WeekPlanSheet copies the settings into remembered state and draws one of several layouts chosen
 * by ThemeStyle. Every edit goes through its local save or toggleDay, which write to prefs, update
 * the copy so the screen redraws, and then call onChange. When locked is set, edits are routed to
 * refuse instead. weekStatus and dailyStatus read prefs directly and summarize them as a flag plus
 * text.
 */
package com.telvenix.ui

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvenix.R
import com.telvenix.data.ControlSettings
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.logic.Lang
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import android.content.Context
import com.telvenix.logic.formatClock
import com.telvenix.logic.formatUsed
import com.telvenix.data.DayHours

/** Неделя: сверху — куда какой день относится; ниже — расписание или лимит. */
@Composable
fun WeekPlanSheet(
    prefs: ControlSettings, field: WeekField, activeColor: Color,
    usedTodayMs: Long, bonusTodayMin: Int, onChange: () -> Unit,
    locked: Boolean = false, onPremium: (() -> Unit)? = null,
) {
    val c = LocalAppColors.current
    val ctx = LocalContext.current
    val today = LocalDate.now()

    // These states copy prefs once, when the sheet first enters composition. Later edits update
    // prefs and the copy together, so the screen redraws without reading prefs again.
    var weekend by remember { mutableStateOf(prefs.weekendDays) }
    var manual by remember { mutableStateOf(prefs.customHours) }
    // The first tab shown is the day type of today's date, as reported by prefs.dayType.
    var tab by remember { mutableStateOf(prefs.dayType(today)) }
    var plans by remember { mutableStateOf(DayType.entries.associateWith { prefs.plan(it) }) }
    // plan is read again on every recomposition, so it always follows the selected tab and the
    // latest saved copy in plans.
    val plan = plans.getValue(tab)

    // Черновик лимита выбранной вкладки: при смене вкладки начинается заново.
    var limitMin by remember(tab) { mutableIntStateOf(plan.limitMin) }

    // Без Premium: открыть покупку, а если её нет — подсказать тостом.
    fun refuse() {
        // If there is no purchase callback, only a short toast is shown and nothing else happens.
        if (onPremium != null) onPremium()
        else Toast.makeText(ctx, tr("Изменения доступны в Premium", "Changes need Premium", "Los cambios requieren Premium"), Toast.LENGTH_SHORT).show()
    }

    // Сохраняет план выбранной вкладки.
    fun save(newPlan: DayPlan) {
        // This equality check runs before the lock check. A stepper already at its bound produces
        // an unchanged plan, so pressing it does nothing, even on a locked sheet with no toast.
        if (newPlan == plan) return
        if (locked) { refuse(); return }
        // Prefs are written first. The local map is then replaced by a new map so Compose sees a
        // new value and redraws the tabs and their summaries.
        prefs.setPlan(tab, newPlan)
        plans = plans + (tab to newPlan)
        onChange()
    }

    // Переключает день между будними и выходными.
    fun toggleDay(d: DayOfWeek) {
        if (locked) { refuse(); return }
        // This flips weekend membership whatever tab is open. Because a chip's checked state is
        // computed relative to the tab, tapping a chip always flips its tick on either tab.
        weekend = if (d in weekend) weekend - d else weekend + d
        prefs.weekendDays = weekend
        onChange()
    }

    // The WORLD style has its own layout and always returns at the end of this block. The generic
    // layout below is never drawn for it.
    if (c.style == ThemeStyle.WORLD) {
        // The lock banner sits above the controls, which stay visible and tappable. Each edit then
        // reaches refuse through save, toggleDay or the add-time button.
        if (locked) PremiumLock(tr("Можно посмотреть, изменить — в Premium", "Take a look — changes need Premium", "Puedes verlo; cambiarlo requiere Premium")) { if (onPremium != null) onPremium() else refuse() }

        val accent = if (field == WeekField.SCHEDULE) Lw.lilac else Lw.orange

        // The tab row is kept in a lambda because the two fields place it differently: after the
        // manual-hours block for the schedule, and after the limit switch for the limit.
        val tabs: @Composable () -> Unit = {
            WorldSegmented(
                DayType.entries.map { it.title to summary(plans.getValue(it), field) },
                tab.ordinal,
                accent,
            ) {
                // Tabs are indexed by DayType ordinal, so a tapped index maps straight back to its
                // entry.
                tab = DayType.entries[it]
            }
        }

        when (field) {
            WeekField.SCHEDULE -> {
                ManualHours(prefs, manual, { manual = it }, locked, ::refuse, onChange)
                // While per-day hours are on, the weekday/weekend hours editor is not drawn at
                // all. Only the ManualHours block remains.
                if (manual) return
                tabs()
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.px),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (d in DayOfWeek.entries) {
                        // `in` binds tighter than `==`. A chip is checked when the day's weekend
                        // membership matches the open tab. For example, Saturday is in weekend and
                        // the WEEKDAY tab is open, so true == false gives false, and Saturday
                        // appears unticked.
                        val on = d in weekend == (tab == DayType.WEEKEND)
                        WorldDayChip(
                            label = d.getDisplayName(TextStyle.SHORT, Lang.locale)
                                .replaceFirstChar { it.uppercase() },
                            on = on, today = d == today.dayOfWeek, accent = accent,
                            modifier = Modifier.weight(1f),
                        ) {
                            toggleDay(d)
                        }
                    }
                }
                WorldNote(
                    if (tab == DayType.WEEKDAY)
                        tr("Отмеченные дни — будни. Остальные дни — выходные. Неделя повторяется.",
                            "Checked days are weekdays. The other days are the weekend. The week repeats.", "Los días marcados son laborables. Los demás son fin de semana. La semana se repite.")
                    else
                        tr("Отмеченные дни — выходные. Остальные дни — будни. Неделя повторяется.",
                            "Checked days are the weekend. The other days are weekdays. The week repeats.", "Los días marcados son fin de semana. Los demás son laborables. La semana se repite.")
                )
                WorldSection {
                    WorldSwitchRow(
                        tr("Только в эти часы", "Only during these hours", "Solo en este horario"),
                        plan.scheduleEnabled,
                    ) { on -> save(plan.copy(scheduleEnabled = on)) }
                    // The From/Until steppers appear only while the window is enabled. Each change
                    // saves a copy of the plan with that one field replaced.
                    if (plan.scheduleEnabled) {
                        TimeStepper(tr("С", "From", "Desde"), plan.fromMin) { save(plan.copy(fromMin = it)) }
                        WorldDivider()
                        TimeStepper(tr("До", "Until", "Hasta"), plan.toMin) { save(plan.copy(toMin = it)) }
                        WorldDivider()
                        WorldNote(tr("Вне этих часов ребёнок увидит «Сейчас не время».",
                            "Outside these hours your child will see “Not the right time”.", "Fuera de este horario tu hijo verá «Ahora no es el momento»."))
                    } else {
                        WorldNote(tr("Пользоваться можно в любое время.",
                            "The phone can be used at any time.", "Se puede usar a cualquier hora."))
                    }
                }
            }
            WeekField.LIMIT -> {
                WorldSection {
                    WorldSwitchRow(
                        tr("Ограничивать время", "Limit time", "Limitar el tiempo"),
                        plan.limitEnabled,
                    ) { on -> save(plan.copy(limitEnabled = on)) }
                }
                tabs()
                if (plan.limitEnabled) {
                    WorldSection(tr("Можно в день", "Allowed per day", "Permitido al día")) {
                        // This stepper works from the saved plan.limitMin, not the limitMin draft.
                        // It moves in 30-minute steps, never goes below 30 and never goes above 12
                        // × 60 = 720. For example, 60 minus gives 30, and 30 minus again gives 30,
                        // which save ignores.
                        WorldStepper(
                            null,
                            value = formatDuration(plan.limitMin * 60_000L),
                            minus = { save(plan.copy(limitMin = (plan.limitMin - 30).coerceAtLeast(30))) },
                            plus = { save(plan.copy(limitMin = (plan.limitMin + 30).coerceAtMost(12 * 60))) },
                        )
                    }
                }
                // The usage line and the add-time button follow today's day type, not the open
                // tab. They appear only if today's plan has a limit.
                val todayPlan = plans.getValue(prefs.dayType(today))
                if (todayPlan.limitEnabled) {
                    WorldSection {
                        // The total is the limit plus today's bonus, converted to milliseconds.
                        // For example, 120 + 30 minutes gives 150 × 60 000 = 9 000 000 ms next to
                        // the milliseconds already used.
                        WorldNote("${formatDuration(usedTodayMs)} / ${formatDuration((todayPlan.limitMin + bonusTodayMin) * 60_000L)}")
                    }
                    // The dialog flag is remembered inside the branch, so it is created only while
                    // today's limit is enabled.
                    var ask by remember { mutableStateOf(false) }
                    if (ask) AddTimeDialog(onDismiss = { ask = false }) { prefs.addBonus(it); onChange(); ask = false }
                    LwOutlineButton(tr("Добавить время на сегодня", "Add time for today", "Añadir tiempo para hoy"), R.drawable.lw_ui_plus,
                        { if (locked) refuse() else ask = true }, Modifier.fillMaxWidth(), 148)
                }
            }
        }
        return
    }

    // Индустриальный стиль: свой экран расписания.
    if (c.style == ThemeStyle.INDUSTRIAL && field == WeekField.SCHEDULE) {
        if (locked) PremiumLock(tr("Можно посмотреть, изменить — в Premium", "Take a look — changes need Premium", "Puedes verlo; cambiarlo requiere Premium")) { if (onPremium != null) onPremium() else refuse() }
        // The industrial schedule editor is hidden in manual mode. The ManualHours toggle is drawn
        // after it, below the editor rather than above as in the other styles.
        if (!manual) {
            IndustrialSchedule(
                plan = plan, tab = tab, weekend = weekend,
                onTab = { tab = it },
                onWeekend = { toggleDay(it) },
                onPlan = ::save,
            )
        }
        ManualHours(prefs, manual, { manual = it }, locked, ::refuse, onChange)
        return
    }
    if (c.style == ThemeStyle.INDUSTRIAL && field == WeekField.LIMIT) {
        if (locked) PremiumLock(tr("Можно посмотреть, изменить — в Premium", "Take a look — changes need Premium", "Puedes verlo; cambiarlo requiere Premium")) { if (onPremium != null) onPremium() else refuse() }
        // Adding bonus minutes writes to prefs and calls onChange. The local plans map is not
        // touched, because the bonus is not part of a DayPlan.
        var ask by remember { mutableStateOf(false) }
        if (ask) AddTimeDialog(onDismiss = { ask = false }) { prefs.addBonus(it); onChange(); ask = false }
        // The industrial limit screen receives both the open tab's plan and today's plan, with
        // usage and bonus, so it can show today's totals whatever tab is open.
        IndustrialLimit(
            plan = plan, tab = tab, weekend = weekend,
            todayPlan = plans.getValue(prefs.dayType(today)), usedMs = usedTodayMs, bonusMin = bonusTodayMin,
            onTab = { tab = it }, onPlan = ::save,
            onAdd = { if (locked) refuse() else ask = true },
        )
        return
    }

    // From here on is the shared layout for every other style. ANIME and NIGHT differ only in
    // their day tiles.
    if (locked) PremiumLock(tr("Можно посмотреть, изменить — в Premium", "Take a look — changes need Premium", "Puedes verlo; cambiarlo requiere Premium")) { if (onPremium != null) onPremium() else refuse() }

    if (field == WeekField.SCHEDULE) {
        ManualHours(prefs, manual, { manual = it }, locked, ::refuse, onChange)
        if (manual) return
    }

    // The tab labels carry a summary of each day type's plan for the current field, so both plans
    // can be seen without switching tabs.
    SegmentedTabs(DayType.entries.map { it.title to summary(plans.getValue(it), field) }, tab.ordinal) { tab = DayType.entries[it] }

    // Flags for the chip colors. ind cannot be true here, because both industrial cases returned
    // above.
    val board = c.style == ThemeStyle.BOARD
    val neon = c.style == ThemeStyle.NEON
    val ind = c.style == ThemeStyle.INDUSTRIAL

    // Плитки дней: отмеченный день — цветом темы, сегодняшний — обводкой.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (d in DayOfWeek.entries) {
            val on = d in weekend == (tab == DayType.WEEKEND)
            if (c.style == ThemeStyle.ANIME) {
                AnDayTile(d.getDisplayName(TextStyle.SHORT, Lang.locale), on, Modifier.weight(1f), d == today.dayOfWeek) { toggleDay(d) }
            } else if (c.style == ThemeStyle.NIGHT) {
                // NIGHT tiles swap between two images for checked and unchecked states, stretched
                // to fill the tile. The label sits centered on top.
                Box(Modifier.weight(1f).height(105.np).clickable { toggleDay(d) }, contentAlignment = Alignment.Center) {
                    Image(
                        painterResource(if (on) R.drawable.nc_13_06_day else R.drawable.nc_13_11_day),
                        null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.FillBounds,
                    )
                    val label = d.getDisplayName(TextStyle.SHORT, Lang.locale)
                        .replaceFirstChar { it.uppercase() }
                    NcDisplay(label, size = 34, color = if (on) Nc.text else Nc.muted)
                    // Today is marked with a short bar near the bottom of the tile, not a border.
                    if (d == today.dayOfWeek) {
                        Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 10.np).size(30.np, 4.np)
                            .background(Nc.cyan))
                    }
                }
            } else {
                val fill = when {
                    // On the board style, the fill depends on whether the day is in weekend, not
                    // on the tick. The two colors show the week split while the red tick shows the
                    // tab-relative state.
                    board -> Color(if (d in weekend) 0xFFBBD1DE else 0xFFECE0BD)
                    neon -> if (on) Nn.chipOn else Nn.chip
                    !ind -> if (on) activeColor else c.surface2
                    on -> Ind.lime
                    else -> Color(0xFFE2E1DB)
                }
                // Сегодняшний день обведён; остальные — без обводки.
                val ring = if (d == today.dayOfWeek) when {
                    board -> Fb.blue
                    neon -> Nn.mint
                    else -> c.text
                } else Color.Transparent
                Column(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(fill)
                        .border(2.dp, ring, RoundedCornerShape(12.dp))
                        .clickable { toggleDay(d) }
                        .padding(vertical = 7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    val ink = when {
                        board -> Fb.ink
                        ind -> Ind.ink
                        neon -> if (on) Nn.mint else Nn.muted
                        on -> Color.White
                        else -> c.muted
                    }
                    Text(
                        d.getDisplayName(TextStyle.SHORT, Lang.locale)
                            .replaceFirstChar { it.uppercase() },
                        color = ink, fontWeight = FontWeight.ExtraBold,
                    )
                    // Галочка у доски — красная.
                    if (!neon) Text(if (on) "✓" else " ", color = if (board) Fb.red else ink, fontSize = 10.sp)
                }
            }
        }
    }
    Muted(if (tab == DayType.WEEKDAY)
        tr("Отмеченные дни — будни. Остальные дни — выходные. Неделя повторяется.", "Checked days are weekdays. The other days are the weekend. The week repeats.", "Los días marcados son laborables. Los demás son fin de semana. La semana se repite.")
    else
        tr("Отмеченные дни — выходные. Остальные дни — будни. Неделя повторяется.", "Checked days are the weekend. The other days are weekdays. The week repeats.", "Los días marcados son fin de semana. Los demás son laborables. La semana se repite."))

    Section {
        if (field == WeekField.SCHEDULE) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Только в эти часы", "Only during these hours", "Solo en este horario"), Modifier.weight(1f))
                // Toggling the switch saves at once. The time steppers below appear only while it
                // is on.
                Switch(plan.scheduleEnabled, { save(plan.copy(scheduleEnabled = it)) },
                    colors = SwitchDefaults.colors(checkedTrackColor = activeColor))
            }
            if (plan.scheduleEnabled) {
                TimeStepper(tr("С", "From", "Desde"), plan.fromMin) { save(plan.copy(fromMin = it)) }
                TimeStepper(tr("До", "Until", "Hasta"), plan.toMin) { save(plan.copy(toMin = it)) }
            }
        } else {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Ограничивать время", "Limit time", "Limitar el tiempo"), Modifier.weight(1f))
                Switch(plan.limitEnabled, { save(plan.copy(limitEnabled = it)) },
                    colors = SwitchDefaults.colors(checkedTrackColor = activeColor))
            }
            if (plan.limitEnabled) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TextButton({
                        // The draft is clamped first and kept only when the save can go through,
                        // so the shown value and the saved plan use the same number.
                        val v = (limitMin - 30).coerceAtLeast(30)
                        save(plan.copy(limitMin = v))
                        // When locked, save has already called refuse and nothing was written. The
                        // draft is left unchanged, so the shown number keeps matching the stored
                        // plan.
                        if (!locked) limitMin = v
                    }) { Text("−") }
                    // The draft starts from the open tab's saved limit and resets when the tab
                    // changes, because it is remembered with tab as its key.
                    Text(formatDuration(limitMin * 60_000L), Modifier.weight(1f))
                    TextButton({
                        val v = (limitMin + 30).coerceAtMost(12 * 60)
                        save(plan.copy(limitMin = v))
                        if (!locked) limitMin = v
                    }) { Text("+") }
                }
            }
        }
    }

    // Добавление времени — только под лимитом.
    if (field == WeekField.LIMIT && plans.getValue(prefs.dayType(today)).limitEnabled) {
        Section {
            var ask by remember { mutableStateOf(false) }
            // Shows time used today and the bonus minutes already added, both through
            // formatDuration.
            Muted("${formatDuration(usedTodayMs)} · +${formatDuration(bonusTodayMin * 60_000L)}")
            if (ask) {
                AddTimeDialog(onDismiss = { ask = false }) { minutes ->
                    prefs.addBonus(minutes)
                    onChange()
                    ask = false
                }
            }
            OutlinedButton({ if (locked) refuse() else ask = true }, Modifier.fillMaxWidth()) {
                Text(tr("Добавить время на сегодня", "Add time for today", "Añadir tiempo para hoy"))
            }
        }
    }
}

/**
 * A compact block with today's usage, a bonus suffix shown only when bonus minutes are above zero,
 * and an add-time button. It uses the top-level refuse, which needs a non-null onPremium.
 */
@Composable
private fun weekPlanContent(
    prefs: ControlSettings, onChange: () -> Unit, locked: Boolean,
    ctx: Context, onPremium: () -> Unit,
    usedTodayMs: Long, bonusTodayMin: Int,
) {
    Row {
        Text(tr("Сегодня использовано", "Used today", "Usado hoy"), modifier = Modifier.weight(1f))
        Text(
            formatUsed(usedTodayMs) +
                if (bonusTodayMin > 0)
                    tr(" · +$bonusTodayMin мин", " · +$bonusTodayMin min", " · +$bonusTodayMin min") else "",
            fontWeight = FontWeight.ExtraBold,
        )
    }
    var ask by remember { mutableStateOf(false) }
    if (ask) {
        AddTimeDialog(
            onDismiss = { ask = false },
            onAdd = { ask = false; prefs.addBonus(it); onChange() },
        )
    }
    // When locked, the button shows the toast and opens the purchase path. Otherwise it opens the
    // dialog, whose onAdd closes itself, stores the minutes and notifies the caller.
    AppOutlinedButton({ if (locked) refuse(ctx, onPremium) else ask = true }, Modifier.fillMaxWidth()) {
        Text(tr("Добавить времени сегодня", "Add time today", "Añadir tiempo hoy"))
    }
}

/** Без Premium: подсказать тостом и открыть покупку. */
private fun refuse(ctx: Context, onPremium: () -> Unit) {
    // Unlike the local refuse in WeekPlanSheet, this one always shows the toast and then always
    // calls onPremium.
    Toast.makeText(ctx, tr("Изменения доступны в Premium", "Changes need Premium", "Los cambios requieren Premium"), Toast.LENGTH_SHORT).show()
    onPremium()
}

/**
 * Builds the short label for a plan: the formatted from–until window or "all day" for the schedule
 * field, and the formatted limit or "no limit" for the limit field.
 */
private fun summary(p: DayPlan, field: WeekField): String = when (field) {
    WeekField.SCHEDULE ->
        if (p.scheduleEnabled) "${formatClock(p.fromMin)}–${formatClock(p.toMin)}"
        else tr("весь день", "all day", "todo el día")
    WeekField.LIMIT ->
        if (p.limitEnabled) formatDuration(p.limitMin * 60_000L)
        else tr("без лимита", "no limit", "sin límite")
}

/** Итоговая строка статуса: выключено / по дням / будни·выходные. */
fun weekStatus(prefs: ControlSettings, field: WeekField): Pair<Boolean, String> {
    // In manual per-day mode, the status always counts as set, even if every day is switched off.
    // Each day is listed with its window, or a dash when off.
    if (field == WeekField.SCHEDULE && prefs.customHours) {
        // Свои часы по дням — недельные значения в этом режиме неактуальны.
        val days = DayOfWeek.entries.map {
            val h = prefs.hoursFor(it)
            it.getDisplayName(TextStyle.SHORT, Lang.locale) + " " +
                if (h.on) "${formatClock(h.fromMin)}–${formatClock(h.toMin)}" else "—"
        }
        return true to (tr("По дням: ", "By day: ", "Por días: ") + days.joinToString(" · "))
    }
    val wd = prefs.plan(DayType.WEEKDAY)
    val we = prefs.plan(DayType.WEEKEND)
    // The field counts as on if either day type has it enabled. Only when both are off is "Off"
    // returned.
    val on = when (field) {
        WeekField.SCHEDULE -> wd.scheduleEnabled || we.scheduleEnabled
        WeekField.LIMIT -> wd.limitEnabled || we.limitEnabled
    }
    if (!on) {
        return false to tr("Выключено", "Off", "Desactivado")
    }
    // Both day types are summarized even if one of them is disabled. The disabled one reads "all
    // day" or "no limit".
    val text = tr(
        "Будни ${summary(wd, field)} · Вых ${summary(we, field)}",
        "Weekdays ${summary(wd, field)} · Weekend ${summary(we, field)}",
        "Laborables ${summary(wd, field)} · Fin de semana ${summary(we, field)}",
    )
    return true to text
}

// ── Дневной лимит ──────────────────────────────────────────

@Composable
fun DailySheet(prefs: ControlSettings, accent: Color, onChange: () -> Unit) {
    // A single-limit editor that treats weekdays and weekend as one. Every change overwrites the
    // limit on both day types.
    val wd = prefs.plan(DayType.WEEKDAY)
    val we = prefs.plan(DayType.WEEKEND)
    var enabled by remember { mutableStateOf(wd.limitEnabled || we.limitEnabled) }
    // The starting value is the weekday limit if that one is enabled, and otherwise the weekend
    // limit, even when the weekend limit is also disabled.
    var limitMin by remember { mutableIntStateOf(if (wd.limitEnabled) wd.limitMin else we.limitMin) }
    // The warning shows when the enabled flags differ, or when both are enabled with different
    // minutes. For example, if both are disabled with 60 and 90 minutes stored, nothing is shown,
    // because the minutes are ignored.
    val differs = !(wd.limitEnabled == we.limitEnabled &&
        (!wd.limitEnabled || wd.limitMin == we.limitMin))
    // A local counter for today's bonus, read from prefs once. Adding time increases it directly,
    // so the label updates without reading prefs again.
    var bonus by remember { mutableIntStateOf(prefs.bonusTodayMin) }

    // Один лимит записывается во все типы дней
    fun save(on: Boolean, min: Int) {
        // Each day type keeps its own schedule fields. Only limitEnabled and limitMin are
        // replaced.
        DayType.entries.forEach { t ->
            prefs.setPlan(t, prefs.plan(t).copy(limitEnabled = on, limitMin = min))
        }
        onChange()
    }

    Section {
        // Ticking or unticking saves at once with the current minutes. Unticking keeps the value
        // in prefs while limitEnabled is off.
        AppCheckbox(
            enabled,
            { enabled = it; save(it, limitMin) },
            tr("Ограничение использования в день", "Daily usage limit", "Límite de uso diario"),
            accent,
        )
        if (enabled) {
            // Every value the field reports is saved at once to all day types. There is no
            // separate confirm step.
            NumField(
                label = tr("Лимит (мин)", "Limit (min)", "Límite (min)"),
                value = limitMin,
                onChange = { v -> limitMin = v; save(enabled, v) },
            )
        }
        if (differs) {
            Text(
                tr(
                    "Будни и выходные время разное, изменения в этой вкладке применятся к обоим дням.",
                    "Weekdays and weekends have different times; changes here apply to both.",
                    "Laborables y fines de semana tienen tiempos distintos; los cambios aquí aplican a ambos.",
                ),
                color = DimColor,
                fontSize = 11.sp, lineHeight = 14.sp,
            )
        }
    }

    if (enabled) {
        Section {
            var ask by remember { mutableStateOf(false) }
            Text(tr("Добавлено сегодня: +$bonus мин", "Added today: +$bonus min", "Añadido hoy: +$bonus min"))
            if (ask) {
                // The dialog stores the minutes in prefs and adds them to the local counter. This
                // sheet has no locked check, so the button always opens the dialog.
                AddTimeDialog(
                    onDismiss = { ask = false },
                    onAdd = { ask = false; prefs.addBonus(it); bonus += it; onChange() },
                )
            }
            AppOutlinedButton({ ask = true }, Modifier.fillMaxWidth()) {
                Text(tr("Добавить времени сегодня", "Add time today", "Añadir tiempo hoy"))
            }
        }
    }
}

/**
 * Статус дневного лимита: «настроено?» и текст. Если у будней и выходных один и тот же
 * лимит, он показывается одной строкой, иначе — недельной сводкой [weekStatus].
 */
fun dailyStatus(prefs: ControlSettings): Pair<Boolean, String> {
    // The cases are checked in order. Both off gives "no limit". Both on with equal minutes gives
    // one shared line. Anything else falls back to the weekly summary.
    val wd = prefs.plan(DayType.WEEKDAY)
    val we = prefs.plan(DayType.WEEKEND)
    return when {
        !wd.limitEnabled && !we.limitEnabled -> false to tr("Без ограничения", "No limit", "Sin límite")
        // Equal minutes count only when both types are enabled. If one is off, the weekly summary
        // shows the difference instead.
        wd.limitEnabled && we.limitEnabled && wd.limitMin == we.limitMin -> true to tr(
            "${formatDuration(wd.limitMin * 60_000L)} в сутки",
            "${formatDuration(wd.limitMin * 60_000L)} a day",
            "${formatDuration(wd.limitMin * 60_000L)} al día")
        else -> weekStatus(prefs, WeekField.LIMIT)
    }
}

/** Часы по дням недели под тумблером «Настроить вручную по дням» (часы и сам
 *  тумблер хранятся в prefs). У каждого дня недели свои часы. */
@Composable
fun ManualHours(
    prefs: ControlSettings,
    manual: Boolean,
    onManual: (Boolean) -> Unit,
    locked: Boolean, refuse: () -> Unit,
    onChange: () -> Unit,
) {
    // Per-day hours are read from prefs once per composition of this block. After that, this map
    // is the working copy, and every change writes the whole map back to prefs.dayHours.
    val hours = remember { mutableStateOf(DayOfWeek.entries.associateWith { prefs.hoursFor(it) }) }
    fun saveDay(day: DayOfWeek, dh: DayHours) {
        // When locked, nothing is stored and the caller's refuse handles the prompt.
        if (locked) return refuse()
        hours.value = hours.value + (day to dh); prefs.dayHours = hours.value; onChange() }
    fun setManual(on: Boolean) {
        // A lock blocks only switching manual mode on. Switching it off is still allowed when
        // locked.
        if (locked && on) return refuse()
        // On switch-on, the current map is stored before customHours is set, so the per-day hours
        // in prefs are filled in by the time manual mode takes effect.
        if (on) prefs.dayHours = hours.value  // фиксируем текущий список в prefs в момент включения
        prefs.customHours = on; onManual(on); onChange() }

    val today = java.time.LocalDate.now().dayOfWeek
    // The industrial style draws its own card for the toggle. The per-day sections below are
    // shared by every style.
    if (LocalAppColors.current.style == ThemeStyle.INDUSTRIAL) {
        IndManualHoursCard(manual, ::setManual)
    } else {
    Section {
        SwitchRow(tr("Настроить вручную по дням", "Set each day manually", "Ajustar cada día a mano"), manual, ::setManual)
        Muted(if (manual) tr(
            "У каждого дня свои часы. Деление на будни и выходные на часы не влияет.",
            "Each day has its own hours. The weekday/weekend split doesn\u2019t affect hours.",
            "Cada día tiene su horario. La división laborables/fin de semana no afecta al horario.")
        else tr(
            "Включите, чтобы задать разные часы, например, в пятницу дольше.",
            "Turn on to set different hours, e.g. later on Friday.",
            "Actívalo para poner horarios distintos, p. ej. más tarde el viernes."))
    }
    }
    // The day sections are drawn only in manual mode, in DayOfWeek order from Monday to Sunday.
    // Each section edits a copy of that day's hours.
    if (manual) DayOfWeek.entries.forEach { d ->
        val dh = hours.value.getValue(d)
        val name = d.getDisplayName(TextStyle.FULL_STANDALONE, Lang.locale)
            .replaceFirstChar { it.uppercase() }
        // Today's section title gets a "today" suffix, using the day of the week at composition
        // time.
        val title = if (d == today) tr("$name · сегодня", "$name · today", "$name · hoy") else name
        Section(title) {
            SwitchRow(tr("Только в эти часы", "Only during these hours", "Solo en este horario"), dh.on) { saveDay(d, dh.copy(on = it)) }
            if (dh.on) {
                TimeStepper(tr("С", "From", "Desde"), dh.fromMin) { saveDay(d, dh.copy(fromMin = it)) }
                TimeStepper(tr("До", "Until", "Hasta"), dh.toMin) { saveDay(d, dh.copy(toMin = it)) }
            } else Muted(tr("В этот день — в любое время.", "Any time on this day.", "Cualquier hora este día."))
        }
    }
}
