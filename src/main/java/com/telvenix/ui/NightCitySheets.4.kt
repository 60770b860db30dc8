package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import kotlin.ranges.coerceAtMost

@Composable
fun NightCityPairCode(code: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.np), verticalAlignment = Alignment.Top) {
        // One equal-width cell per character; an empty code draws an empty row.
        code.forEachIndexed { i, c ->
            Box(Modifier.weight(1f).height(170.np), contentAlignment = Alignment.Center) {
                val context = LocalContext.current
                // Per-position cell art, falling back to the first cell drawable when none exists
                val cellResId = remember(i) {
                    // Position 0 maps to cell 03, each later position to the next number; from
                    // position 6 on, all reuse 09, keeping the name single-digit.
                    val number = (i + 3).coerceAtMost(9)
                    val resId = context.resources.getIdentifier(
                        "nc_04_0${number}_pair_code_cell",
                        "drawable",
                        context.packageName
                    )
                    // getIdentifier returns 0 for an unknown name, so zero means that drawable is
                    // absent.
                    if (resId != 0) resId else R.drawable.nc_04_03_pair_code_cell
                }
                SArt(cellResId, Modifier.matchParentSize(), ContentScale.FillBounds)
                NcDisplay(c.toString(), 96, textAlign = TextAlign.Center)
            }
        }
    }
}
