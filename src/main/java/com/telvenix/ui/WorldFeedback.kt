package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvenix.R
import kotlinx.coroutines.delay

/**
 * The loader. In the World style it is a glyph cycling six pose frames;
 * other styles keep the platform circular indicator.
 *
 * [color] tints the circular indicator in non-World styles; omit it to use the
 * indicator's default color. [size] applies to the World frames.
 */
@Composable
fun AppLoader(color: Color = Color.Unspecified, size: Dp = 64.dp) {
    val c = LocalAppColors.current
    // Non-World styles return early and never apply [size].
    if (c.style != ThemeStyle.WORLD) {
        if (color == Color.Unspecified) CircularProgressIndicator()
        else CircularProgressIndicator(color = color)
        return
    }
    // Cycle the six pose frames on a 120 ms tick, wrapping back to the first.
    val frames = remember {
        listOf(
            R.drawable.lw_loader_01, R.drawable.lw_loader_02, R.drawable.lw_loader_03,
            R.drawable.lw_loader_04, R.drawable.lw_loader_05, R.drawable.lw_loader_06,
        )
    }
    var i by remember { mutableIntStateOf(2) }   // start on the third frame
    // Keyed on Unit, the loop starts once and stops only when the loader leaves composition.
    // Recomposition does not restart it.
    LaunchedEffect(Unit) {
        while (true) {
            delay(120)
            // Index 5 wraps to 0, so a full cycle takes 6 × 120 = 720 ms.
            i = (i + 1) % frames.size
        }
    }
    Image(
        painter = painterResource(frames[i]),
        contentDescription = null,
        modifier = Modifier.size(size),
    )
}

/** The World empty-state illustrations, selected by [kind]. */
@Composable
fun LwEmptyArt(kind: Int, modifier: Modifier = Modifier) {
    // Any other kind, negatives included, shows the done art.
    val res = when (kind) {
        0 -> R.drawable.lw_empty_jobs      // no jobs
        1 -> R.drawable.lw_empty_review    // nothing to review
        else -> R.drawable.lw_empty_done   // nothing done
    }
    // The fixed 220 × 154 dp size is chained after the caller's modifier.
    Image(painter = painterResource(res), contentDescription = null,
          modifier = modifier.size(220.dp, 154.dp))
}
