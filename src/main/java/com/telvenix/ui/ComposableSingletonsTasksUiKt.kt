/*
 * Stores minus and plus labels as RowScope content lambdas; the minus is the typographic minus
 * sign, not a hyphen.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$TasksUiKt` {
    internal var minusLabel: @Composable RowScope.() -> Unit = {
        Text(text = "−")
    }

    internal var plusLabel: @Composable RowScope.() -> Unit = {
        Text(text = "+")
    }
}
