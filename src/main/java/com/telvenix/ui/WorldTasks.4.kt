package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import kotlin.Pair

private val InnerFill = Color(0xFFFFFCF4)
private val InnerBorder = Color(0xFFECE2CF)

/**
 * A task card: art in a backdrop circle at the far-left, the title with the
 * metadata on its own row beneath it, then the +points and the status circle
 * at the far right. Optional [actions] render below the header row.
 */
@Composable
private fun InnerTask(
    title: String,
    meta: List<Pair<Int, String>>,
    metaColor: Color,
    points: String?,
    status: LwRunStatus?,
    onStatus: () -> Unit,
    fill: Color = InnerFill,
    border: Color = InnerBorder,
    iconBg: Color = Lw.iconBg,
    // Art picked from the title.
    art: Int = com.telvenix.ui.lwTaskArt(title),
    actions: (@Composable () -> Unit)? = null,
) {
    // Clipping before background and border keeps the fill inside the same 24 rounded corners the
    // 2 border is drawn on. Padding comes last, so content sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.px))
            .background(fill)
            .border(2.px, border, RoundedCornerShape(24.px))
            .padding(start = 16.px, top = 22.px, end = 24.px, bottom = 22.px),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 100 art in a 112 circle leaves a 6 ring of iconBg on each side.
            Box(
                modifier = Modifier
                    .size(112.px)
                    .clip(CircleShape)
                    .background(iconBg),
                contentAlignment = Alignment.Center,
            ) { LwArt(art, Modifier.size(100.px)) }

            // weight(1f) takes whatever width is left, which keeps the points and status circle
            // pinned to the right edge however long the title is.
            Column(modifier = Modifier.weight(1f).padding(start = 24.px)) {
                LwText(
                    title,
                    fontPx = 36,
                )
                Spacer(Modifier.height(10.px))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 26 gap goes only between entries, never before the first. An empty meta
                    // list still keeps the 10 spacer above it.
                    meta.forEachIndexed { i, (icon, text) ->
                        if (i > 0) Spacer(Modifier.width(26.px))
                        LwIcon(icon, 30.px, metaColor)
                        Spacer(Modifier.width(10.px))
                        LwText(
                            text,
                            fontPx = 27,
                            color = metaColor,
                            weight = FontWeight.SemiBold,
                            maxLines = 1,
                        )
                    }
                }
            }

            if (points != null) LwPoints(points, fontPx = 34)

            // The 30 gap comes only with the status circle. With no points, the circle follows the
            // title column directly.
            if (status != null) {
                Spacer(Modifier.width(30.px))
                LwStatusCircle(status, onStatus)
            }
        }

        if (actions != null) {
            Spacer(Modifier.height(20.px))
            actions()
        }
    }
}
