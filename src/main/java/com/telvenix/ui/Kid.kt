package com.telvenix.ui

import androidx.compose.ui.graphics.ImageBitmap

/** Ребёнок. */
data class Kid(
    val name: String,
    val gender: String,
    val avatar: String,
    val slot: Int = 0,
    val photo: Boolean = false,
    val picture: ImageBitmap? = null,
    /** Персонаж ("" — не выбран). */
    val character: String = "",
)
