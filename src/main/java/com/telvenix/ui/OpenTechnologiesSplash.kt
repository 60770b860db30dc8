/*
 * Shows a dark splash with a centred symbol and, along the bottom, an "Open Technologies" lockup
 * whose mark plays a short glitch. One coroutine animates a single 0–1 timeline; each frame maps
 * that value to a CircuitState keyframe. The keyframe offsets the whole row and drives layered
 * redraws of a vector mark: colour-split copies, sideways-shifted horizontal bands and a white
 * flash. When the animation settles, onGlitchDone runs, then onFinished after a hold.
 */
package com.telvenix.ui

import android.os.Process
import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import com.telvenix.R

private const val FULL_HOLD_AFTER_MS = 156L
private const val GLITCH_END_MS = 4464
private const val LAUNCH_GLITCH_DELAY_MS = 1000L
private const val LAUNCH_GLITCH_START_MS = 3770
private const val LAUNCH_HOLD_AFTER_MS = 500L
/**
 * Progress times TIMELINE_MS gives milliseconds, so 0.992 equals GLITCH_END_MS (4464) and the
 * timeline moves at the same rate for every start point.
 */
private const val TIMELINE_MS = 4500

private val OtBlue = Color(0xFF3AA8FF)
private val OtViolet = Color(0xFFA269FF)
private val OtPink = Color(0xFFEE2AEF)
private val OtWhite = Color(0xFFF2EDFF)

// Uses the process start time when the process was started less than 5 s ago.
fun launchLogoShownAt(): Long {
    val now = SystemClock.uptimeMillis()
    val processStartedAt = Process.getStartUptimeMillis()
    // Both readings come from the uptime clock, so the age is in ms since the process started and
    // excludes deep sleep.
    val sessionAge = now - processStartedAt
    // For example, a process started 1200 ms ago returns its start time, so the splash delay
    // counts from launch rather than from first composition.
    return if (sessionAge < 5_000L) processStartedAt else now
}

@Composable
fun OpenTechnologiesLaunchSplash(
    shownAt: Long,
    onGlitchDone: () -> Unit,
    onFinished: () -> Unit,
    variant: OtLogoVariant = OtLogoVariant.LAUNCH,
) {
    // LAUNCH starts at 3770/4500 ≈ 0.838, just before the first glitch keyframe at 0.840 (3780
    // ms), so only the tail of the timeline plays.
    val startMs = if (variant == OtLogoVariant.LAUNCH) LAUNCH_GLITCH_START_MS else 0
    val timeline = remember { Animatable(startMs / TIMELINE_MS.toFloat()) }

    // The Unit key runs the sequence once per entry into composition; recomposition does not
    // restart it.
    LaunchedEffect(Unit) {
        if (variant == OtLogoVariant.LAUNCH) {
            // This waits until 1000 ms after shownAt. If that time has already passed, the
            // argument is negative and delay returns at once.
            delay(LAUNCH_GLITCH_DELAY_MS - (SystemClock.uptimeMillis() - shownAt))
        }
        // The tween runs for 694 ms for LAUNCH (4464 − 3770) or 4464 ms otherwise, so both cover
        // the same span of timeline per millisecond.
        timeline.animateTo(
            targetValue = 0.992f,
            animationSpec = tween(
                durationMillis = GLITCH_END_MS - startMs,
                easing = LinearEasing,
            ),
        )
        // Jumping to 1 lands in the else branch of shortCircuitState, the same resting pose as the
        // early timeline.
        timeline.snapTo(1f)
        onGlitchDone()
        // This hold runs after onGlitchDone and before onFinished, so callers get two separate
        // signals.
        delay(if (variant == OtLogoVariant.LAUNCH) LAUNCH_HOLD_AFTER_MS else FULL_HOLD_AFTER_MS)
        onFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101012)),
    ) {
        Image(
            painter = painterResource(R.drawable.ic_minutly_symbol),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center)
                .size(92.dp, 136.dp),
        )

        // Reading timeline.value here recomposes the lockup on every animation frame.
        OpenTechnologiesLockup(
            progress = timeline.value,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 60.dp),
        )
    }
}

@Composable
private fun OpenTechnologiesLockup(
    progress: Float,
    modifier: Modifier = Modifier,
) {
    val audiowide = FontFamily(Font(R.font.audiowide_regular, FontWeight.Normal))
    val textBrush = Brush.horizontalGradient(listOf(OtBlue, OtViolet, OtPink))
    // The keyframe chosen here feeds both the row offset and both OtMark layers, so they change in
    // step.
    val event = shortCircuitState(progress)

    Row(
        modifier = modifier.graphicsLayer {
            // graphicsLayer translations are in pixels and move the row without affecting layout.
            translationX = event.jitterX
            translationY = event.jitterY
        },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(modifier = Modifier.size(52.dp)) {
            // The glow copy combines the 0.42 modifier alpha with the 0.34 alpha inside OtMark,
            // and is scaled 8% larger behind the main mark.
            OtMark(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(0.42f)
                    .graphicsLayer {
                        scaleX = 1.08f
                        scaleY = 1.08f
                    },
                state = event,
                glowOnly = true,
            )
            // Drawn second, this copy sits above the glow in the Box.
            OtMark(
                modifier = Modifier.fillMaxSize(),
                state = event,
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Open",
                style = TextStyle(
                    brush = textBrush,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = audiowide,
                    letterSpacing = 1.32.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
            )
            Text(
                text = "Technologies",
                style = TextStyle(
                    color = Color(0xFFAC96FF),
                    fontSize = 7.8.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = audiowide,
                    letterSpacing = 2.65.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
            )
        }
    }
}

// Glitch keyframes picked by timeline progress.
private fun shortCircuitState(progress: Float): CircuitState = when {
    // The first two positional values are the resting pair used before 3780 ms and again after the
    // glitch.
    progress < 0.840f -> CircuitState(12f, -9f)
    // The first burst covers 0.840–0.866 (about 3780–3897 ms) in three short keyframes.
    progress < 0.848f -> CircuitState(5f, -4f, sliceA = -2f, sliceB = 1f, flash = 0.92f, rgbSplit = 5f)
    progress < 0.856f -> CircuitState(9f, -6f, sliceA = 2f, sliceB = -1f, flash = 0.30f, rgbSplit = 2f)
    progress < 0.866f -> CircuitState(2f, -2f, sliceA = -1f, sliceB = 0f, flash = 0.72f, rgbSplit = 4f)
    // A quiet gap from about 3897 to 4356 ms separates the two bursts.
    progress < 0.968f -> CircuitState(0f, 0f)
    // The second burst runs from 0.968 to 0.992 (about 4356–4464 ms) and ends where the tween
    // stops.
    progress < 0.975f -> CircuitState(4f, -3f, sliceA = 2f, sliceB = 0f, flash = 0.86f, rgbSplit = 5f)
    progress < 0.982f -> CircuitState(8f, -6f, sliceA = -1f, sliceB = -1f, flash = 0.26f, rgbSplit = 2f)
    progress < 0.992f -> CircuitState(3f, -2f, sliceA = 1f, sliceB = 1f, flash = 0.64f, rgbSplit = 4f)
    else -> CircuitState(12f, -9f)
}

@Composable
private fun OtMark(
    state: CircuitState,
    modifier: Modifier = Modifier,
    glowOnly: Boolean = false,
) {
    Canvas(modifier = modifier) {
        // The mark is authored in a 200-unit square; s converts those units to pixels using the
        // smaller side.
        val s = size.minDimension / 200f
        // The glow layer skips colour split and flash and draws only the banded shape at 34%
        // alpha.
        if (glowOnly) {
            drawOtSegments(state = state, scale = s, alphaScale = 0.34f)
            return@Canvas
        }

        // Blue is offset left and pink right by rgbSplit units, both drawn under the main pass.
        if (state.rgbSplit > 0f) {
            translate(left = -state.rgbSplit * s, top = 0f) {
                drawOtSegments(state = state, scale = s, solidColor = OtBlue, alphaScale = 0.45f)
            }
            translate(left = state.rgbSplit * s, top = 0f) {
                drawOtSegments(state = state, scale = s, solidColor = OtPink, alphaScale = 0.42f)
            }
        }

        drawOtSegments(state = state, scale = s)

        // The white overlay is drawn last, with the keyframe's flash value as its alpha.
        if (state.flash > 0f) {
            drawOtSegments(state = state, scale = s, solidColor = OtWhite, alphaScale = state.flash)
        }
    }
}

private fun DrawScope.drawOtSegments(
    state: CircuitState,
    scale: Float,
    solidColor: Color? = null,
    alphaScale: Float = 1f,
) {
    // Draws one horizontal band of the mark, shifted sideways by offsetX.
    fun drawSection(top: Float, bottom: Float, offsetX: Float) {
        // Band limits are in design units and scaled here. The clip spans the full width, so only
        // vertical extent is limited.
        clipRect(left = 0f, top = top * scale, right = size.width, bottom = bottom * scale) {
            translate(left = offsetX * scale, top = 0f) {
                drawOtShape(scale = scale, solidColor = solidColor, alphaScale = alphaScale)
            }
        }
    }

    // The five bands tile 0–200 without gaps. Only 92–108 and 128–134 shift, by sliceA and sliceB,
    // and every band redraws the whole shape under its clip.
    drawSection(0f, 92f, 0f)
    drawSection(92f, 108f, state.sliceA)
    drawSection(108f, 128f, 0f)
    drawSection(128f, 134f, state.sliceB)
    drawSection(134f, 200f, 0f)
}

private fun DrawScope.drawOtShape(
    scale: Float,
    solidColor: Color?,
    alphaScale: Float,
) {
    // A gradient of two identical colours paints a flat colour with the same Brush API as the
    // normal gradient.
    val brush = if (solidColor != null) {
        // The default gradient runs diagonally across the shapes' bounding box, from (10,42) to
        // (190,162).
        Brush.linearGradient(listOf(solidColor, solidColor))
    } else {
        Brush.linearGradient(
            colors = listOf(OtBlue, OtViolet, OtPink),
            start = Offset(10f * scale, 42f * scale),
            end = Offset(190f * scale, 162f * scale),
        )
    }

    val roundedPath = Path().apply {
        // Even-odd filling turns the inner rectangle into a hole in the rounded rectangle.
        fillType = PathFillType.EvenOdd
        addRoundRect(
            RoundRect(
                rect = Rect(
                    left = 10f * scale,
                    top = 42f * scale,
                    right = 104f * scale,
                    bottom = 162f * scale,
                ),
                cornerRadius = CornerRadius(24f * scale, 24f * scale),
            ),
        )
        addRect(
            Rect(
                left = 40f * scale,
                top = 72f * scale,
                right = 74f * scale,
                bottom = 132f * scale,
            ),
        )
    }

    // The outline traces a T: a bar from x 108–190 at y 42–74, and a stem from x 133–165 down to y
    // 162.
    val arrowPath = Path().apply {
        moveTo(108f * scale, 42f * scale)
        lineTo(190f * scale, 42f * scale)
        lineTo(190f * scale, 74f * scale)
        lineTo(165f * scale, 74f * scale)
        lineTo(165f * scale, 162f * scale)
        lineTo(133f * scale, 162f * scale)
        lineTo(133f * scale, 74f * scale)
        lineTo(108f * scale, 74f * scale)
        close()
    }

    // Both paths share one brush and alpha, so the gradient runs continuously across them.
    drawPath(roundedPath, brush = brush, alpha = alphaScale, blendMode = BlendMode.SrcOver)
    drawPath(arrowPath, brush = brush, alpha = alphaScale, blendMode = BlendMode.SrcOver)
}
