/*
 * Lists four tab choices in a fixed order, which ordinal and entries follow.
 */
package com.telvenix.ui

internal enum class IndTasksTab {
    Review,
    Tasks,
    Shop,
    History,
}
