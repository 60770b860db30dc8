package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/** Desaturating color filter that renders art in grayscale. */
private val Gray = ColorFilter.colorMatrix(
    ColorMatrix().apply { setToSaturation(0f) },
)

/** Text sized from the reference size [sizePx]; [hand] switches to the Caveat font. */
@Composable
fun FbText(
    text: String,
    sizePx: Int,
    color: Color = Fb.ink,
    hand: Boolean = false,   // Caveat handwriting
    modifier: Modifier = Modifier,
    align: TextAlign? = null,
    weight: FontWeight? = if (hand) FontWeight.Bold else FontWeight.ExtraBold,
    maxLines: Int = Int.MAX_VALUE,
) {
    val sspSize = getTx(sizePx)
    // Text without the hand flag takes the theme's bodyLarge family, so it follows theme changes.
    val fontFamily: FontFamily? = if (hand) Caveat else MaterialTheme.typography.bodyLarge.fontFamily
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = sspSize,
        fontWeight = weight,
        fontFamily = fontFamily,
        textAlign = align,
        lineHeight = getTx((sizePx * 1.22f).toInt()),
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}

/** Mono icon tinted with [color], sized from the reference size [sizePx]. */
@Composable
fun FbIcon(
    res: Int,
    sizePx: Int,
    color: Color = Fb.blue,
    modifier: Modifier = Modifier,
    description: String? = null,
) {
    // The tint recolors the whole painter, so multicolor drawables belong in FbArt.
    Icon(
        painter = painterResource(res),
        contentDescription = description,
        modifier = modifier.size(getPx(sizePx)),
        tint = color,
    )
}

/** Full-color drawable art; [gray] renders it desaturated. */
@Composable
fun FbArt(
    res: Int,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    gray: Boolean = false,
) {
    // The art is treated as decorative with no description; every grayscale image shares the
    // single Gray filter.
    Image(
        painter = painterResource(res),
        contentDescription = null,
        modifier = modifier,
        contentScale = scale,
        colorFilter = if (gray) Gray else null,
    )
}
