package com.telvenix.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

// Shop title row: a black-weight title filling the width, with an optional
// muted trailing label after it.
@Composable
private fun ShopTitle(title: String, trailing: String?, sizePx: Int = 42) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .lwVeil(24)
            .padding(horizontal = 24.px, vertical = 10.px),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighted children are measured after unweighted ones, so the trailing label keeps its
        // full width and a long title is the part cut to one line.
        LwText(title, sizePx, weight = FontWeight.Black, modifier = Modifier.weight(1f), maxLines = 1)
        // A null trailing adds nothing and the title takes the whole row.
        trailing?.let { LwText(it, 27, Lw.muted, FontWeight.Bold, maxLines = 1) }
    }
}
