/*
 * Stores the interface language choice in memory and in the "controller" preferences, and resolves
 * it to Russian, Spanish or English. Call init before reading chosen so that the saved value is
 * loaded. set changes memory and storage together, and current and the top-level tr read chosen
 * again on every call.
 */
package com.telvenix.logic

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/**
 * Язык интерфейса. Выбор хранится в SharedPreferences приложения.
 */
object Lang {

    private const val KEY = "lang"

    /** Как на телефоне. */
    const val SYSTEM = ""

    /** "" = как на телефоне; иначе — код языка. */
    val choices = listOf("", "ru", "en", "es")

    @Volatile
    var chosen: String = ""
        private set

    fun init(ctx: Context) {
        chosen = prefs(ctx).getString(KEY, "") ?: ""
    }

    fun set(ctx: Context, code: String) {
        chosen = code
        prefs(ctx).edit().putString(KEY, code).apply()
    }

    /** Фактический язык с фолбэком на английский. */
    val current: String
        get() {
            // An empty choice falls back to the system locale's language, and any other code, such
            // as "de", becomes "en".
            val c = chosen.ifEmpty { Locale.getDefault().language }
            return if (c == "ru" || c == "es") c else "en"
        }

    val locale: Locale get() = Locale(current)

    fun title(code: String): String = when (code) {
        "ru" -> "Русский"
        "en" -> "English"
        "es" -> "Español"
        else -> tr("Как на телефоне", "Same as phone", "Como en el teléfono")
    }

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences("controller", Context.MODE_PRIVATE)
}
