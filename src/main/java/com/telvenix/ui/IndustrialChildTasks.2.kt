package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

private val Chip = Color(0xFFE2E1DB)

/**
 * An out-of-range selected index highlights no chip, and an empty list leaves an empty row.
 */
@Composable fun IndFilterRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = getIp(26))
            .padding(bottom = getIp(16)),
        horizontalArrangement = Arrangement.spacedBy(getIp(10)),
        verticalAlignment = Alignment.Top
    ) {
        labels.forEachIndexed { i, lab ->
            val sel = i == selected
            // Equal weights give every chip the same width whatever its label. Clipping comes
            // before background and clickable so the fill and touch feedback follow the cut shape.
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = getIp(80))
                    .clip(IndCut(getIp(12)))
                    .background(if (sel) Ind.lime else Chip)
                    .clickable { onSelect(i) },
                contentAlignment = Alignment.Center
            ) {
                if (sel) IndDisplay(lab, 36, Ind.ink, maxLines = 1) else
                    IndText(lab, 32, Ind.ink, maxLines = 1)
            }
        }
    }
}
