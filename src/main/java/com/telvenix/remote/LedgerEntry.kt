package com.telvenix.remote

/** One signed ledger row: delta, reason, kind and time. */
data class LedgerEntry(val delta: Int, val reason: String, val kind: String, val at: Long)
