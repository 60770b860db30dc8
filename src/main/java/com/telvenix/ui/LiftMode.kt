/*
 * Lists the five lift durations a user can pick, and each one builds its label through tr from
 * Russian, English and Spanish text.
 */
package com.telvenix.ui

import com.telvenix.logic.tr

/** Варианты срока: бессрочно, на 1 час, на 3 часа, своё время, до времени. */
enum class LiftMode(private val t: () -> String) {
    FOREVER({
        tr(
            "Бессрочно — пока не верну",
            "Indefinitely — until I turn it back",
            "Sin plazo: hasta que lo vuelva a activar",
        )
    }),
    HOUR({ tr("На 1 час", "For 1 hour", "Durante 1 hora") }),
    THREE_HOURS({ tr("На 3 часа", "For 3 hours", "Durante 3 horas") }),
    CUSTOM({ tr("Своё время", "Custom duration", "Duración propia") }),
    UNTIL({ tr("До времени", "Until a set time", "Hasta una hora") });

    /**
     * The lambda runs on every read, so the label follows whatever tr returns at that moment and
     * not what it returned when the enum loaded.
     */
    val title: String get() = t()
}
