package com.telvenix.ui

/** Состояние глитч-эффекта. */
internal data class CircuitState(
    val jitterX: Float,
    val jitterY: Float,
    val sliceA: Float = 0f,
    val sliceB: Float = 0f,
    val flash: Float = 0f,
    val rgbSplit: Float = 0f,
)
