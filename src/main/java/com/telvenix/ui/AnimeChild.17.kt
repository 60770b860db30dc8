package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight

// 数值卡片：手写数值与插图并排，下方为标签
@Composable
internal fun RowScope.AnStatTile(label: String, value: String, art: Int) {
    // Weight 1 splits the row's width equally among sibling tiles.
    AnPanel(Modifier.weight(1f), AnTileAccent.Mint) {
        Column(Modifier.padding(np(36)), Arrangement.Top, Alignment.Start) {
            Row(Modifier, Arrangement.Start, Alignment.Top) {
                // Weight lets the value take whatever width the fixed 150 image leaves, and
                // softWrap false keeps the number on one line instead of wrapping.
                AnHand(value, 120, An.ink, Modifier.weight(1f), softWrap = false)
                Image(painterResource(art), null, Modifier.size(np(150)))
            }
            AnText(label, 30, An.inkMuted, Modifier.padding(top = np(14)), maxLines = 2)
        }
    }
}

// 带标题的分组卡片，内容在剩余空间中居中
@Composable
internal fun ColumnScope.AnGroupedTile(
    title: String,
    accent: AnTileAccent,
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    AnTileSurface(modifier, accent) {
        Column(
            modifier = Modifier.padding(horizontal = np(38), vertical = np(34)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AnText(
                text = title,
                size = 28,
                color = An.inkMuted,
                weight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // Weight gives this column only the height left under the title, so the content
            // centres in that remainder rather than in the whole tile.
            Column(
                modifier = Modifier.weight(1f).padding(top = np(18)).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                content()
            }
        }
    }
}
