package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R

// ---------------------------------------------------------------------------
// Section tape: the tape artwork with the title centred over it.
// ---------------------------------------------------------------------------

@Composable
fun FbTapeTitle(title: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .padding(horizontal = 60.px)
            .fillMaxWidth()
            .height(175.px),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn before the text so the title sits on top; FillBounds stretches the tape to the
        // fixed box whatever the artwork's aspect ratio.
        FbArt(R.drawable.fb_tape, Modifier.fillMaxSize(), ContentScale.FillBounds)
        // One line only, so a long title cannot outgrow the fixed tape height.
        FbText(title, 82, hand = true, align = TextAlign.Center, maxLines = 1)
    }
}

// ---------------------------------------------------------------------------
// Section title with an optional trailing label.
// ---------------------------------------------------------------------------

@Composable
fun FbSectionTitle(title: String, trailing: String? = null, sizePx: Int = 52, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 30.px),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the title all leftover width, pushing the trailing label to the row's
        // end.
        FbText(title, sizePx, hand = true, modifier = Modifier.weight(1f))
        if (trailing != null) {
            FbText(trailing, 32)
        }
    }
}

// ---------------------------------------------------------------------------
// Child navigation
// ---------------------------------------------------------------------------

@Composable
fun FbChildNav(selected: Int, gender: String?, onSelect: (Int) -> Unit) {
    // Cork tile stretched behind the child navigation.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // matchParentSize takes no part in measuring the Box, so the nav alone sets the height and
        // the cork is cropped to fill it.
        Image(
            painter = painterResource(R.drawable.fb_cork_tile), contentDescription = null,
            modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop,
        )
        ArtChildNav("fb", selected, gender, 177, 38, onSelect = onSelect) {}
    }
}
