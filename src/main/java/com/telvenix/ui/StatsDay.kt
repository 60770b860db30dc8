package com.telvenix.ui

import com.telvenix.data.SchoolUsage

// Один день статистики для отрисовки: заголовок, итог в мс, разбивка по
// приложениям (id→мс), школьное использование и текст для пустого дня.
class StatsDay(
    val title: String,
    val totalMs: Long,
    val apps: List<Pair<String, Long>>,
    val school: SchoolUsage?,
    val emptyText: String,
)
