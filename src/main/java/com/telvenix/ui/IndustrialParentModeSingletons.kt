/*
 * Holds a composable lambda, stored once as a top-level value, that shows a modal note warning
 * that an unlinked parent loses reports and settings access and needs a new code; Russian, English
 * and Spanish texts go through tr.
 */
package com.telvenix.ui

import androidx.compose.runtime.Composable
import com.telvenix.logic.tr

internal val parentModeNote: @Composable () -> Unit = {
    IndModalNote(
        tr(
            "Родитель перестанет видеть отчёты и не сможет менять настройки со своего телефона. Чтобы подключить снова, нужен новый код.",
            "The parent will stop seeing reports and won't be able to change settings from their phone. A new code is needed to connect again.",
            "Los padres dejarán de ver los informes y no podrán cambiar los ajustes desde su teléfono. Para volver a conectar hace falta un código nuevo."
        )
    )
}
