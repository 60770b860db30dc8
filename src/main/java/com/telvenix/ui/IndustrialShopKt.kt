package com.telvenix.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvenix.R

@Composable
private fun IndShopBlock(title: String, trailing: String?, content: @Composable () -> Unit) {
    // Order matters: the border traces the same IndCut shape as the clip, and padding comes last
    // so content sits inside the border.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(IndCut(20.ip))
            .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(20.ip))
            .padding(16.ip),
        verticalArrangement = Arrangement.spacedBy(14.ip),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title the leftover width, keeping the timer and trailing label
            // at the row's end.
            IndDisplay(title, 44, Ind.ink, Modifier.weight(1f), 2)
            // Optional trailing label shown next to a timer icon
            if (trailing != null) {
                IndIcon(R.drawable.ind_ic_timer, 34, Ind.ink)
                Spacer(Modifier.width(10.ip))
                IndText(trailing, 24, Ind.ink, maxLines = 2)
            }
        }
        content()
    }
}
