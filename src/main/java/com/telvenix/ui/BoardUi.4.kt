package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.telvenix.R

@Composable
fun FbPolaroid(
    avatar: String?,
    wPx: Int,
    hPx: Int,
    angle: Float = 0f,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    photo: ImageBitmap? = null,
) {
    Box(
        modifier = modifier
            .size(getPx(wPx), getPx(hPx))
            .rotate(angle)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // The avatar is square, sized to whichever limit is tighter, so it fits the photo area
        // both ways. For example, 200×300 gives min(138, 171) = 138.
        val inset = minOf(wPx * 0.69f, hPx * 0.57f)
        // Avatar inside the upper photo area only, above the bottom title plaque.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = getPx(hPx * 0.17f))
                .size(getPx(inset)),
            contentAlignment = Alignment.Center,
        ) {
            // An empty avatar string becomes null, so it is handled the same as no avatar.
            CartoonAvatar(
                avatar = avatar?.takeIf { it.isNotEmpty() },
                sizePx = getPx(inset),
                photo = photo,
            )
        }
        // Drawable 照片框，绘制在头像之上
        FbArt(
            res = R.drawable.fb_polaroid,
            modifier = Modifier.fillMaxSize(),
            scale = ContentScale.FillBounds,
        )
    }
}

@Composable
fun FbBar(
    fraction: Float,
    heightPx: Int,
    color: Color = Fb.red,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(getPx(heightPx))
            .clip(RoundedCornerShape(50))
            .background(Fb.track),
    ) {
        // The fill fraction is clamped to 0..1, so out-of-range progress never draws past either
        // end of the track. The fill uses the same 50% rounding, so its ends match the track's
        // pill shape.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction.coerceIn(0f, 1f))
                .height(getPx(heightPx))
                .clip(RoundedCornerShape(50))
                .background(color),
        )
    }
}
