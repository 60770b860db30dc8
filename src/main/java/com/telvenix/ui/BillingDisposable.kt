package com.telvenix.ui

import androidx.compose.runtime.DisposableEffectResult

import com.telvenix.remote.PlayBilling

// Закрывает биллинг, когда эффект уходит из композиции.
private class BillingDisposable(
    private val billing: PlayBilling,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition or its keys change.
        billing.close()
    }
}
