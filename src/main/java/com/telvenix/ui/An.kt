/*
 * Defines a fixed palette of named Compose colors.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color

/**
 * Every value uses alpha 0xFF, so each color is fully opaque.
 */
object An {
    val night = Color(0xFF090C11)
    val ink = Color(0xFF141923)
    val paper = Color(0xFFFFF0D0)
    val mint = Color(0xFF98E5C5)
    val peach = Color(0xFFF0B9A3)
    val lavender = Color(0xFFC4B8E1)
    val gold = Color(0xFFFFD083)
    val slate = Color(0xFF1A2936)
    val muted = Color(0xFFC1D1D1)
    val inkMuted = Color(0xFF34494A)
    val danger = Color(0xFFF4AEB5)
    val success = Color(0xFF9BDAC0)
    val text = Color(0xFFFFF4E0)

}
