package com.telvenix.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

// Global pulse: a single shared animation clock.
object NnPulse {
    /** Current animation time, starting at 0. */
    val time: MutableFloatState = mutableFloatStateOf(0f)
}
