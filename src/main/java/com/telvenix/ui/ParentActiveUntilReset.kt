/*
 * Sets parentActiveUntil to zero when the Compose effect owning it is disposed.
 */
package com.telvenix.ui

import androidx.compose.runtime.DisposableEffectResult
import com.telvenix.data.Prefs

internal class ParentActiveUntilReset(
    private val prefs: Prefs,
) : DisposableEffectResult {
    override fun dispose() {
        prefs.parentActiveUntil = 0
    }
}
