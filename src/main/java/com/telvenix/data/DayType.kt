/*
 * Two day kinds; title runs tr on each read, and prefix is empty for weekdays.
 */
package com.telvenix.data

import com.telvenix.logic.tr

enum class DayType(private val t: () -> String, val prefix: String) {
    WEEKDAY({ tr("Будни", "Weekdays", "Laborables") }, ""),
    WEEKEND({ tr("Выходные", "Weekend", "Fin de semana") }, "we_");
    val title get() = t()
}
