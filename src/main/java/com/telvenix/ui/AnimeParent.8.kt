package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Top bar with the back button on the left and the title ribbon centered,
// followed by a thin divider line.
@Composable
fun AnBackBar(
    title: String,
    onBack: () -> Unit
) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(getNp(160))
            .padding(horizontal = getNp(52), vertical = 0.dp)
    ) {
        // The wrapper Box gives the button an alignment, since AnBackButton is called without a
        // modifier.
        Box(Modifier.align(Alignment.CenterStart)) {
            AnBackButton(onBack)
        }
        AnRibbon(
            title,
            54,
            Modifier.align(Alignment.Center)
        )
    }
    // This divider is a second root node outside the padded bar, so it spans the full width. The
    // caller's layout decides where it sits relative to the bar.
    Box(
        Modifier
            .fillMaxWidth()
            .height(getNp(3))
            .background(An.paper.copy(alpha = 0.85f))
    )
}
