/*
 * Compose pieces for a reward shop screen. IndShopBlock frames any content in a bordered panel
 * with a cut shape, under a title row. IndGrid passes each reward and a sizing modifier to a cell
 * lambda supplied by the caller. IndRewardPicture draws one reward on a chip-coloured tile. Sizes
 * use the shared ip unit, and colours come from Ind.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.remote.Reward

@Composable
internal fun IndShopBlock(title: String, trailing: String?, content: @Composable () -> Unit) {
    // Clipping comes before the border, and both use the same IndCut shape, so the outline follows
    // the clipped edge. Padding comes last, which keeps the content inset inside the outline.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(IndCut(20.ip))
            .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(20.ip))
            .padding(16.ip),
        verticalArrangement = Arrangement.spacedBy(14.ip),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title takes weight 1f, so it fills the leftover width and pushes the timer icon
            // and label to the end of the row.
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

/**
 * Background colour of the reward picture tile, shown behind both art and icons.
 */
private val Chip = Color(0xFFE2E1DB)

// Lays rewards out two per row; a lone last item is padded with an empty weighted spacer.
@Composable
internal fun IndGrid(items: List<Reward>, cell: @Composable (Reward, Modifier) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.ip), horizontalAlignment = Alignment.Start) {
        items.chunked(2).forEach { pair ->
            Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(12.ip), verticalAlignment = Alignment.Top) {
                pair.forEach { r -> cell(r, Modifier.weight(1f).fillMaxHeight()) }
                // For example, 5 items chunk into rows of 2, 2 and 1. The last row's spacer keeps
                // its single cell at half width.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

// Shows the reward's art when it has one, otherwise an icon chosen by the reward kind.
@Composable
internal fun IndRewardPicture(r: Reward, modifier: Modifier, iconPx: Int) {
    // Time rewards always skip art and fall through to an icon. For other rewards, a null from
    // indRewardArt also means an icon.
    val art = if (r.isTime) null else indRewardArt(r.title)
    Box(modifier.clip(IndCut(10.ip)).background(Chip), contentAlignment = Alignment.Center) {
        if (art != null) {
            // Crop fills the whole tile and may trim the image edges.
            Image(painterResource(art), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // Any kind not listed here gets the trophy icon.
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
