/*
 * Holds shared composable content for the school sheet: button labels for showing a place on the
 * map, stepping down and up, and saving the place, plus the place field's label and placeholder.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telvenix.logic.tr

internal object `ComposableSingletons$SchoolSheetKt` {
    internal var onMapLabel: @Composable RowScope.() -> Unit = {
        Text(text = tr("На карте", "On map", "En el mapa"))
    }

    /**
     * Uses the typographic minus sign U+2212 rather than an ASCII hyphen.
     */
    internal var minusLabel: @Composable RowScope.() -> Unit = {
        Text(text = "−")
    }

    internal var plusLabel: @Composable RowScope.() -> Unit = {
        Text(text = "+")
    }

    internal var placeFieldLabel: @Composable () -> Unit = {
        Text(text = tr("Ссылка из Карт или координаты", "Maps link or coordinates",
            "Enlace de Mapas o coordenadas"))
    }

    /**
     * A fixed, untranslated sample of a comma-separated pair of decimal numbers.
     */
    internal var coordinatesPlaceholder: @Composable () -> Unit = {
        Text(text = "55.7558, 37.6173")
    }

    internal var savePlaceLabel: @Composable RowScope.() -> Unit = {
        Text(text = tr("Сохранить место", "Save place", "Guardar lugar"))
    }
}
