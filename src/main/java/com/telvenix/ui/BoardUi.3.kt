package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R

// Clickable ribbon or card button with an optional icon and a centred label; greyed out when disabled.
@Composable
fun FbButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, red: Boolean = true, heightPx: Int = 190, sizePx: Int = 38, enabled: Boolean = true, icon: Int? = null) {
    val res = if (red) R.drawable.fb_ribbon_red else R.drawable.fb_card_white
    // Taps are blocked and the paper greyed from the same flag, so a disabled button always looks
    // disabled. The caller's modifier comes before the fixed full width and height.
    FbPaper(res, modifier = modifier.fillMaxWidth().height(heightPx.px).clickable(enabled = enabled, onClick = onClick), gray = !enabled, contentAlignment = Alignment.Center) {
        Row(
            Modifier
                .padding(horizontal = 35.px),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                // On the white card the icon is Fb.red while the label is Fb.blue.
                FbIcon(icon, sizePx = 35, color = if (red) Color.White else Fb.red)
                // The gap is added only with an icon, so a label alone stays centred.
                Spacer(Modifier.width(16.px))
            }
            FbText(text, maxLines = 2, align = TextAlign.Center, sizePx = sizePx, color = if (red) Color.White else Fb.blue, weight = FontWeight.ExtraBold)
        }
    }
}
