package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

private val InnerFill = Color(0xFFFFFCF4)

@Composable
fun WorldSmallButton(
    text: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Lw.green,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Clip comes before background and clickable, so the fill and the press ripple both stay
    // inside the 30px rounded corners.
    Box(
        modifier = modifier
            .height(128.px)
            .clip(RoundedCornerShape(30.px))
            .background(
                if (primary) {
                    // Primary fill is always Lw.green whatever color is passed. The disabled state
                    // shows only here, as 40% alpha, and never on secondary buttons.
                    if (enabled) Lw.green else Lw.green.copy(alpha = 0.4f)
                } else {
                    InnerFill
                }
            )
            .then(
                if (primary) Modifier
                else Modifier.border(4.px, color, RoundedCornerShape(30.px))
            )
            .clickable(
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // One line keeps the label inside the fixed 128px height. Secondary text uses color to
        // match its border.
        LwText(
            text = text,
            sizeDp = if (primary) 36 else 34,
            color = if (primary) Color.White else color,
            maxLines = 1,
        )
    }
}
