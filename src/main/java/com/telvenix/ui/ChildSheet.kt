package com.telvenix.ui

/** Нижние листы кабинета ребёнка. */
internal sealed interface ChildSheet {
    /**
     * Every sheet is a singleton except OfMode, which carries its mode.
     */
    data object Devices : ChildSheet
    data object Premium : ChildSheet
    /** Полка индивидуального режима. */
    data class OfMode(val mode: Mode) : ChildSheet
    data object Profile : ChildSheet
    /** Сводка статистики. */
    data object Stats : ChildSheet
}
