/*
 * Shows a dialog for adding extra minutes to today's limit, or hands off to IndustrialAddTime when
 * the theme style is INDUSTRIAL. One text state holds the typed digits; the chips and the field
 * both write to it, and its parsed value decides which chip looks selected and whether confirm is
 * enabled. Confirm passes the parsed minutes to onAdd. addedTimeText turns a minute count into a
 * localized message by converting it to milliseconds for formatDuration.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr

/**
 * Upper bound of the accepted range 1..MAX_ADD_MIN, used by the check, the error hint and the
 * industrial variant.
 */
const val MAX_ADD_MIN = 240

/** Диалог на один день: прибавить минуты к сегодняшнему лимиту. */
@Composable
fun AddTimeDialog(onDismiss: () -> Unit, onAdd: (min: Int) -> Unit) {
    if (LocalAppColors.current.style == ThemeStyle.INDUSTRIAL) {
        IndustrialAddTime(MAX_ADD_MIN, onDismiss, onAdd)
        return
    }
    // Starts at "15", so on open the 15-minute chip is selected and confirm is enabled.
    var text by remember { mutableStateOf("15") }
    val min = text.toIntOrNull()
    // For example, "" or "0" gives false, "240" gives true and "241" gives false.
    val ok = min != null && min in 1..MAX_ADD_MIN

    AppDialog(
        onDismissRequest = onDismiss,
        confirmButton = { AppTextButton(onClick = { if (ok) onAdd(min!!) }, enabled = ok, content = addTextLambda) },
        dismissButton = { AppTextButton(onDismiss, content = cancelTextLambda) },
        title = addToDailyLimitLambda,
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Muted(
                    tr(
                        "Минуты прибавятся к сегодняшнему лимиту. Если телефон закрыт по часам доступа — нужна «Пауза».",
                        "The minutes are added to today's limit. If the phone is closed by allowed hours, use Pause.",
                        "Los minutos se suman al límite de hoy. Si el teléfono está cerrado por horario, usa Pausa.",
                    )
                )
                // быстрые варианты
                val options = listOf(10, 15, 30, 60).map { it to tr("$it мин", "$it min", "$it min") }
                // Empty or unparseable text maps to 0, which matches none of the 10, 15, 30 and 60
                // options, so no chip is selected.
                ChoiceChips(options, min ?: 0, onSelect = { text = it.toString() })

                // Input keeps only digits, capped at three, so "1a25" becomes "125". Values like
                // "999" still get through and are flagged by isError. An empty field shows the
                // normal hint, but confirm stays disabled.
                AppTextField(
                    value = text,
                    onValueChange = { v -> text = v.filter { it.isDigit() }.take(3) },
                    modifier = Modifier.fillMaxWidth(),
                    label = ownMinutesLambda,
                    isError = !ok && text.isNotEmpty(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = {
                        Text(if (!ok && text.isNotEmpty())
                            tr("От 1 до $MAX_ADD_MIN минут", "From 1 to $MAX_ADD_MIN minutes", "De 1 a $MAX_ADD_MIN minutos")
                        else
                            tr("Только на сегодня. Завтра — обычный лимит.", "Today only. Tomorrow the usual limit applies.", "Solo hoy. Mañana, el límite habitual.")
                        )
                    },
                    singleLine = true,
                )
            }
        },
    )
}

/** Текст о времени, добавленном на сегодня. */
fun addedTimeText(min: Int): String =
    tr(
        "Добавлено ${formatDuration(min * 60_000L)} на сегодня",
        "Added ${formatDuration(min * 60_000L)} for today",
        "Añadido ${formatDuration(min * 60_000L)} para hoy",
    )
