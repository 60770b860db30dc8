package com.telvenix.ui

/**
 * Variante de marca a renderizar.
 */
enum class OtLogoVariant {
    /**
     * Declaration order sets ordinal and entries order, so reordering changes both.
     */
    FULL,
    LAUNCH,
}
