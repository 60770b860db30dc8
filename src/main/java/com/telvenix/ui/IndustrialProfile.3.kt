package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

// Delta chip: draws an icon in a coloured tile beside a value and a label.
@Composable
private fun IndDelta(
    icon: Int,
    value: String,
    label: String,
    accent: Color,
    bg: Color,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here: clip precedes background so the fill takes the clipped shape,
    // and padding follows background so the inset lies inside the fill rather than outside it.
    Row(
        modifier = modifier
            .clip(IndCut(ip(12)))
            .background(bg)
            .padding(ip(14)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed-size tile; clip again precedes background so the accent fill is cut to the tile's
        // shape.
        Box(
            modifier = Modifier
                .size(ip(64))
                .clip(IndCut(ip(8)))
                .background(accent),
            contentAlignment = Alignment.Center,
        ) {
            // Dark icon on the lime tile, white on any other tile colour
            IndIcon(icon, 40, if (accent == Ind.lime) Ind.ink else Color.White)
        }
        // This start padding is the only gap between tile and text, since Arrangement.Start adds
        // no spacing.
        Column(
            modifier = Modifier.padding(start = ip(16)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            IndDisplay(value, 44, Ind.ink, maxLines = 1)
            IndText(label, 24, Ind.ink, maxLines = 1)
        }
    }
}
