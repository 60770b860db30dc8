/*
 * Builds the schedule and daily-limit fields of the week-plan sheet and handles its bonus-dialog
 * pick and weekend-day taps. Plan edits from the switches, steppers and slider go through
 * weekPlanSave as a copy of the current DayPlan with one field changed, together with the lock
 * flag and the tab and plan states. Weekend taps update the weekend state first, then write that
 * set to ControlSettings. Slider drags change only the local minute state, and the plan is saved
 * once the drag ends. Each change that gets stored is followed by a call to onChange.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvenix.data.ControlSettings
import com.telvenix.data.DayPlan
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import java.time.DayOfWeek
import kotlin.math.roundToInt

// Handlers for the bonus and weekend-day toggles of the week-plan sheet, and the
// content for its schedule and limit fields. Shared sheet helpers used here:
//   private fun weekPlanRefuse(ctx: Context, onPremium: () -> Unit)
//   private fun weekPlanSave(plan, locked, prefs, onChange, ctx, onPremium, tabState, plansState, newPlan)
//   private fun weekendDaysOf(weekendState: MutableState<Set<DayOfWeek>>): Set<DayOfWeek>
//   private fun setWeekendDaysState(weekendState: MutableState<Set<DayOfWeek>>, days: Set<DayOfWeek>)
//   private fun limitMinutesOf(limitMinState: MutableIntState): Int
//   private fun setLimitMinutes(limitMinState: MutableIntState, minutes: Int)
//   private fun setAskState(askState: MutableState<Boolean>, value: Boolean)

// Bonus dialog pick: close the dialog, grant the chosen minutes, refresh.
private fun onBonusPicked(
    prefs: ControlSettings,
    onChange: () -> Unit,
    askState: MutableState<Boolean>,
    min: Int,
) {
    setAskState(askState, false)
    prefs.addBonus(min)
    // Called only after addBonus, so whatever onChange triggers sees the new bonus.
    onChange()
}

// Adds or removes a day from the weekend set, unless the feature is locked.
private fun toggleWeekendDay(
    locked: Boolean,
    d: DayOfWeek,
    prefs: ControlSettings,
    onChange: () -> Unit,
    ctx: Context,
    onPremium: () -> Unit,
    weekendState: MutableState<Set<DayOfWeek>>,
) {
    // A locked sheet shows the refusal path and leaves both the state and the stored weekend set
    // untouched.
    if (locked) {
        weekPlanRefuse(ctx, onPremium)
        return
    }
    // Membership decides the direction: tapping SATURDAY on {SATURDAY, SUNDAY} gives {SUNDAY}, and
    // tapping it again gives {SATURDAY, SUNDAY}. Because this is a set, a day can never be added
    // twice.
    setWeekendDaysState(
        weekendState,
        if (weekendDaysOf(weekendState).contains(d)) weekendDaysOf(weekendState) - d
        else weekendDaysOf(weekendState) + d
    )
    // The stored set is read back from the state after the update, so the stored days match what
    // the sheet shows.
    prefs.weekendDays = weekendDaysOf(weekendState)
    onChange()
}

/**
 * Shows the controls for one WeekField of the given day plan. Lock checks for plan edits are left
 * to weekPlanSave, which gets the lock flag along with the old plan and the edited copy.
 */
@Composable
private fun WeekFieldContent(
    field: WeekField,
    plan: DayPlan,
    locked: Boolean,
    ctx: Context,
    onPremium: () -> Unit,
    prefs: ControlSettings,
    onChange: () -> Unit,
    accent: Color,
    limitMinState: MutableIntState,
    tabState: MutableState<DayOfWeek>,
    plansState: MutableState<Map<DayOfWeek, DayPlan>>,
) {
    when (field) {
        WeekField.SCHEDULE -> {
            SwitchRow(tr("Только в эти часы", "Only during these hours", "Solo en este horario"), plan.scheduleEnabled, {
                weekPlanSave(plan, locked, prefs, onChange, ctx, onPremium, tabState, plansState,
                    plan.copy(scheduleEnabled = it))
            })
            // The From and Until steppers appear only while the schedule is enabled, and turning
            // the schedule off keeps the stored times.
            if (plan.scheduleEnabled) {
                TimeStepper(tr("С", "From", "Desde"), plan.fromMin) {
                    weekPlanSave(plan, locked, prefs, onChange, ctx, onPremium, tabState, plansState,
                        plan.copy(fromMin = it))
                }
                TimeStepper(tr("До", "Until", "Hasta"), plan.toMin) {
                    weekPlanSave(plan, locked, prefs, onChange, ctx, onPremium, tabState, plansState,
                        plan.copy(toMin = it))
                }
                Muted(
                    tr(
                        "Вне этих часов ребёнок увидит «Сейчас не время».",
                        "Outside these hours your child will see \u201cNot the right time\u201d.",
                        "Fuera de este horario tu hijo verá «Ahora no es el momento»."
                    )
                )
            } else {
                Muted(
                    tr(
                        "Пользоваться можно в любое время.",
                        "The phone can be used at any time.",
                        "Se puede usar a cualquier hora."
                    )
                )
            }
        }
        WeekField.LIMIT -> {
            SwitchRow(tr("Ограничивать время", "Limit time", "Limitar el tiempo"), plan.limitEnabled, {
                weekPlanSave(plan, locked, prefs, onChange, ctx, onPremium, tabState, plansState,
                    plan.copy(limitEnabled = it))
            })
            if (plan.limitEnabled) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Можно в день", "Allowed per day", "Permitido al día"), Modifier.weight(1f))
                    // Minutes become milliseconds for formatDuration, so 90 minutes becomes
                    // 5,400,000.
                    Text(
                        formatDuration(limitMinutesOf(limitMinState) * 60000L),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // The slider shows limitMinState, not plan.limitMin. Values snap to 30-minute
                // steps, so a raw 107 becomes 3.57, rounds to 4 and gives 120. The 30 to 720 range
                // spans 23 thirty-minute intervals, which is why steps is 22 inner stops. When the
                // sheet is locked, a drag never changes the value, and the refusal appears once,
                // when the slider is released.
                AppSlider(
                    value = limitMinutesOf(limitMinState).toFloat(),
                    onValueChange = {
                        // Snap to 30-minute steps within 30 min .. 12 h.
                        if (!locked) setLimitMinutes(limitMinState, ((it / 30f).roundToInt() * 30).coerceIn(30, 720))
                    },
                    valueRange = 30f..720f,
                    steps = 22,
                    onValueChangeFinished = {
                        if (locked) weekPlanRefuse(ctx, onPremium)
                        else weekPlanSave(plan, locked, prefs, onChange, ctx, onPremium, tabState, plansState,
                            plan.copy(limitMin = limitMinutesOf(limitMinState)))
                    },
                    colors = SliderDefaults.colors(thumbColor = accent, activeTrackColor = accent),
                )
            }
        }
    }
}
