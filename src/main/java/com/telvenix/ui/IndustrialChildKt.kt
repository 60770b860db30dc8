package com.telvenix.ui

import androidx.compose.runtime.Composable

/**
 * Composes nothing, for a slot that must be filled but shows no content.
 */
internal val industrialChildLambda: @Composable () -> Unit = {}
