package com.telvenix.logic

/** Итог проверки открытия приложения. */
sealed interface Verdict {
    data object Allow : Verdict
    data object School : Verdict                 // учебные часы
    /**
     * Only this verdict carries data: the package name of the blocked app.
     */
    data class AppBlocked(val pkg: String) : Verdict
    data object LimitReached : Verdict           // дневной лимит исчерпан
    data object OutsideSchedule : Verdict        // вне разрешённого расписания
    data object Tampered : Verdict               // вмешательство в защиту
}
