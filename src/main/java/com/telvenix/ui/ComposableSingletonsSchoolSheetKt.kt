package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telvenix.logic.tr

/**
 * These lambdas capture nothing, so one shared instance per label is reused.
 */
internal object `ComposableSingletons$SchoolSheetKt` {
    /**
     * tr takes the Russian, English and Spanish text in that order.
     */
    internal var `lambda$-1458455639`: @Composable RowScope.() -> Unit = {
        Text(text = tr("На карте", "On map", "En el mapa"))
    }

    /**
     * U+2212 minus sign, not a hyphen.
     */
    internal var `lambda$-803934913`: @Composable RowScope.() -> Unit = {
        Text(text = "−")
    }

    internal var `lambda$560795176`: @Composable RowScope.() -> Unit = {
        Text(text = "+")
    }

    internal var `lambda$-858425904`: @Composable () -> Unit = {
        Text(text = tr("Ссылка из Карт или координаты", "Maps link or coordinates",
            "Enlace de Mapas o coordenadas"))
    }

    /**
     * A sample of the comma-separated coordinate form.
     */
    internal var `lambda$852224943`: @Composable () -> Unit = {
        Text(text = "55.7558, 37.6173")
    }

    internal var `lambda$1020200962`: @Composable RowScope.() -> Unit = {
        Text(text = tr("Сохранить место", "Save place", "Guardar lugar"))
    }
}
