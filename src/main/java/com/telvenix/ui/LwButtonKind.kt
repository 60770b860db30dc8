package com.telvenix.ui

/** Вид кнопки: основная, второстепенная, опасная. */
enum class LwButtonKind { PRIMARY, SECONDARY, DANGER }
