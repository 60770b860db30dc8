package com.telvenix.ui

import androidx.compose.runtime.MutableIntState

// Selected-index accessors for the stats section; the tap handler stores the tapped index.
private fun onStatsSelectionTap(index: Int, sel: MutableIntState) = writeSelection(sel, index)

private fun readSelection(sel: MutableIntState): Int = sel.intValue

/**
 * Writing intValue triggers recomposition wherever this selection is read.
 */
private fun writeSelection(sel: MutableIntState, i: Int) { sel.intValue = i }
