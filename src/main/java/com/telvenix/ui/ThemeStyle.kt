package com.telvenix.ui

/** The visual theme styles the app can use. */
enum class ThemeStyle {
    /** The default style. */
    PLAIN,
    /**
     * TaskColors has its own colors only for WORLD and NEON.
     */
    WORLD,
    BOARD,
    NEON,
    NIGHT,
    ANIME,
    INDUSTRIAL,
}
