/*
 * Builds the two body sections of the daily sheet from Compose state handed in by the caller: one
 * edits an on/off flag and a daily minute limit, the other shows today's usage and offers an
 * add-time dialog. All reads and writes of that state go through the dailySheet helper functions.
 * The caller owns the enabled, limit and bonus holders, while the dialog's open flag lives inside
 * the usage section. Edits are passed on to saveDailySheet or dailySheetAddTimeConfirm along with
 * app and onChange.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvenix.data.ControlSettings
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import kotlin.math.roundToInt

// Time-limit section of the daily sheet: on/off switch, daily limit slider and hints.
@Composable
private fun dailySheetLimitSection(
    app: ControlSettings,
    onChange: () -> Unit,
    color: Color,
    differs: Boolean,
    enabled: MutableState<Boolean>,
    limitMin: MutableIntState,
) {
    SwitchRow(
        tr("Ограничивать время", "Limit time", "Limitar el tiempo"),
        dailySheetEnabled(enabled),
    ) {
        // The new switch value is stored first and then saved with the current limit, so toggling
        // takes effect at once without the slider being touched.
        setDailySheetEnabled(enabled, it)
        saveDailySheet(onChange, app, it, dailySheetLimitMin(limitMin))
    }

    if (dailySheetEnabled(enabled)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                tr("Можно в сутки", "Allowed per day", "Permitido al día"),
                modifier = Modifier.weight(1f),
            )
            // The limit is kept in minutes, but formatDuration takes milliseconds, so 90 minutes
            // is passed as 5,400,000.
            Text(
                formatDuration(dailySheetLimitMin(limitMin) * 60_000L),
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // Dragging only updates limitMin, and saving waits for onValueChangeFinished. That save
        // passes true for enabled because the slider exists only while the limit is on. With steps
        // = 22 the range 30..720 has 24 positions spaced 30 apart. A raw value of 47 gives 47/30 ≈
        // 1.57, which rounds to 2 and becomes 60.
        AppSlider(
            value = dailySheetLimitMin(limitMin).toFloat(),
            // Snap to 30-minute steps within 30..720 minutes
            onValueChange = {
                setDailySheetLimitMin(
                    limitMin,
                    ((it / 30f).roundToInt() * 30).coerceIn(30, 720),
                )
            },
            valueRange = 30f..720f,
            steps = 22,
            colors = SliderDefaults.colors(thumbColor = color, activeTrackColor = color),
            onValueChangeFinished = {
                saveDailySheet(onChange, app, true, dailySheetLimitMin(limitMin))
            },
        )
        // The notice about unequal weekday and weekend time can appear only while the limit is on,
        // because it sits inside the enabled branch.
        if (differs) {
            Muted(tr(
                "Сейчас в будни и выходные разное время — после изменения станет одинаковым.",
                "Weekdays and weekend have different time now — changing it makes them the same.",
                "Ahora laborables y fin de semana tienen tiempos distintos: al cambiarlo serán iguales.",
            ))
        }
    } else {
        Muted(tr(
            "Пользоваться телефоном можно сколько угодно.",
            "The phone can be used as much as you like.",
            "El teléfono se puede usar sin límite.",
        ))
    }
    // This note is outside the if/else, so it shows whether the limit is on or off.
    Muted(tr(
        "Одно и то же время каждый день. Разное время в будни и выходные и часы доступа — в Premium.",
        "The same time every day. Different time on weekdays and weekends, and allowed hours, are in Premium.",
        "El mismo tiempo cada día. Tiempos distintos entre semana y fin de semana, y el horario permitido, están en Premium.",
    ))
}

// Usage section of the daily sheet: time used today, bonus minutes and the add-time dialog.
@Composable
private fun dailySheetUsageSection(
    app: ControlSettings,
    onChange: () -> Unit,
    bonus: MutableIntState,
) {
    Row {
        Text(
            tr("Сегодня использовано", "Used today", "Usado hoy"),
            modifier = Modifier.weight(1f),
        )
        // The bonus suffix is appended only for a positive bonus, so 15 adds " · +15 min", while
        // zero or less shows the used time alone.
        Text(
            formatUsed(app.usedTodayMs) +
                if (dailySheetBonus(bonus) > 0)
                    tr(" · +${dailySheetBonus(bonus)} мин", " · +${dailySheetBonus(bonus)} min", " · +${dailySheetBonus(bonus)} min")
                else "",
            fontWeight = FontWeight.ExtraBold,
        )
    }
    // The open flag is held by remember in this composable, so it resets to false whenever the
    // section leaves composition.
    val ask = remember { mutableStateOf(false) }
    if (dailySheetAsk(ask)) {
        // Dismissing only clears the flag, while confirming hands the entered value, the flag and
        // the bonus holder to dailySheetAddTimeConfirm.
        AddTimeDialog(
            onDismiss = { setDailySheetAsk(ask, false) },
            onConfirm = { dailySheetAddTimeConfirm(app, onChange, ask, bonus, it) },
        )
    }
    AppOutlinedButton(
        onClick = { setDailySheetAsk(ask, true) },
        modifier = Modifier.fillMaxWidth(),
    ) { Text(tr("Добавить время", "Add time", "Añadir tiempo")) }
}
