/*
 * Holds reusable composable slot lambdas for button and field labels. Each one except
 * setExactTimeRow is a single Text call, and most take their wording from tr, which receives
 * Russian, English and Spanish variants. The lambdas typed RowScope.() -> Unit fit row-scoped
 * content slots. The plain () -> Unit ones fit slots with no row receiver.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr

/**
 * The character is the Unicode minus sign, not an ASCII hyphen.
 */
internal val minusLabel: @Composable RowScope.() -> Unit = { Text("−") }

internal val plusLabel: @Composable RowScope.() -> Unit = { Text("+") }

/**
 * Adds a 20 dp clock icon and an 8 dp gap before the text.
 */
internal val setExactTimeRow: @Composable RowScope.() -> Unit = {
            Icon(AppIcons.Clock, null, Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(tr("Указать точное время, например 13:43", "Set the exact time, e.g. 13:43", "Indicar la hora exacta, p. ej. 13:43"))
        }

internal val doneLabel: @Composable RowScope.() -> Unit = { Text(tr("Готово", "Done", "Listo")) }

internal val cancelLabel: @Composable RowScope.() -> Unit = { Text(tr("Отмена", "Cancel", "Cancelar")) }

internal val exactTimeLabel: @Composable () -> Unit = { Text(tr("Точное время", "Exact time", "Hora exacta")) }

internal val hoursLabel: @Composable () -> Unit = { Text(tr("Часы", "Hours", "Horas")) }

internal val minutesLabel: @Composable () -> Unit = { Text(tr("Минуты", "Minutes", "Minutos")) }

internal val okLabel: @Composable RowScope.() -> Unit = { Text("OK") }

/**
 * Identical content to cancelLabel; cancelLabel, cancelLabel2 and cancelLabel3 are three separate
 * values that draw the same text.
 */
internal val cancelLabel2: @Composable RowScope.() -> Unit = { Text(tr("Отмена", "Cancel", "Cancelar")) }

internal val saveLabel: @Composable RowScope.() -> Unit = { Text(tr("Сохранить", "Save", "Guardar")) }

internal val cancelLabel3: @Composable RowScope.() -> Unit = { Text(tr("Отмена", "Cancel", "Cancelar")) }

internal val newPinLabel: @Composable () -> Unit = { Text(tr("Новый PIN", "New PIN", "Nuevo PIN")) }
