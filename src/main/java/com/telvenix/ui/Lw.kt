/*
 * Holds fixed app colors and chooses an avatar's background color from its id.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color

/** Палитра и фоны аватаров. */
object Lw {
    val cream = Color(0xFFFFF8EA)
    val green = Color(0xFF1E6738)
    val orange = Color(0xFF775231)
    val ink = Color(0xFF173044)
    val muted = Color(0xFF515C56)
    val muted2 = Color(0xFF4F5D52)
    val border = Color(0xFFE8DCC4)
    val navOn = Color(0xFFE2F0DC)
    val iconBg = Color(0xFFF1F5DE)
    val track = Color(0xFFDEDCD4)
    val violet = Color(0xFF5F5474)
    val lilac = Color(0xFF5F5474)
    val red = Color(0xFF8A482F)
    val alarmBg = Color(0xFFF6E4DA)
    val alarmText = Color(0xFF8A482F)

    /**
     * The m0–m3 and f0–f5 ids get fixed colors. Any other non-null id is looked up in animalBg by
     * key. A null id, or a key that lookup does not find, falls back to 0xFFFFE8C7, the same color
     * m1 gets.
     */
    fun avatarBg(id: String?): Color = when (id) {
        "m0" -> Color(0xFFD9ECFF); "m1" -> Color(0xFFFFE8C7)
        "f0" -> Color(0xFFFFD9E4); "f1" -> Color(0xFFD9ECFF)
        "f2" -> Color(0xFFE6F4D7); "f3" -> Color(0xFFF1E3FF)
        "f4" -> Color(0xFFDDF7EE); "f5" -> Color(0xFFFFF0D6)
        "m2" -> Color(0xFFE6F4D7); "m3" -> Color(0xFFFFE0E0)
        else -> id?.let { animalBg[it] } ?: Color(0xFFFFE8C7)
    }
}
