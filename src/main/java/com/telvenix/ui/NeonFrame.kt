package com.telvenix.ui

import androidx.annotation.DrawableRes
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp

/**
 * Nine-patch plate behind the content: [padL] is the left/right border and [padT] the top/bottom
 * border of the image, in its pixels (both [slice] unless given); corners keep their shape, edges
 * and centre stretch. [glow] adds a soft halo around the plate.
 */
fun Modifier.nnFrame(
    @DrawableRes res: Int, slice: Int = 24, padL: Int = slice, padT: Int = slice, glow: Color? = null,
): Modifier = composed {
    val img = ImageBitmap.imageResource(res)
    drawBehind {
        if (glow != null) for (i in 1..3) {
            val g = i * 4f
            drawRoundRect(glow.copy(alpha = glow.alpha / i), Offset(-g, -g),
                Size(size.width + 2 * g, size.height + 2 * g), CornerRadius(g * 3))
        }
        val w = size.width.toInt(); val h = size.height.toInt()
        // Borders are clamped to half the box, so opposite corners never overlap.
        val cx = minOf(padL, img.width / 2, w / 2); val cy = minOf(padT, img.height / 2, h / 2)
        val sx = intArrayOf(0, cx, img.width - cx, img.width); val dx = intArrayOf(0, cx, w - cx, w)
        val sy = intArrayOf(0, cy, img.height - cy, img.height); val dy = intArrayOf(0, cy, h - cy, h)
        for (i in 0..2) for (j in 0..2) {
            val sw = sx[i + 1] - sx[i]; val sh = sy[j + 1] - sy[j]
            val dw = dx[i + 1] - dx[i]; val dh = dy[j + 1] - dy[j]
            if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) continue
            drawImage(img, IntOffset(sx[i], sy[j]), IntSize(sw, sh), IntOffset(dx[i], dy[j]), IntSize(dw, dh))
        }
    }
}

/** Muted note text of the NEON style. */
@Composable
fun NeonNote(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = Nn.muted, fontSize = 14.sp)
}
