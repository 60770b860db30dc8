/*
 * Provides Compose text, icon and decoration components whose sizes are given as integer
 * reference-design pixels. Every size goes through `ip`, `isp` or `indFixedSp`, which all multiply
 * by the shared `IND` factor, so changing `IND` rescales every component together. The text
 * components each pair one font family with a line height derived from the font size. The
 * canvas-drawn shapes and the dot rows clear their semantics, so accessibility services skip them.
 */
package com.telvenix.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * "Industrial" component primitives.
 *
 * Sizes are given in reference-design px; `Int.ip` / `Int.isp` scale them by the fixed
 * factor [IND] into dp / sp.
 */
private const val IND = 0.43765956f

/**
 * The multiplication happens in Float before conversion, so 32 px becomes about 14.0 dp.
 */
val Int.ip: Dp get() = (this * IND).dp

/**
 * Unlike `indFixedSp`, the result is ordinary sp and grows with the user's font scale; 40 px gives
 * about 17.5 sp.
 */
val Int.isp: TextUnit get() = (this * IND).sp

// Same scaling as isp, but independent of the user's font scale.
@Composable
fun indFixedSp(sizePx: Int): androidx.compose.ui.unit.TextUnit {
    // It must be composable because it reads the density, which carries the font scale.
    val density = LocalDensity.current
    // `toSp` divides by the font scale, so once the text renders in sp the scale cancels and the
    // glyphs stay at the dp size.
    return with(density) { Dp(sizePx * IND).toSp() }
}

/**
 * `fixed` switches both the font size and the line height to the font-scale-independent path, so
 * the two stay in proportion.
 */
@Composable
fun IndDisplay(text: String, sizePx: Int, color: Color = Ind.ink,
               modifier: Modifier = Modifier, maxLines: Int = Int.MAX_VALUE,
               align: TextAlign? = null, fixed: Boolean = false) {
    // Line height is 1.05 times the size, truncated to whole px before scaling; for example 30 px
    // gives 31 px, about 13.6 sp.
    Text(text, modifier = modifier, color = color,
        fontSize = if (fixed) indFixedSp(sizePx) else sizePx.isp,
        fontWeight = FontWeight.Bold, fontFamily = Oswald,
        letterSpacing = (-0.01).em, textAlign = align,
        lineHeight = (if (fixed) indFixedSp((sizePx * 1.05f).toInt())
                      else (sizePx * 1.05f).toInt().isp),
        overflow = TextOverflow.Ellipsis, maxLines = maxLines,
        // Display text is squeezed horizontally to 90%.
        style = TextStyle(textGeometricTransform =
            TextGeometricTransform(scaleX = 0.90f)))
}

/**
 * It always follows the user's font scale and has no alignment or `fixed` option.
 */
@Composable // AnnotatedString variant
fun IndDisplay(text: AnnotatedString, sizePx: Int,
               color: Color = Ind.ink, modifier: Modifier = Modifier,
               maxLines: Int = Int.MAX_VALUE) {
    Text(text, modifier = modifier, color = color, fontSize = sizePx.isp,
        fontWeight = FontWeight.Bold, fontFamily = Oswald,
        letterSpacing = (-0.01).em, lineHeight = (sizePx * 1.05f).toInt().isp,
        overflow = TextOverflow.Ellipsis, maxLines = maxLines,
        style = TextStyle(textGeometricTransform =
            TextGeometricTransform(scaleX = 0.90f)))
}

@Composable
fun IndText(text: String, sizePx: Int, color: Color = Ind.ink, modifier: Modifier = Modifier,
            weight: FontWeight = FontWeight.Normal, maxLines: Int = Int.MAX_VALUE,
            align: TextAlign? = null) {
    // Body text uses a looser 1.25 line height; for example 28 px gives 35 px, about 15.3 sp.
    Text(text, modifier = modifier, color = color, fontSize = sizePx.isp, fontWeight = weight,
        fontFamily = RobotoCondensed, textAlign = align,
        lineHeight = (sizePx * 1.25f).toInt().isp,
        overflow = TextOverflow.Ellipsis, maxLines = maxLines)
}

@Composable
fun IndMono(text: String, sizePx: Int, color: Color = Ind.muted, modifier: Modifier = Modifier) {
    // Decorative label: hidden from accessibility services.
    Text(text, modifier = modifier.clearAndSetSemantics { }, color = color, fontSize = sizePx.isp,
        fontFamily = RobotoMono, letterSpacing = 0.12.em,
        lineHeight = (sizePx * 1.2f).toInt().isp, maxLines = 2)
}

@Composable
fun IndIcon(@DrawableRes res: Int, sizePx: Int, color: Color, modifier: Modifier = Modifier) {
    // The null content description marks the icon as decorative, and the icon is sized as a
    // square.
    Icon(painterResource(res), null, modifier = modifier.size(sizePx.ip), tint = color)
}

@Composable // stroked chevron drawn on a canvas
fun IndChevron(color: Color, heightPx: Int = 28, modifier: Modifier = Modifier) {
    // The width is 0.6 of the height, truncated, so the default 28 px height gives 16 px, about
    // 7.0 dp.
    val w = (heightPx * 0.6f).toInt().ip
    Canvas(modifier.size(width = w, height = heightPx.ip).clearAndSetSemantics {}) {
        // The points are fractions of the canvas, so the right-pointing chevron scales with any
        // height, with its tip at 85% of the width and half the height.
        val p = Path().apply {
            moveTo(size.width * 0.15f, size.height * 0.08f)
            lineTo(size.width * 0.85f, size.height * 0.50f)
            lineTo(size.width * 0.15f, size.height * 0.92f)
        }
        // The stroke width is a plain 2.5 dp and does not go through `IND`.
        drawPath(p, color, style = Stroke(2.5.dp.toPx(), cap = StrokeCap.Square, join = StrokeJoin.Miter))
    }
}

@Composable
fun IndDots(count: Int, color: Color, vertical: Boolean = false, dotPx: Int = 8,
            modifier: Modifier = Modifier) {
    // The gap is 0.8 of the dot size, truncated, so 8 px dots sit 6 px apart.
    val d = dotPx.ip; val gap = (dotPx * 0.8f).toInt().ip
    if (vertical) Column(modifier.clearAndSetSemantics { }, verticalArrangement = Arrangement.spacedBy(gap),
                         horizontalAlignment = Alignment.Start) {
        // A count of zero or less draws nothing.
        repeat(count) { Box(Modifier.size(d).background(color, CircleShape)) }
    } else Row(modifier.clearAndSetSemantics { }, horizontalArrangement = Arrangement.spacedBy(gap),
               verticalAlignment = Alignment.Top) {
        repeat(count) { Box(Modifier.size(d).background(color, CircleShape)) }
    }
}

@Composable
fun IndBar(frac: Float, heightPx: Int = 21, track: Color = Ind.line, fill: Color = Ind.lime,
           modifier: Modifier = Modifier) {
    // Only the height is set here, so the width comes from the caller's modifier.
    Canvas(modifier.height(heightPx.ip).clearAndSetSemantics {}) {
        val h = size.height
        // Round caps reach h/2 past each endpoint, so both ends are inset by h/2 to keep the bar
        // inside the canvas.
        drawLine(track, Offset(h / 2, h / 2), Offset(size.width - h / 2, h / 2), h, StrokeCap.Round)
        val f = frac.coerceIn(0f, 1f)
        // The fill is skipped at zero because a round cap would still paint a dot. For a width of
        // 200 and h = 10, f = 0.5 ends at 5 + 190 × 0.5 = 100.
        if (f > 0f) drawLine(fill, Offset(h / 2, h / 2),
                             Offset(h / 2 + (size.width - h) * f, h / 2), h, StrokeCap.Round)
    }
}

@Composable fun IndHazard(modifier: Modifier = Modifier, color: Color = Ind.ink) {
    // Clipping is needed because stripes start left of the canvas and the last one can overrun the
    // right edge.
    Canvas(modifier.clipToBounds().clearAndSetSemantics {}) {
        val step = size.height * 0.9f
        // With zero height the step is zero, so `x` would never advance and the loop would not
        // end.
        if (step <= 0f) return@Canvas
        // Starting one height to the left lets the first slanted stripe cover the bottom-left
        // corner.
        var x = -size.height
        while (x < size.width) {
            val p = Path().apply { moveTo(x, size.height); lineTo(x + size.height, 0f)
                // Each stripe is a parallelogram step/2 wide, so stripes and gaps have equal
                // widths.
                lineTo(x + size.height + step / 2, 0f); lineTo(x + step / 2, size.height); close() }
            drawPath(p, color); x += step
        }
    }
}

@Composable fun IndBarcode(modifier: Modifier = Modifier, color: Color = Ind.ink) {
    val w = listOf(2, 1, 3, 1, 1, 2, 1, 3, 2, 1, 1, 2, 3, 1, 2, 1, 1, 3, 1, 2, 2, 1, 3, 1)
    Canvas(modifier.clearAndSetSemantics {}) {
        // The widths sum to 41 and every band advances twice its width, so `unit` = width / 82
        // makes the pattern span the canvas exactly.
        val unit = size.width / (w.sum() * 2f); var x = 0f
        // Only even-index bands are painted, and each is followed by a blank space of its own
        // width. Odd-index bands become blank spans twice their width.
        w.forEachIndexed { i, band -> if (i % 2 == 0) drawRect(color, Offset(x, 0f), Size(band * unit, size.height))
            x += band * unit * 2f }
    }
}

@Composable
fun IndBackArrow(color: Color, heightPx: Int = 30, modifier: Modifier = Modifier) {
    // The width is 0.8 of the height, so the default 30 px gives 24 px. The path mirrors
    // `IndChevron` and points left, with its tip at 12% of the width.
    Canvas(modifier.size(width = (heightPx * 0.8f).toInt().ip, height = heightPx.ip).clearAndSetSemantics {}) {
        val p = Path().apply {
            moveTo(size.width * 0.9f, size.height * 0.1f)
            lineTo(size.width * 0.12f, size.height * 0.5f)
            lineTo(size.width * 0.9f, size.height * 0.9f)
        }
        drawPath(p, color, style = Stroke(2.5.dp.toPx(), cap = StrokeCap.Square, join = StrokeJoin.Miter))
    }
}
