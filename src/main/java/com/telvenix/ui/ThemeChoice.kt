package com.telvenix.ui

import androidx.compose.runtime.mutableStateOf

import com.telvenix.data.Prefs

/** Which theme the parent picked, stored in Prefs and mirrored as state. */
object ThemeChoice {
    /**
     * Null until `set` is called.
     */
    val name = mutableStateOf<String?>(null)
    /** Live value of the unlock, kept as state alongside Prefs. */
    val unlocked = mutableStateOf<Boolean?>(null)

    fun set(prefs: Prefs, value: String) {
        prefs.theme = value
        name.value = value
    }
    fun setUnlocked(prefs: Prefs, value: Boolean) {
        // Prefs is written only when the value changes. The state is updated every time.
        if (prefs.themesUnlocked != value) prefs.themesUnlocked = value
        unlocked.value = value
    }

}
