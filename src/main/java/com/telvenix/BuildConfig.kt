package com.telvenix

// Build constants (normally generated): this is a debug build / отладочная сборка.
object BuildConfig {
    const val DEBUG = true
    // The manifest's versionCode and versionName / как в манифесте.
    const val VERSION_CODE = 88689
    const val VERSION_NAME = "1.0.0"
}
