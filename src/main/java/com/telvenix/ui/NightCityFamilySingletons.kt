/*
 * Holds a private BoxScope lambda that centres a translated retry label in its box through
 * NcDisplay, passing 46 as its second argument.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.logic.tr

private val retryLabel: @Composable BoxScope.() -> Unit = {
    NcDisplay(tr("Повторить", "Try again", "Reintentar"), 46, modifier = Modifier.align(Alignment.Center))
}
