package com.telvenix.remote

/** Task settings. */
data class TasksConfig(
    val timeCapMin: Int = 60,
    val maxTaken: Int = 2,
    val streakDays: Int = 7,
    val streakBonus: Boolean = false,
    val dealPct: Int = 0,
    val weeklyReset: Boolean = false,
)
