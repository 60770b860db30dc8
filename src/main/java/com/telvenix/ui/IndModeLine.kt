package com.telvenix.ui

/** Строка режима: включён/выключен, текст, блокировка. */
data class IndModeLine(
    val mode: Mode,
    val on: Boolean,
    val text: String,
    val locked: Boolean,
)
