package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

// Footer row with monospaced captions, a thin rule and a barcode; hidden from
// accessibility services.
@Composable
private fun IndFooter() {
    Row(
        Modifier.fillMaxWidth()
            .padding(start = 26.ip, top = 14.ip, end = 26.ip, bottom = 10.ip)
            .clearAndSetSemantics { },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndMono("MINUTLY", 15, color = Ind.muted)
        // Weight 1f gives this rule all width left after the captions and barcode. Padding comes
        // before background, so the 12-unit gaps on each side stay unpainted.
        Box(
            Modifier.padding(horizontal = 12.ip).weight(1f).height(1.dp)
                .background(Ind.muted.copy(alpha = 0.5f)),
        )
        IndBarcode(Modifier.size(110.ip, 26.ip))
        Spacer(Modifier.width(14.ip))
        // The newline splits this caption into two lines; the row's vertical centering lines it up
        // with the one-line caption and barcode.
        IndMono("SCREEN TIME\nBY AGREEMENT", 12, color = Ind.muted)
    }
}
