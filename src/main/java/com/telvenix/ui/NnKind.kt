package com.telvenix.ui

// Button kinds.
enum class NnKind { PRIMARY, SECONDARY, DANGER }
