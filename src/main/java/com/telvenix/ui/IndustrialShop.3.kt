package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.logic.tr
import com.telvenix.remote.Reward

// IndPrice draws a reward's current price row and, when discounted,
// the original price beside it.
@Composable
private fun IndPrice(reward: Reward) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
        IndDisplay(reward.priceNow.toString(), 52, Ind.ink, maxLines = 1)
        Spacer(Modifier.width(10.ip))
        // Row aligns children by their bottom edges, so this padding lifts the smaller label
        // toward the text line of the size-52 price.
        IndText(tr("баллов", "points", "puntos"), 28, Ind.ink, Modifier.padding(bottom = 6.ip), maxLines = 1)
        if (reward.discounted) {
            Spacer(Modifier.width(10.ip))
            // This is the pre-discount price. The smaller size-24 text gets more bottom padding
            // for the same reason.
            IndText("${reward.price}", 24, Ind.muted, Modifier.padding(bottom = 8.ip), maxLines = 1)
        }
    }
}
