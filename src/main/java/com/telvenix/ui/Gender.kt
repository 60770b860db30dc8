package com.telvenix.ui

/** Коды пола. */
object Gender {
    /**
     * The codes are lowercase single letters, and comparison is case-sensitive.
     */
    const val BOY = "m"
    const val GIRL = "f"
}
