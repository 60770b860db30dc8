/*
 * Supplies one color per mode and works it out again on each read from the theme flags. Every
 * getter checks world first, then neon, then light, and only when all three are false returns the
 * last color. So world overrides neon, and both override light.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color

/** Цвета режимов — меняются вместе с темой. */
object ModeColors {
    /**
     * Forwards ThemePalette.light, so the getters below read its current value each time.
     */
    private val light: Boolean get() = ThemePalette.light

    /**
     * With world and neon both false, light true gives 0xFF4A57D0; with all three false it gives
     * 0xFF6C7BFF.
     */
    val schedule: Color get() =
        if (world) Color(0xFF94743C) else if (neon) Color(0xFFB29CFF) else if (light) Color(0xFF4A57D0) else Color(0xFF6C7BFF)
    val limit: Color get() =
        if (world) Color(0xFFA87445) else if (neon) Color(0xFF75FFC8) else if (light) Color(0xFFB4550F) else Color(0xFFFF9447)
    /**
     * Outside world, daily has no color of its own and returns limit, for example 0xFFB4550F when
     * only light is set.
     */
    val daily: Color get() = if (world) Color(0xFF63804C) else limit
    val apps: Color get() =
        if (world) Color(0xFF827096) else if (neon) Color(0xFFFF8493) else if (light) Color(0xFFC8364A) else Color(0xFFFF6F7D)
    val internet: Color get() =
        if (world) Color(0xFF527E78) else if (neon) Color(0xFF75FFC8) else if (light) Color(0xFF117A6E) else Color(0xFF3CC9B8)
    val pause: Color get() =
        if (world) Color(0xFF957052) else if (neon) Color(0xFF75FFC8) else if (light) Color(0xFF1F7A45) else Color(0xFF58D68D)
    val protect: Color get() =
        if (world) Color(0xFF3E6950) else if (neon) Color(0xFFFF8493) else if (light) Color(0xFFC0283A) else Color(0xFFEF4B5F)
    val school: Color get() =
        if (world) Color(0xFF677746) else if (neon) Color(0xFFB29CFF) else if (light) Color(0xFF1C6FB5) else Color(0xFF4AA3F0)
}
