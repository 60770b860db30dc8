package com.telvenix.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.telvenix.data.ControlSettings
import com.telvenix.data.DayHours
import com.telvenix.data.DayType
import com.telvenix.logic.Lang
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import java.time.DayOfWeek
import java.time.format.TextStyle

/**
 * Статус дневного лимита: «настроено?» и текст. Если у будней и выходных один и тот же
 * лимит, он показывается одной строкой, иначе — недельной сводкой [weekStatus].
 */
fun dailyStatus(prefs: ControlSettings): Pair<Boolean, String> {
    val wd = prefs.plan(DayType.WEEKDAY)
    val we = prefs.plan(DayType.WEEKEND)
    return when {
        !wd.limitEnabled && !we.limitEnabled -> false to tr("Без ограничения", "No limit", "Sin límite")
        // A limit shown on one line needs both enabled and equal. Minutes become milliseconds as a
        // Long, for example 90 → 5,400,000.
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
    // Snapshot of all seven days, taken once and not keyed, so later changes to prefs made
    // elsewhere don't show here. Every day is present, so getValue below never throws.
    val hours = remember { mutableStateOf(DayOfWeek.entries.associateWith { prefs.hoursFor(it) }) }
    fun saveDay(day: DayOfWeek, dh: DayHours) {
        if (locked) return refuse()
        // Adding the entry builds a new map, which is what triggers recomposition. The whole week
        // is saved on every edit.
        hours.value = hours.value + (day to dh); prefs.setDayHours(hours.value); onChange() }
    fun setManual(on: Boolean) {
        // Only switching on is refused when locked; switching off always goes through.
        if (locked && on) return refuse()
        // Without this, days never edited would have no stored hours once manual mode is on.
        if (on) prefs.setDayHours(hours.value)  // фиксируем текущий список в prefs в момент включения
        prefs.setCustomHours(on); onManual(on); onChange() }

    val today = java.time.LocalDate.now().dayOfWeek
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
    // Day cards appear under either theme style, but only in manual mode.
    if (manual) DayOfWeek.entries.forEach { d ->
        val dh = hours.value.getValue(d)
        val name = d.getDisplayName(TextStyle.FULL_STANDALONE, Lang.locale)
            .replaceFirstChar { it.uppercase() }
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
