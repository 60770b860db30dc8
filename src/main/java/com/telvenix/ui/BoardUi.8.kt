package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvenix.logic.tr

// Sheet content of the bottom panel: a scrolling paper container with a handle bar,
// an icon and title row, the caller's content, and an action button.
@Composable
private fun ColumnScope.SheetPanel(
    icon: ImageVector,
    title: String,
    action: String? = null,
    onAction: () -> Unit,
    actionEnabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // The scroll state sits on the outer Box, so the whole sheet, handle and title included,
    // scrolls once the caller's content is taller than the space available.
    Box(
        modifier = fbSheetPaper(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 35.px, top = 440.px, end = 35.px, bottom = 40.px),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The handle centres itself even though the column aligns children to Start.
            Box(
                Modifier.align(Alignment.CenterHorizontally).size(154.px, 15.px)
                    .clip(RoundedCornerShape(8.px)).background(Fb.handle)
            )
            Spacer(Modifier.height(45.px))
            // This start padding adds to the column's 35px inset, putting the icon 65px from the
            // paper edge while the content stays at 35px.
            Row(
                modifier = Modifier.padding(start = 30.px),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                FbIcon(fbSheetIcon(icon), 62)
                Spacer(Modifier.width(28.px))
                FbText(title, 72, hand = true)
            }
            Spacer(Modifier.height(35.px))
            // spacedBy puts 28px only between the caller's children, not before the first or after
            // the last.
            Column(
                verticalArrangement = Arrangement.spacedBy(28.px),
                horizontalAlignment = Alignment.Start
            ) { content() }
            Spacer(Modifier.height(40.px))
            // The button is always shown: a null action only swaps in the tr default label "Done",
            // and actionEnabled is passed as enabled, so onAction stays attached either way.
            FbButton(
                action ?: tr("Готово", "Done", "Listo"),
                onAction,
                enabled = actionEnabled
            )
        }
    }
}
