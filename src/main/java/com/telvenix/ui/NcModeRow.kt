package com.telvenix.ui

/** Mode row with its on state, status text and lock flag. */
data class NcModeRow(val mode: Mode, val on: Boolean, val status: String, val locked: Boolean)
