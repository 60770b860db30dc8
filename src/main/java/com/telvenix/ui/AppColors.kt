/*
 * Holds one theme's colours and flags as an immutable value whose equality covers every field;
 * accent falls back to primary and style to PLAIN unless given.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** 应用主题配色。 */
data class AppColors(
    val isDark: Boolean,
    val bg: Color,
    val grad: List<Color>,
    val surface: Color,
    val surface2: Color,
    val sheet: Color,
    val text: Color,
    val muted: Color,
    val primary: Color,
    val onPrimary: Color,
    val outline: Color,
    val error: Color,
    val track: Color,
    val ringFill: Color,
    val ring1: Color,
    val ring2: Color,
    val blobs: List<Color>,
    val blobAlpha: Float,
    val style: ThemeStyle = ThemeStyle.PLAIN,
    val accent: Color = primary,
    val premium: Boolean = false,
) {
    /**
     * A getter, so each read builds a new linear gradient from the grad colours.
     */
    val background: Brush get() = Brush.linearGradient(grad)
}
