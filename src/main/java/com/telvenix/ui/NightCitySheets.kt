package com.telvenix.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.remote.ChildState

/** unified scene illustration */
@Composable
private fun SArt(
    @DrawableRes res: Int,
    modifier: Modifier,
    scale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center,
) {
    // A null content description marks the image as decorative, so accessibility services skip it.
    Image(
        painter = painterResource(res),
        contentDescription = null,
        modifier = modifier,
        alignment = alignment,
        contentScale = scale,
    )
}

/** up to 3 children side by side; nothing is drawn for an empty list */
@Composable
private fun NcKidsStrip(children: List<ChildState>, height: Int) {
    // Returning early stops an empty list from reserving a blank row of the given height.
    if (children.isEmpty()) return
    // The negative 60 np spacing makes neighbouring children overlap.
    Row(
        modifier = Modifier.fillMaxWidth().height(height.np),
        horizontalArrangement = Arrangement.spacedBy((-60).np),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the first three children are drawn. Each gets weight 1f, so one, two or three share
        // the full width evenly.
        children.take(3).forEach { kid ->
            NcSceneKid(
                kid, NcPose.THUMBSUP,
                Modifier.weight(1f).fillMaxHeight(),
            )
        }
    }
}
