package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.R
import com.telvenix.remote.Reward

private val Chip = Color(0xFFE2E1DB)

// Lays rewards out two per row; a lone last item is padded with an empty weighted spacer.
@Composable
private fun IndGrid(items: List<Reward>, cell: @Composable (Reward, Modifier) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(getIp(12)), horizontalAlignment = Alignment.Start) {
        // For example, five rewards give rows of 2, 2 and 1, and an empty list draws no rows.
        items.chunked(2).forEach { pair ->
            Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(getIp(12)), verticalAlignment = Alignment.Top) {
                // Cells fill the row height, and the row is sized to its tallest child via
                // IntrinsicSize.Min, so both cards in a pair end up equally tall.
                pair.forEach { r -> cell(r, Modifier.weight(1f).fillMaxHeight()) }
                // The spacer takes the empty half, so a lone item stays half width like the other
                // cells.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

// Shows the reward's art when it has one, otherwise an icon chosen by the reward kind.
@Composable
private fun IndRewardPicture(r: Reward, modifier: Modifier, iconPx: Int) {
    // Time rewards always use an icon, even if their title would match some art.
    val art = if (r.isTime()) null else indRewardArt(r.title)
    // Clipping before the background makes the chip fill follow the cut shape.
    Box(modifier.clip(IndCut(getIp(10))).background(Chip), contentAlignment = Alignment.Center) {
        if (art != null) {
            Image(painterResource(art), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // Any unrecognised kind falls back to the trophy icon.
            val icon = when (r.kind) {
                "unlock" -> R.drawable.ind_ic_apps
                "bedtime" -> R.drawable.ind_ic_moon
                "pause" -> R.drawable.ind_ic_pause
                "minutes" -> R.drawable.ind_ic_clock_bold
                else -> R.drawable.ind_ic_trophy
            }
            IndIcon(icon, iconPx, Ind.ink)
        }
    }
}
