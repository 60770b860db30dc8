package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telvenix.R

// Header for child screens: brand row with the screen time labels, then the title row
// with its trailing content.
@Composable
fun IndChildHeader(
    title: String,
    titleSizePx: Int = 140,
    titleLines: Int = 1,
    right: @Composable () -> Unit = {}
) {
    // Emits two sibling Rows with no container of its own, so the caller's layout places them;
    // call it inside a Column to stack them.
    Row(
        Modifier.fillMaxWidth().padding(start = ip(26), end = ip(26), top = ip(18)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // brand mark + display word mark
        Image(painterResource(R.drawable.ic_minutly_symbol), null, Modifier.size(ip(34), ip(50)))
        Spacer(Modifier.width(ip(10)))
        IndDisplay("Minutly", 40, Ind.ink, lines = 1)
        // Takes all leftover width, pinning the label box to the end edge.
        Spacer(Modifier.weight(1f))
        Column(
            Modifier
                .border(1.dp, Ind.ink.copy(alpha = 0.5f))
                .padding(horizontal = ip(12), vertical = ip(6))
        ) {
            IndMono("// SCREEN TIME", size = 15, Ind.muted)
            IndMono("FAMILY UNIT", size = 15, Ind.muted)
        }
    }

    // Title row with trailing content
    Row(
        Modifier.fillMaxWidth().padding(start = ip(26), end = ip(26), top = ip(4), bottom = ip(14)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighted children are measured after unweighted ones, so right() keeps its own width and
        // the title gets only what remains instead of pushing right() out.
        IndDisplay(title, titleSizePx, Ind.ink, Modifier.weight(1f), lines = titleLines)
        right()
    }
}
