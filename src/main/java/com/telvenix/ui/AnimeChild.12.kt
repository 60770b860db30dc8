package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.remote.Reward

// Arranges rewards into rows of up to two cells each; each cell is supplied by
// the caller. A lone last item gets a spacer so it keeps half the row width.
@Composable
private fun AnGrid(items: List<Reward>, cell: @Composable (Reward, Int, Modifier) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 55.np),
        verticalArrangement = Arrangement.spacedBy(28.np),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the last chunk can hold one item; an empty list draws no rows.
        items.chunked(2).forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier.height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(28.np),
                verticalAlignment = Alignment.Top,
            ) {
                // The index is the reward's position in items, e.g. row 1, column 1 gives 1 * 2 +
                // 1 = 3. fillMaxSize takes the row height, which IntrinsicSize.Max sets to the
                // taller cell, so paired cells match.
                row.forEachIndexed { column, reward -> cell(reward, rowIndex * 2 + column, Modifier.weight(1f).fillMaxSize()) }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
