/*
 * Holds constant colors for the neon look, and no theme flag changes them.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color

/** Неоновая палитра. */
object Nc {
    val bg = Color(0xFF070C20)
    val panel = Color(0xFF081223)
    val cyan = Color(0xFF00DCFF)
    val magenta = Color(0xFFFF0BA7)
    val mint = Color(0xFF00E7B6)
    val text = Color(0xFFF5F4FF)
    val muted = Color(0xFFB7C5E4)
    val offline = Color(0xFF8CA0C9)
    /**
     * The line color is 0xFF42638D with alpha set to 0.31, so it is drawn semi-transparent.
     */
    val line = Color(0xFF42638D).copy(alpha = 0.31f)
}
