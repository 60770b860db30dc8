/*
 * Ties a lifecycle observer to a Compose effect, so leaving composition detaches the observer.
 */
package com.telvenix.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class UpdateSectionDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Without this removal, the lifecycle keeps the observer after the composable is gone.
     */
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
