package com.telvenix

// Build constants (normally generated): this is a debug build / отладочная сборка.
object BuildConfig {
    const val DEBUG = true
}
