package com.telvenix.ui

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvenix.data.ControlSettings
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.logic.Lang
import com.telvenix.logic.formatClock
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import java.time.DayOfWeek
import java.time.format.TextStyle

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
            onConfirm = { ask = false; prefs.addBonus(it); onChange() },
        )
    }
    // When locked, the button calls refuse() instead of opening the dialog.
    AppOutlinedButton({ if (locked) refuse(ctx, onPremium) else ask = true }, Modifier.fillMaxWidth()) {
        Text(tr("Добавить времени сегодня", "Add time today", "Añadir tiempo hoy"))
    }
}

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
    // Only the schedule has per-day hours. The limit status still comes from the weekday and
    // weekend plans.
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
    val on = when (field) {
        // Reported as on if either day type has it on. It shows "Off" only when both are off.
        WeekField.SCHEDULE -> wd.scheduleEnabled || we.scheduleEnabled
        WeekField.LIMIT -> wd.limitEnabled || we.limitEnabled
    }
    if (!on) {
        return false to tr("Выключено", "Off", "Desactivado")
    }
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
    val wd = prefs.plan(DayType.WEEKDAY)
    val we = prefs.plan(DayType.WEEKEND)
    var enabled by remember { mutableStateOf(wd.limitEnabled || we.limitEnabled) }
    // Starts from the weekday minutes if that limit is on, otherwise from the weekend minutes,
    // even if the weekend limit is off too.
    var limitMin by remember { mutableIntStateOf(if (wd.limitEnabled) wd.limitMin else we.limitMin) }
    // True when only one day type has the limit on, or both have it on with different minutes.
    // When both are off, their minutes are ignored.
    val differs = !(wd.limitEnabled == we.limitEnabled &&
        (!wd.limitEnabled || wd.limitMin == we.limitMin))
    var bonus by remember { mutableIntStateOf(prefs.bonusTodayMin) }

    // Один лимит записывается во все типы дней
    fun save(on: Boolean, min: Int) {
        // Writes the same flag and minutes to every day type, so differing weekday and weekend
        // limits are overwritten. The copy keeps each plan's schedule fields.
        DayType.entries.forEach { t ->
            prefs.setPlan(t, prefs.plan(t).copy(limitEnabled = on, limitMin = min))
        }
        onChange()
    }

    Section {
        AppCheckbox(
            enabled,
            { enabled = it; save(it, limitMin) },
            tr("Ограничение использования в день", "Daily usage limit", "Límite de uso diario"),
            accent,
        )
        if (enabled) {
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
                AddTimeDialog(
                    onDismiss = { ask = false },
                    onConfirm = { ask = false; prefs.addBonus(it); bonus += it; onChange() },
                )
            }
            AppOutlinedButton({ ask = true }, Modifier.fillMaxWidth()) {
                Text(tr("Добавить времени сегодня", "Add time today", "Añadir tiempo hoy"))
            }
        }
    }
}
