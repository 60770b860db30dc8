package com.telvenix.ui

import androidx.compose.ui.graphics.Color

/**
 * Semantic colors for the Tasks screen — points, done, waiting, bad,
 * approve. They follow the theme style; outside the world and neon
 * styles they come from `ModeColors` (limit / pause / schedule / protect).
 */
object TaskColors {
    /**
     * These getters read ThemePalette on every access, so colors follow a style change. World is
     * checked before neon in each `when`.
     */
    private val world get() = ThemePalette.style == ThemeStyle.WORLD
    private val neon get() = ThemePalette.style == ThemeStyle.NEON

    /** Points. */
    val points get() = when {
        world -> Color(0xFF8B641D)
        // In neon, points and waiting share one color, as do done and approve.
        neon -> Color(0xFFB29CFF)
        else -> ModeColors.limit
    }
    /** Done, paid out. */
    val done get() = when {
        world -> Color(0xFF50793C)
        neon -> Color(0xFF75FFC8)
        else -> ModeColors.pause
    }
    /** Waiting for an answer. */
    val waiting get() = when {
        world -> Color(0xFF81719D)
        neon -> Color(0xFFB29CFF)
        else -> ModeColors.schedule
    }
    /** Refuse, delete. */
    val bad get() = when {
        world -> Color(0xFFA45638)
        neon -> Color(0xFFFF8493)
        else -> ModeColors.protect
    }
    /**
     * Outside world and neon, approve reuses `waiting`, which in turn resolves to
     * ModeColors.schedule.
     */
    val approve get() = when {
        world -> Color(0xFF376B3D)
        neon -> Color(0xFF75FFC8)
        else -> waiting
    }
}
