package com.telvenix.ui

import androidx.compose.runtime.mutableStateOf

/** Current theme style and light flag, held as Compose state so changes
 *  trigger recomposition. */
object ThemePalette {
    /**
     * Starts as PLAIN and not light until a style is assigned.
     */
    private val styleState = mutableStateOf(ThemeStyle.PLAIN)
    private val lightState = mutableStateOf(false)
    /**
     * Reads go through Compose state, so a composition that reads the style recomposes when it
     * changes.
     */
    var style: ThemeStyle
        get() = styleState.value
        set(value) { styleState.value = value }
    var light: Boolean
        get() = lightState.value
        set(value) { lightState.value = value }
}
