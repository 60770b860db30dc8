package com.telvenix.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.R

/**
 * The rotation comes after the caller's modifier and only affects drawing, not the layout size.
 */
@Composable
fun FbPaper(
    res: Int = R.drawable.fb_card_white,
    modifier: Modifier = Modifier,
    pin: Boolean = false,
    angle: Float = 0f,
    gray: Boolean = false,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit = {}
) = Box(modifier.then(if (angle != 0f) Modifier.rotate(angle) else Modifier), propagateMinConstraints = true) {
    // 纸张底图铺满整个区域，灰显时叠加去色滤镜
    Box(Modifier.matchParentSize().paint(
        painterResource(res),
        contentScale = ContentScale.FillBounds,
        colorFilter = if (gray) Gray else null
    ))
    // With propagateMinConstraints, this box is at least the paper's minimum size, so
    // contentAlignment positions content within the whole paper.
    Box(contentAlignment = contentAlignment) { content() }
    // The pin is drawn after the content so it sits on top, and matchParentSize keeps it from
    // changing the measured size.
    if (pin) Box(Modifier.matchParentSize()) {
        // The negative offset lifts the pin over the top edge.
        FbArt(R.drawable.fb_pin_red, Modifier.align(Alignment.TopCenter).offset(y = (-10).px).size(56.px))
    }
}

// 去色滤镜：灰度显示
private val Gray = ColorFilter.colorMatrix(androidx.compose.ui.graphics.ColorMatrix().apply { setToSaturation(0f) })
