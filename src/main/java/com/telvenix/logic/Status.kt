/*
 * Builds one status line for the phone by testing conditions in a fixed priority order and
 * returning the text of the first that holds, each with Russian, English and Spanish variants.
 */
package com.telvenix.logic

import com.telvenix.data.ControlSettings

/**
 * Одна строка о состоянии телефона.
 */
object Status {

    /**
     * Branch order is the priority: the when stops at the first true condition, and parent changes
     * only the wording of the tamper-lock line.
     */
    fun headline(prefs: ControlSettings, parent: Boolean = false): String = when {
        // An active pause wins over everything below, including a tamper lock or school mode.
        Rules.pauseWorks(prefs) ->
            liftedText(prefs.pausedUntil)
        // Must stay above the plain tamperLock branch, which would otherwise catch the parent case
        // too.
        prefs.tamperLock && parent ->
            tr(
                "Телефон ждёт вас: изменили защиту",
                "The phone is waiting for you: protection was changed",
                "El teléfono te espera: se cambió la protección"
            )
        prefs.tamperLock ->
            tr(
                "Телефон ждёт маму или папу",
                "The phone is waiting for your parent",
                "El teléfono espera a tu padre o madre"
            )
        Rules.inSchool(prefs) ->
            tr(
                "Режим «Школа»: только приложения для школы",
                "School mode: school apps only",
                "Modo Escuela: solo apps para la escuela"
            )
        Rules.timeRestricted(prefs) ->
            tr(
                "Время отдыха от телефона · снова можно ${Rules.nextSessionText(prefs)}",
                "Phone break · back ${Rules.nextSessionText(prefs)}",
                "Descanso del teléfono · de nuevo ${Rules.nextSessionText(prefs)}"
            )
        prefs.todayPlan.limitEnabled ->
            tr(
                "Сегодня осталось: ${formatDuration(prefs.remainingMs)}",
                "Left today: ${formatDuration(prefs.remainingMs)}",
                "Queda hoy: ${formatDuration(prefs.remainingMs)}"
            )
        // Equal from and to minutes are skipped, so for example fromMin = toMin = 480 falls
        // through to the no-limits text.
        prefs.todayPlan.scheduleEnabled && prefs.todayPlan.fromMin != prefs.todayPlan.toMin ->
            tr(
                "Сегодня можно до ${formatClock(prefs.todayPlan.toMin)}",
                "Allowed today until ${formatClock(prefs.todayPlan.toMin)}",
                "Hoy se puede hasta las ${formatClock(prefs.todayPlan.toMin)}"
            )
        else -> tr("Ограничений по времени нет", "No time limits", "Sin límites de tiempo")
    }
}
