package com.telvenix.ui

/** Состояние: открыто, ожидает, готово, не удалось. */
enum class LwRunStatus { OPEN, WAITING, DONE, FAILED }
