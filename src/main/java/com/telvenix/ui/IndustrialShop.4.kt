package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.Redemption

// Draws one pending redemption request row: its artwork or icon, its label,
// a waiting status and the cancel action.

private val Chip = Color(0xFFE2E1DB); private val IndRed = Color(0xFFE5333A)

@Composable
private fun IndRequestRow(r: Redemption, onCancel: () -> Unit) {
    // The border uses the same cut shape as the clip so the outline follows the cut corners.
    Row(modifier = Modifier.fillMaxWidth().clip(IndCut(12.ip))
        .border(1.dp, Ind.ink.copy(alpha = 0.25f), IndCut(12.ip)).padding(10.ip),
        verticalAlignment = Alignment.CenterVertically) {
        // Custom rewards that are not requests may have their own artwork.
        val art = if (r.kind == "custom" && !r.isRequest) indRewardArt(r.title) else null
        Box(modifier = Modifier.size(170.ip, 96.ip).clip(IndCut(8.ip)).background(Chip), contentAlignment = Alignment.Center) {
            // ContentScale.Crop fills the fixed 170×96 frame, cutting off whatever does not fit
            // the frame's aspect ratio.
            if (art != null) Image(painter = painterResource(art), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else IndIcon(when { r.isTimeRequest -> R.drawable.ind_ic_clock_bold; r.isAppRequest -> R.drawable.ind_ic_apps; else -> R.drawable.ind_ic_trophy }, 50, Ind.ink)
        }
        // Weight takes the remaining width, so the cancel button keeps its full size.
        Column(modifier = Modifier.weight(1f).padding(start = 20.ip), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            IndText(r.label(), 28, Ind.ink, maxLines = 2)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_hourglass, 28, Ind.muted)
                Spacer(Modifier.width(8.ip))
                IndText(tr("Ждёт решения", "Waiting", "Pendiente"), 24, Ind.muted, maxLines = 1)
            }
        }
        // Modifier order matters here: clip and background come before clickable so the press
        // ripple is drawn inside the cut shape, and padding comes after so the padded area also
        // accepts taps. The minimum height keeps the target tall even when the label is short.
        Row(modifier = Modifier.heightIn(min = 72.ip).clip(IndCut(10.ip)).background(IndRed.copy(alpha = 0.12f)).clickable(onClick = onCancel).padding(horizontal = 20.ip), verticalAlignment = Alignment.CenterVertically) {
            IndIcon(R.drawable.ind_ic_close, 32, IndRed)
            Spacer(Modifier.width(10.ip))
            IndDisplay(tr("Отменить", "Cancel", "Cancelar"), 30, IndRed, maxLines = 1)
        }
    }
}
