package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.logic.tr

/*
 * Dock-style button: icon with an optional badge dot, a label and a chevron.
 * The dark variant uses the panel colours, otherwise lime with ink.
 */
@Composable
fun IndDockButton(
    label: String,
    icon: Int,
    dark: Boolean,
    badge: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    val bg = if (dark) Ind.panel else Ind.lime
    val fg = if (dark) Ind.onPanel else Ind.ink
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the cut shape. Padding comes last, so the whole padded area responds to taps.
    Row(
        modifier.heightIn(min = getIp(115)).clip(IndCut(getIp(17)))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = getIp(24), vertical = getIp(16)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            IndIcon(icon, 54, fg)
            // The badge dot overlays the icon's top-right corner because it sits in the same Box
            // as the icon.
            if (badge) Box(
                Modifier.align(Alignment.TopEnd).size(getIp(14))
                    .background(Ind.lime, CircleShape)
            )
        }
        Spacer(Modifier.width(getIp(16)))
        // Weight 1 gives the label all leftover width, which keeps the chevron pinned to the end.
        // The label is held to one line.
        IndDisplay(label, 36, fg, Modifier.weight(1f), maxLines = 1)
        IndChevron(fg, 24)
    }
}

@Composable
private fun IndAddChildButton(needsPremium: Boolean, onClick: () -> Unit) {
    // The border reuses the clip's cut shape, so the outline follows the cut corners.
    Row(
        Modifier.fillMaxWidth().heightIn(min = getIp(95)).clip(IndCut(getIp(22)))
            .border(2.dp, Ind.ink, IndCut(getIp(22)))
            .clickable(onClick = onClick)
            .padding(horizontal = getIp(26), vertical = getIp(14)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndIcon(R.drawable.ind_ic_plus, 44, Ind.ink)
        Spacer(Modifier.width(getIp(22)))
        IndDisplay(tr("Добавить ребёнка", "Add a child", "Añadir hijo"),
            40, Ind.ink, Modifier.weight(1f), maxLines = 2)
        // The Premium tag appears only when needsPremium is true, between the label and the
        // chevron.
        if (needsPremium) IndText("Premium", 26, Ind.okOnLight, Modifier.padding(end = getIp(12)),
            weight = FontWeight.Bold)
        IndChevron(Ind.ink)
    }
}
