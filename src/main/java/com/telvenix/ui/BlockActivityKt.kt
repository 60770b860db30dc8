/*
 * Supplies UI label text, passing Russian, English and Spanish variants to tr.
 */
package com.telvenix.ui

import com.telvenix.logic.tr

internal fun wifiText(): String = tr("Подключиться к Wi-Fi", "Connect to Wi-Fi", "Conectarse a Wi-Fi")

/**
 * Only "school" gets the available-now title; any other reason, even empty, gets always-available.
 */
private fun allowedTitle(reason: String): String = when (reason) {
    "school" -> tr("Можно сейчас", "Available now", "Disponibles ahora")
    else -> tr("Работают всегда", "Always available", "Siempre disponibles")
}
