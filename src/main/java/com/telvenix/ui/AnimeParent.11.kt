package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

// Builds a row of framed key cells, one per character of a code string.
@Composable
fun AnimePairCode(code: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.np), verticalAlignment = Alignment.Top) {
        // Each UTF-16 char gets its own equal-weight cell, so an empty code leaves the row empty
        // and a surrogate pair fills two cells.
        code.forEach { ch ->
            Box(
                anFrame(Modifier.weight(1f).height(170.np), kind = "key-normal"),
                contentAlignment = Alignment.Center
            ) {
                // softWrap is off so a glyph never wraps inside a narrow cell.
                AnHand("$ch", sizePx = 96, color = An.ink, align = TextAlign.Center, softWrap = false)
            }
        }
    }
}
