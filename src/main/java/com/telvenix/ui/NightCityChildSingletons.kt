/*
 * Keeps two private composable lambdas: a single-line bold PIN label whose colour follows an
 * enabled flag, and an empty BoxScope body.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * Arguments come in the order label, enabled, size; a disabled label uses Nc.muted instead of
 * Nc.text.
 */
private val neonPinLabel: @Composable (String, Boolean, TextUnit) -> Unit = { label, enabled, size ->
    Text(
        label,
        color = if (enabled) Nc.text else Nc.muted,
        fontSize = size,
        fontWeight = FontWeight.Bold,
        fontFamily = NightDisplay,
        maxLines = 1
    )
}

/**
 * Draws nothing, so it can fill a required content slot with no visible content.
 */
private val markerContent: @Composable BoxScope.() -> Unit = {}
