package com.telvenix.ui

/** Состояние глитч-эффекта. */
private data class CircuitState(
    val sliceA: Float,
    val sliceB: Float,
    val jitterX: Float = 0f,
    val jitterY: Float = 0f,
    val flash: Float = 0f,
    val rgbSplit: Float = 0f,
)
