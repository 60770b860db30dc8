/*
 * Builds an octagon-like outline: a rectangle whose flagged corners are cut diagonally by one
 * size, returned as a generic Compose outline.
 */
package com.telvenix.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.ranges.coerceAtMost

/** Срезанные (octagonal) углы. */
class IndCut(
    private val cut: Dp,
    private val tl: Boolean = true,
    private val tr: Boolean = true,
    private val br: Boolean = true,
    private val bl: Boolean = true,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // Cut is capped at half the shorter side so cuts never cross; 20dp at density 2 is 40px,
        // capped to 30 for a 60px-tall box.
        val c = with(density) { cut.toPx() }.coerceAtMost(minOf(size.width, size.height) / 2)
        val w = size.width
        val h = size.height
        val path = Path().apply {
            // Runs clockwise; an enabled corner adds a diagonal step, a disabled one keeps the
            // square point.
            moveTo(if (tl) c else 0f, 0f)
            lineTo(if (tr) w - c else w, 0f)
            if (tr) lineTo(w, c)
            lineTo(w, if (br) h - c else h)
            if (br) lineTo(w - c, h)
            lineTo(if (bl) c else 0f, h)
            if (bl) lineTo(0f, h - c)
            lineTo(0f, if (tl) c else 0f)
            close()
        }
        return Outline.Generic(path)
    }
}
