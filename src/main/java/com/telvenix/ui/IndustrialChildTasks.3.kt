package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

// Background colour behind task art and fallback icons.
private val Chip = Color(0xFFE2E1DB)

@Composable
private fun IndBlock(title: String, count: String?, content: @Composable () -> Unit) {
    // The same IndCut shape drives clip and border, so the outline follows the cut corners;
    // padding comes last so content sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(IndCut(20.ip))
            .border(1.5f.dp, Ind.ink.copy(alpha = .45f), IndCut(20.ip))
            .padding(18.ip),
        verticalArrangement = Arrangement.spacedBy(12.ip),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            // Weight 1 gives the title all spare width, pushing the count to the row's end.
            IndDisplay(title, 42, Ind.ink, Modifier.weight(1f), 2)
            if (count != null) IndText(count, 28, Ind.ink, maxLines = 1)
        }
        content()
    }
}

@Composable
private fun IndArtBox(title: String, w: Int, h: Int, fallback: Int) {
    val art = indTaskArt(title)
    Box(
        Modifier.size(w.ip, h.ip).clip(IndCut(10.ip)).background(Chip),
        contentAlignment = Alignment.Center,
    ) {
        // Crop fills the box and trims art of a different ratio; without art for the title, the
        // fallback icon shows instead.
        if (art != null) Image(painterResource(art), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else IndIcon(fallback, 52, Ind.ink)
    }
}
