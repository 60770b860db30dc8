package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.telvenix.R

fun Modifier.fbSheetPaper(): Modifier = composed {
    val img = ImageBitmap.imageResource(R.drawable.fb_sheet_paper)
    drawBehind {
        // k maps image width onto the drawn width. The fixed 600 and 300 px slices scale by the
        // same factor: a 1200 px wide image on a 900 px canvas gives k 0.75, topH 450 and botH
        // 225.
        val k = size.width / img.width

        /** horni cast obrazku je 600px, spodni 300px */
        val top = 600
        val bottom = 300

        /** vyska horni a spodni casti v cilovem canvasu */
        val topH = (top * k).toInt()
        val botH = (bottom * k).toInt()

        val w = size.width.toInt()
        val h = size.height.toInt()

        /** na stredni cast neni misto, cely obrazek se natahne najednou */
        if (h <= topH + botH) {
            // The whole image is squeezed, so the edges lose their proportions.
            drawPart(img, w, 0, img.height, 0, h)

        } else {
            /** horni cast, drzi se nahore */
            drawPart(img, w, 0, top, 0, topH)
            /** stredni cast se natahuje na zbylou vysku */
            drawPart(img, w, top, img.height - top - bottom, topH, h - topH - botH)
            /** spodni cast, drzi se dole */
            drawPart(img, w, img.height - bottom, bottom, h - botH, botH)
        }
    }
}

private fun DrawScope.drawPart(img: ImageBitmap, w: Int, sy: Int, sh: Int, dy: Int, dh: Int) {
    // Slices that round to zero height are not drawn.
    if (dh > 0) drawImage(
        image = img,
        srcOffset = IntOffset(0, sy), srcSize = IntSize(img.width, sh),
        dstOffset = IntOffset(0, dy), dstSize = IntSize(w, dh)
    )
}

/** bila karta s volitelnym nadpisem nad obsahem */
@Composable
fun BoardSection(title: String? = null, content: @Composable () -> Unit) {
    FbPaper(R.drawable.fb_card_white, Modifier.fillMaxWidth()) {
        PaperEdgePad(45.px) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 45.px),
                verticalArrangement = Arrangement.spacedBy(26.px),
                horizontalAlignment = Alignment.Start
            ) {
                title?.let { FbText(it, sizePx = 45, hand = true) }
                content()
            }
        }
    }
}

/**
 * obsah je odsazeny nahore i dole o vetsi z hodnot px a 11 % vysky obsahu
 */
@Composable
private fun PaperEdgePad(px: Dp, content: @Composable () -> Unit) {
    // The child is measured with minHeight 0 so it reports its own height; pad is then added above
    // and below it.
    Layout(content) { measurables, c ->
        val m = measurables.first().measure(c.copy(minHeight = 0))
        // Padding grows with the content, e.g. a 600 px tall child gets max(px, 66) on each side.
        val pad = maxOf(px.roundToPx(), (m.height * 0.11f).toInt())
        layout(m.width, m.height + pad * 2) { m.place(0, pad) }
    }
}
