package com.telvenix.ui

/** Button weight. */
enum class NcKind { PRIMARY, SECONDARY, DANGER }
