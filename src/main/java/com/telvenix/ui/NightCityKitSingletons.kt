/*
 * Holds two private BoxScope lambdas that draw centred minus and plus signs through NcDisplay.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Uses the Unicode minus sign U+2212, not an ASCII hyphen.
 */
private val stepMinus: @Composable BoxScope.() -> Unit = {
    NcDisplay("−", 56, modifier = Modifier.align(Alignment.Center))
}

private val stepPlus: @Composable BoxScope.() -> Unit = {
    NcDisplay("+", 56, modifier = Modifier.align(Alignment.Center))
}
