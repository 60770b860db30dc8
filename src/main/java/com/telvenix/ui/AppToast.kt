package com.telvenix.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.R
import kotlinx.coroutines.delay

/**
 * Process-wide toast, styled to match the theme. Holds the current message in
 * state and is rendered by [Host]. Under the World palette the message is painted
 * on the nine-slice [lw_toast] banner; under the other looks it stays a native Toast.
 */
object AppToast {

    /**
     * Null means no banner is showing; only [show] sets it and only [Host]'s timer clears it.
     */
    var message: String? by mutableStateOf(null)
        private set

    /** Bumped on every [show]: lets [Host] restart its timer even when the text repeats. */
    private var serial by mutableIntStateOf(0)

    /** Raise a toast. */
    fun show(ctx: Context, text: String) {
        // Other styles never touch message, so Host draws nothing for them.
        if (ThemePalette.style == ThemeStyle.WORLD) {
            message = text
            serial++
        } else {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Renders the banner at the bottom of its [BoxScope] receiver while a message is set.
     */
    @Composable
    fun BoxScope.Host() {
        // Returning before LaunchedEffect means no dismiss timer runs while nothing is shown.
        val text = message ?: return
        // Keying the effect on serial restarts the 2.5 s timer on every show, even for identical
        // text.
        val n = serial
        LaunchedEffect(n) {
            delay(2_500)
            if (serial == n) message = null  // auto-dismiss this one, not a later one
        }
        val banner = ImageBitmap.imageResource(R.drawable.lw_toast)
        // 22.dp in pixels, e.g. 66 px at density 3.
        val corner = with(LocalDensity.current) { 22.dp.toPx() }
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 24.dp, end = 24.dp, bottom = 96.dp)
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .drawNineSlice(banner, 60, corner)
                .padding(horizontal = 28.dp, vertical = 18.dp),
            contentAlignment = Alignment.Center
        ) {
            LwText(
                text,
                32,
                Lw.ink,
                FontWeight.ExtraBold,
                align = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}
