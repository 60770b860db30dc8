package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable private fun Note(
    text: String,
) {
    LwText(
        text = text,
        size = 28,
        color = Lw.muted,
        weight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 8.px),
    )
}

/**
 * A null trailing value draws nothing beside the title.
 */
@Composable private fun Section(
    title: String,
    trailing: String?,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .lwCard(radius = 30)
            .padding(start = 24.px, top = 28.px, end = 24.px, bottom = 32.px),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.px),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width the trailing label leaves, so the label
            // sits at the end edge; with no label, the title fills the row.
            LwText(title, 40, modifier = Modifier.weight(1f))
            trailing?.let {
                LwText(it, 32, color = Lw.muted, weight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(28.px))
        // spacedBy adds 13.px only between children, never before the first or after the last.
        Column(
            verticalArrangement = Arrangement.spacedBy(13.px),
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
    }
}
