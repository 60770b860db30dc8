/*
 * Keeps board composable lambdas as object fields, so each is created once and shared; labeledText
 * draws a single bold, unwrapped line in Caveat with a fixed dark blue color and the caller's font
 * size.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

internal object BoardUiSingletons {
    /**
     * Empty BoxScope content, for a slot that needs content but draws nothing.
     */
    val topBox: @Composable BoxScope.() -> Unit = {

    }
    // The Boolean argument is not used by this label.
    val labeledText: @Composable (text: String, active: Boolean, fontSize: TextUnit) -> Unit = { text, _, fontSize ->
        Text(
            text,
            color = Color(0xFF153E7C),
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            fontFamily = Caveat,
            softWrap = false,
            maxLines = 1
        )
    }
}
