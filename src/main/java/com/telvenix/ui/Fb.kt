/*
 * Named opaque colors, each with alpha FF, kept in one object so every use reads the same
 * read-only values.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color

object Fb {
    val ink = Color(0xFF203653)
    val blue = Color(0xFF2C5189)
    val red = Color(0xFFCF2940)
    val muted = Color(0xFF657184)
    val cream = Color(0xFFFFF8E7)
    val track = Color(0xFFDCD8CF)
    val toggleOff = Color(0xFFBCB8B0)
    val handle = Color(0xFFB8A982)
    val demo = Color(0xFFBD612B)
}
