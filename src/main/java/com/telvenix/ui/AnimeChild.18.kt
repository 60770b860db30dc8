package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// AnMenuRow: a tappable menu row with a leading slot, a title, an optional
// subtitle and a chevron shown when the row can be clicked.
@Composable
fun AnMenuRow(
    title: String,
    sub: String?,
    tone: AnTone,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    lead: @Composable () -> Unit,
) {
    val frameMod = modifier
        .padding(horizontal = 55.np, vertical = 12.np)
        .fillMaxWidth()
        .heightIn(min = 200.np)
        .anFrame("menu-row-${tone.key}-frame")
        .anDots(0.12f, 10.np)
    // Clickable comes after the frame and before the inner padding, so the whole framed area
    // responds to taps but the outer margin does not.
    val clickMod = if (onClick != null) frameMod.clickable(onClick = onClick) else frameMod
    Row(
        modifier = clickMod.padding(horizontal = 40.np, vertical = 24.np),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(110.np), contentAlignment = Alignment.Center) { lead() }
        // Weight 1f gives the text all leftover width, pushing the chevron to the row's end.
        Column(Modifier.weight(1f).padding(start = 28.np)) {
            AnHand(title, sizeSp = 54, color = tone.onTone, maxLines = 2, uppercase = false)
            if (sub != null) {
                AnText(sub, sizeSp = 28, color = tone.onTone.copy(alpha = 0.75f), maxLines = 2)
            }
        }
        // The chevron shows only when onClick is non-null, so it always matches clickability.
        if (onClick != null) AnIcon("chevron", size = 50, color = tone.onTone)
    }
}
