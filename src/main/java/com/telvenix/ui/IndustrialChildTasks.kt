package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.semantics.clearAndSetSemantics

private val Chip       = Color(0xFFE2E1DB)
// ─────────────────────────────────────────────────────────────────────
// SHARED: page tag + tab header (kid art + kid name)
// ─────────────────────────────────────────────────────────────────────
@Composable
fun IndPageTag(number: Int) {
    // The tag is decorative, so its semantics are cleared and screen readers skip both the number
    // and the "///" mark.
    Column(
        Modifier
            .clip(IndCut(10.ip))
            .background(Ind.lime)
            .padding(horizontal = 10.ip, vertical = 8.ip)
            .clearAndSetSemantics { },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Pads to at least two digits, so 3 shows as "03" and 12 as "12". Numbers of 100 or more
        // print in full.
        IndDisplay(String.format("%02d", number), 44, Ind.ink, maxLines = 1, compress = true)
        IndDisplay("///", 26, Ind.ink, maxLines = 1, compress = true)
    }
}

@Composable
fun IndTabHeader(number: Int, title: String, kid: Kid) {
    Row(
        Modifier.fillMaxWidth().padding(start = 26.ip, top = 26.ip, end = 26.ip, bottom = 18.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndPageTag(number)
        Spacer(Modifier.width(18.ip))
        // The weight lets the title take all leftover width, which pushes the art and name to the
        // row's end.
        IndDisplay(title, 120, Ind.ink, Modifier.weight(1f), 1)
        Box(
            Modifier.size(120.ip).clip(IndCut(16.ip)).background(kidArtBg(kid.avatar)),
            contentAlignment = Alignment.TopStart
        ) {
            // Crop fills the 120 square, and TopCenter keeps the top of the art when it is cut.
            Image(
                painter = painterResource(kidArtRes(kid.avatar)),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.TopCenter,
                contentScale = ContentScale.Crop
            )
        }
        // Kid name alongside the art.
        if (kid.name.isNotEmpty()) {
            // The gap is added only with a name, so an empty name leaves no trailing space.
            Spacer(Modifier.width(16.ip))
            IndDisplay(kid.name, 52, Ind.ink, Modifier.width(IntrinsicSize.Max), 1)
        }
    }
}
