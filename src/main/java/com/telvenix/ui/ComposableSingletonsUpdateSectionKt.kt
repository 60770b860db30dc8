/*
 * Holds label lambdas for update-related buttons, each passing Russian, English and Spanish text
 * to tr; the RowScope receiver fits them into button content.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telvenix.logic.tr

internal object `ComposableSingletons$UpdateSectionKt` {
    internal var `lambda$-1475394950`: @Composable RowScope.() -> Unit = {
        Text(text = tr("Проверить ещё раз", "Check again", "Comprobar de nuevo"))
    }

    /**
     * This and two other properties hold identical Update labels as separate lambdas, so each may
     * be reassigned on its own.
     */
    internal var `lambda$1483295370`: @Composable RowScope.() -> Unit = {
        Text(text = tr("Обновить", "Update", "Actualizar"))
    }

    internal var `lambda$867065447`: @Composable RowScope.() -> Unit = {
        Text(text = tr("Обновить", "Update", "Actualizar"))
    }

    internal var `lambda$360866709`: @Composable RowScope.() -> Unit = {
        Text(text = tr("Попробовать снова", "Try again", "Intentar de nuevo"))
    }

    internal var `lambda$-386139272`: @Composable RowScope.() -> Unit = {
        Text(text = tr("Обновить", "Update", "Actualizar"))
    }
}
