package com.telvenix.ui

/** The large and small time values, the fraction and the total in ms. */
data class TimeView(val big: String, val small: String, val frac: Float, val totalMs: Long)
