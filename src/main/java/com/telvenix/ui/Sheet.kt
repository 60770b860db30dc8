/*
 * Names the one sheet currently raised; only OfMode carries data, a Mode.
 */
package com.telvenix.ui

// Какая всплывашка сейчас поднята.
internal sealed interface Sheet {
    data object Stats : Sheet
    data object Settings : Sheet
    data object Permissions : Sheet
    data class OfMode(val mode: Mode) : Sheet
}
