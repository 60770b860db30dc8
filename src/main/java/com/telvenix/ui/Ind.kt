/*
 * Holds a second set of named opaque colors; as a Kotlin object it is created once, and each
 * member is read-only, so every screen shares these exact values.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color

/**
 * Индустриальная палитра.
 */
object Ind {
    val ivory = Color(0xFFF7F4EB)
    val panel = Color(0xFF17191A)
    val lime = Color(0xFFC5FF00)
    val yellow = Color(0xFFFFD43B)
    val danger = Color(0xFFB3261E)
    val ink = Color(0xFF080A08)
    val onPanel = Color(0xFFF8F7F1)
    val panelMuted = Color(0xFFB4B6B0)
    val muted = Color(0xFF6B6D69)
    val line = Color(0xFF505250)
    val offline = Color(0xFF8A8C88)
    val okOnLight = Color(0xFF3B6A00)
}
