package com.telvenix.ui

import java.time.DayOfWeek

// Имя дня недели — ссылкой на функцию.
private object DayNameRef : (DayOfWeek) -> String {
    /**
     * As an object, this can be passed wherever a (DayOfWeek) -> String is expected.
     */
    override fun invoke(day: DayOfWeek) = daysTextName(day)
}
