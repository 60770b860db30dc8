package com.telvenix.data

/**
 * Times are minutes from midnight. limitMin is allowed minutes per day.
 */
data class DayPlan(
    val limitEnabled: Boolean = true,
    val limitMin: Int = 180,
    val scheduleEnabled: Boolean = false,
    val fromMin: Int = 480,     // 08:00 — с какой минуты разрешено
    val toMin: Int = 1260       // 21:00 — до какой минуты разрешено
)
