package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr

/** Family header: logo with the screen-time tag, family name, optional demo badge and tagline. */
@Composable
private fun IndFamilyHeader(demo: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 18.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative only, since the name is shown as text beside it, so it gives screen readers
        // no description.
        Image(
            painter = painterResource(R.drawable.ic_minutly_symbol),
            contentDescription = null,
            modifier = Modifier.size(width = 34.ip, height = 50.ip),
        )
        Spacer(Modifier.width(10.ip))
        IndDisplay("Minutly", 40, Ind.ink, maxLines = 1)
        // Takes all leftover width so the tag box sits at the right edge of the row.
        Spacer(Modifier.weight(1f))
        Column(
            Modifier
                .border(1.dp, Ind.ink.copy(alpha = .5f))
                .padding(horizontal = 12.ip, vertical = 6.ip),
        ) {
            IndMono("// SCREEN TIME", 15, Ind.muted)
            IndMono("FAMILY UNIT", 15, Ind.muted)
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 6.ip, bottom = 12.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighted children are measured last, so the badge column keeps its natural width and the
        // title gets what remains, wrapping to at most two lines.
        IndDisplay(
            tr("Наша семья", "Our family", "Nuestra familia"),
            150,
            Ind.ink,
            Modifier.weight(1f),
            maxLines = 2,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The badge appears only in demo mode. Otherwise the column holds just the tagline.
            if (demo) {
                // A 50 percent corner radius rounds the ends fully, giving a pill shape.
                Row(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Ind.lime)
                        .padding(horizontal = 18.ip, vertical = 8.ip),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IndIcon(R.drawable.ind_ic_demo_grid, 26, Ind.ink)
                    Spacer(Modifier.width(8.ip))
                    IndDisplay(tr("ДЕМО", "DEMO", "DEMO"), 34, Ind.ink, maxLines = 1)
                }
            }
            // Shown with or without the badge. The embedded newline breaks it into two lines in
            // every language.
            IndMono(
                tr("ЗАЩИЩАЕМ\nГЛАВНОЕ", "PROTECTING\nWHAT MATTERS", "PROTEGEMOS\nLO IMPORTANTE"),
                17,
                Ind.muted,
                Modifier.padding(top = 10.ip),
            )
        }
    }
}
