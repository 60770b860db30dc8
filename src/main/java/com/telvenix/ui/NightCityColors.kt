package com.telvenix.ui

import androidx.compose.ui.graphics.Color

/**
 * The Night City palette.
 */
object Nn {
    // Surface ladder.
    val bg = Color(0xFF101218)
    /**
     * Each step of the ladder is lighter than the one before: bg, surface, then secondary.
     */
    val surface = Color(0xFF191E28)
    val secondary = Color(0xFF222A36)

    // Text.
    val text = Color(0xFFF3F6FA)
    val muted = Color(0xFFA9B4C4)

    // Primary accent.
    val mint = Color(0xFF75FFC8)
    /**
     * A near-black green keeps text readable on the bright mint fill.
     */
    val onMint = Color(0xFF08251C)           // ink on mint

    // Secondary accent.
    val lavender = Color(0xFFB29CFF)

    // Progress / danger.
    val error = Color(0xFFFF8493)
    val outline = Color(0xFF465267)
    val track = Color(0xFF2B3542)           // progress track

    // Alarm overlay.
    val alarmFill = Color(0xFF261924)
    val alarmLine = Color(0xFF704451)

    // Chips.
    val chip = Color(0xFF1A2430)
    val chipOn = Color(0xFF0F3A33)

    // Panels.
    val panel = Color(0xFF101923)
    val panelLine = Color(0xFF344554)

    // Category fill tints: lavender / mint.
    val lavFill = Color(0xFF151925)
    /**
     * Both tints sit close to bg so category fills stay subdued.
     */
    val mintFill = Color(0xFF10242C)

    // Avatar medallion: core + ring.
    val avatarBg = Color(0xFF16212D)
    val avatarLine = Color(0xFF627182)
}
