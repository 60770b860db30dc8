/*
 * Renders the week-plan sheet from Compose state copies of ControlSettings values, writing each
 * accepted edit back to ControlSettings and then calling onChange. Edits go through save,
 * toggleWeekend or the bonus dialog. While locked is true, save and toggleWeekend show a Premium
 * toast instead of writing, though save still lets an option be switched off. The today bar
 * measures usedTodayMs against todayPlan's limit plus bonusTodayMin.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.data.ControlSettings
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import java.time.DayOfWeek

/**
 * onPremium is only checked for null, which picks the refusal text; accent is passed only to the
 * day tabs.
 */
@Composable
fun WeekPlanSheet(
    prefs: ControlSettings,
    accent: Color,
    field: WeekField,
    todayPlan: DayPlan,
    bonusTodayMin: Int,
    usedTodayMs: Long,
    locked: Boolean,
    onChange: () -> Unit,
    onPremium: (() -> Unit)?
) {
    val ctx = LocalContext.current
    // remember without keys runs these initializers only on first composition, so later changes to
    // prefs are not read back while the sheet stays composed.
    var weekend by remember { mutableStateOf(prefs.weekendDays) }
    var manual by remember { mutableStateOf(prefs.useManualDay) }
    var tab by remember { mutableStateOf(DayType.WORKDAY) }      // вкладка дня, к которой относится окно
    var plans by remember {
        // Keeps one plan per DayType, so the tab summaries reflect a save at once without
        // rereading prefs.
        mutableStateOf(DayType.entries.associateWith { prefs.getPlan(it) })
    }
    val plan = plans.getValue(tab)
    var limitMin by remember { mutableIntStateOf(plan.limitMin) }

    /** Напоминание, что функция платная. */
    fun refuse() {
        AppToast.show(
            ctx,
            if (onPremium != null) tr("Доступно в Premium", "Available in Premium", "Disponible en Premium")
            else tr("Доступно в Premium — оформляется на телефоне родителя",
                    "Available in Premium — purchased on the parent's phone",
                    "Disponible en Premium: se compra en el teléfono de los padres")
        )
    }

    fun save(p: DayPlan) {
        // Выключить опцию можно и без Premium, остальные правки — только с ним.
        val turnsOff = p == plan.copy(blocked = false) || p == plan.copy(autostart = false)
        // turnsOff holds when p equals the current plan except for blocked or autostart set to
        // false. For example, with blocked = true, saving plan.copy(blocked = false) goes through
        // while locked, but a new limit is refused.
        if (locked && !turnsOff) { refuse(); return }
        // Prefs are written before the local map is replaced, and onChange runs only after both
        // hold the new plan.
        prefs.setPlan(tab, p)
        plans = plans + (tab to p)
        onChange()
    }

    /** Переключатель вида дня; пилюли окрашены в [accent]. */
    val weekPlanTabs: @Composable () -> Unit = {
    SegmentedTabs(
        options = DayType.entries.map { it.title to summary(plans.getValue(it), field) },
        index = tab.ordinal,
        onIndex = { tab = DayType.entries[it] },
        accent = accent
    )
    }

    val toggleWeekend: (DayOfWeek) -> Unit = { d ->
        if (locked) {
            refuse()
        } else {
            // Removes the day if it is already a weekend day, otherwise adds it, and then saves
            // the whole set.
            weekend = if (d in weekend) weekend - d else weekend + d
            prefs.setWeekendDays(weekend)
            onChange()
        }
    }

    // Сколько использовано сегодня и полоса заполнения лимита (с учётом бонуса).
    val usedTodayBar: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LwText(
                tr("Сегодня использовано", "Used today", "Usado hoy"), 34,
                fontWeight = FontWeight.Black,
                modifier = Modifier.weight(1f)
            )
            LwText(
                formatUsed(usedTodayMs) + (if (bonusTodayMin > 0)
                    tr(" · +$bonusTodayMin мин", " · +$bonusTodayMin min", " · +$bonusTodayMin min")
                else ""),
                31, Lw.muted,
                fontWeight = FontWeight.ExtraBold
            )
        }
        val total = (todayPlan.limitMin + bonusTodayMin) * 60000f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.px)
                .clip(RoundedCornerShape(15.px))
                .background(Color(0xFFE1DED5))
        ) {
            // The fill is used ms over (limit + bonus) minutes in ms, clamped to 0..1. For
            // example, 60 + 30 minutes gives 5,400,000 ms, so 2,700,000 ms used fills half, and
            // any overrun stays full.
            Box(
                Modifier
                    .fillMaxWidth((usedTodayMs / total).coerceIn(0f, 1f))
                    .height(30.px)
                    .clip(RoundedCornerShape(15.px))
                    .background(Lw.orange)
            )
        }
    }

    var ask by remember { mutableStateOf(false) }

    if (ask) {
        // Confirming closes the dialog, adds the chosen minutes through addBonus and then reports
        // the change; cancelling only closes it.
        AddedTimeField(
            onConfirm = { min ->
                ask = false
                prefs.addBonus(min)
                onChange()
            },
            onCancel = { ask = false }
        )
    }
}
