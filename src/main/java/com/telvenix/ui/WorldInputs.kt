/*
 * Themed input controls that switch their rendering on the current ThemeStyle read from
 * LocalAppColors. AppTextField and AppSlider pick an implementation per style: WORLD draws image
 * frames, tracks and thumbs itself, some styles restyle or replace the Material control, and the
 * remaining styles fall through to the plain Material widget with the caller's own parameters.
 * Image frames come from drawNineSlice, reached through nineSliceFrame for fields and lwWoodFrame
 * for wooden panels. Slider taps and drags both turn a pointer x position into a value through
 * valueAt, so snapping and clamping behave the same for both. LwSwitch and LwPinPebbles are
 * WORLD-only widgets and do not check the style.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.telvenix.R
import kotlin.ranges.ClosedFloatingPointRange

// --- WORLD field style ---
//
// A drop-in `AppTextField`: when the active style is WORLD it renders a
// 9-slice image frame with a plain BasicTextField inside (no Material
// border/indicator on top). NEON uses NeonTextField, and every other style
// delegates to the regular OutlinedTextField, keeping every call site unified.

private val LwFieldText = Color(0xFF29432B)
/**
 * Colour for label, placeholder and supporting text while the field is not in error; placeholders
 * always use it.
 */
private val LwFieldMuted = Color(0xFF6D7053)
/**
 * Replaces the muted colour for the label and supporting text when isError is true; the typed text
 * keeps LwFieldText.
 */
private val LwFieldError = Color(0xFFA45638)

/** Drop-in for [OutlinedTextField]: WORLD uses a 9-slice image frame. */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    supportingText: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    shape: Shape = OutlinedTextFieldDefaults.shape,
    colors: TextFieldColors = OutlinedTextFieldDefaults.colors(),
) {
    // Only the last branch uses shape and colors. The NEON branch also drops leadingIcon and
    // trailingIcon, so those icons appear only in the WORLD and default branches.
    when (LocalAppColors.current.style) {
        ThemeStyle.WORLD -> {
            // The source is remembered so it survives recomposition. It is handed to
            // BasicTextField below, which is what lets `focused` follow the real focus of that
            // field.
            val source = remember { MutableInteractionSource() }
            val focused by source.collectIsFocusedAsState()
            // Error wins over focus: a focused field with isError true still shows the error
            // frame. The bitmap is reloaded by resource id whenever either flag changes.
            val frame = ImageBitmap.imageResource(
                if (isError) R.drawable.lw_field_frame_error
                else if (focused) R.drawable.lw_field_frame_focus
                else R.drawable.lw_field_frame,
            )
            // The text colour is fixed here, so the caller's `colors` argument has no effect in
            // WORLD.
            val style = MaterialTheme.typography.bodyLarge.copy(color = LwFieldText)
            Column(modifier) {
                // The label sits above the frame as a separate line, not floating inside the
                // border as in OutlinedTextField. Its colour comes through LocalContentColor, so a
                // plain Text label picks it up.
                if (label != null) {
                    CompositionLocalProvider(
                        LocalContentColor provides (if (isError) LwFieldError else LwFieldMuted),
                    ) {
                        ProvideTextStyle(MaterialTheme.typography.labelLarge) {
                            Box(Modifier.padding(start = 6.dp, bottom = 6.dp)) { label() }
                        }
                    }
                }
                // The caller's modifier went to the enclosing Column, so the field itself just
                // fills that column's width.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    readOnly = readOnly,
                    textStyle = style,
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    singleLine = singleLine,
                    maxLines = maxLines,
                    minLines = minLines,
                    visualTransformation = visualTransformation,
                    interactionSource = source,
                    cursorBrush = SolidColor(Color(0xFF376B3D)),
                    decorationBox = { inner ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = 56.dp)
                                .nineSliceFrame(frame, 28, 14.dp)
                                .padding(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon gets 10dp of space on its inner side so it never touches
                            // the text.
                            if (leadingIcon != null) {
                                Box(Modifier.padding(end = 10.dp)) { leadingIcon() }
                            }
                            // weight(1f) gives the text area whatever width remains after the
                            // optional icons.
                            Box(Modifier.weight(1f)) {
                                // The placeholder shows only while the value is empty. It is
                                // composed before `inner` in the same Box, so the real text field
                                // is laid out on top of it.
                                if (value.isEmpty() && placeholder != null) {
                                    CompositionLocalProvider(LocalContentColor provides LwFieldMuted) {
                                        ProvideTextStyle(style.copy(color = LwFieldMuted)) {
                                            placeholder()
                                        }
                                    }
                                }
                                // BasicTextField requires its decoration box to place the inner
                                // field; without this call nothing is editable or visible.
                                inner()
                            }
                            if (trailingIcon != null) {
                                Box(Modifier.padding(start = 10.dp)) { trailingIcon() }
                            }
                        }
                    },
                )
                // Supporting text sits below the frame and switches to the error colour just like
                // the label.
                if (supportingText != null) {
                    CompositionLocalProvider(
                        LocalContentColor provides (if (isError) LwFieldError else LwFieldMuted),
                    ) {
                        ProvideTextStyle(MaterialTheme.typography.bodySmall) {
                            Box(Modifier.padding(start = 6.dp, top = 6.dp)) { supportingText() }
                        }
                    }
                }
            }
        }

        // NEON gets its own text field.
        ThemeStyle.NEON -> NeonTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            readOnly = readOnly,
            label = label,
            placeholder = placeholder,
            supportingText = supportingText,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            keyboardActions = keyboardActions,
        )

        else -> OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            readOnly = readOnly,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            supportingText = supportingText,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            shape = shape,
            colors = colors,
        )
    }
}

// Wooden frame: a 9-slice rim drawn over a wood fill that is tiled in
// full-width strips inside the inset, every other strip mirrored.
fun Modifier.lwWoodFrame(): Modifier = composed {
    // Both bitmaps are loaded by resource id each time this composed modifier runs.
    val rim = ImageBitmap.imageResource(R.drawable.lw_wood_rim)
    val wood = ImageBitmap.imageResource(R.drawable.lw_wood_fill)
    val density = LocalDensity.current
    // Corner size in pixels, handed on to drawNineSlice as the last argument.
    val corner = with(density) { 14.dp.toPx() }
    // The wood is kept 6dp inside every edge, so it only fills the interior that the rim
    // surrounds.
    val inset = with(density) { 6.dp.toPx() }
    // Keyed on inset and wood, so the drawing lambda is rebuilt only when density or the bitmap
    // changes, not on every recomposition.
    val drawWood: DrawScope.() -> Unit = remember(inset, wood) {
        {
            // Interior size after removing the inset on both sides.
            val w = size.width - 2f * inset
            val h = size.height - 2f * inset
            // Nothing is drawn when the element is no larger than twice the inset.
            if (w > 0f && h > 0f) {
                // Each strip keeps the image's aspect ratio at full interior width. For example, a
                // 200x50 image in a 400px interior gives 100px strips.
                val stripH = wood.height * (w / wood.width)
                // The clip trims the last strip where it runs past the bottom of the interior.
                clipRect(inset, inset, inset + w, inset + h) {
                    var y = 0f
                    var i = 0
                    // Strips are stacked until they cover h. With h = 250 and stripH = 100, strips
                    // start at y = 0, 100 and 200, and the third is clipped to 50px.
                    while (y < h) {
                        // Odd-numbered strips are mirrored horizontally. Scaling around the
                        // interior's centre x keeps the mirrored strip in the same place.
                        val flip = (i % 2 == 1)
                        withTransform({
                            if (flip) scale(-1f, 1f, Offset(inset + w / 2f, 0f))
                        }) {
                            // The destination size is one pixel larger in each direction, so the
                            // truncation from toInt leaves no gaps between strips or at the right
                            // edge.
                            drawImage(
                                image = wood,
                                srcOffset = IntOffset.Zero,
                                srcSize = IntSize(wood.width, wood.height),
                                dstOffset = IntOffset(inset.toInt(), (inset + y).toInt()),
                                dstSize = IntSize(w.toInt() + 1, stripH.toInt() + 1),
                            )
                        }
                        // y is kept as a Float, so the next strip starts at the exact position
                        // even though each draw is rounded down.
                        y += stripH
                        i++
                    }
                }
            }
        }
    }
    // The wood drawing modifier is passed as the base modifier to drawNineSlice, together with the
    // rim bitmap, 28 and the corner size.
    drawNineSlice(drawBehind(drawWood), rim, 28, corner)
}

/**
 * This is composable only because it reads LocalDensity to convert the edge width to pixels. It
 * appends a drawNineSlice chain built on a fresh Modifier onto the receiver.
 */
@Composable
private fun Modifier.nineSliceFrame(img: ImageBitmap, inset: Int, edge: Dp): Modifier {
    val ins = with(LocalDensity.current) { edge.toPx() }
    return then(drawNineSlice(Modifier, img, inset, ins))
}

/** Drop-in for [Slider]: WORLD draws its own image track, fill and thumb. */
@Composable
fun AppSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    colors: SliderColors = SliderDefaults.colors(),
) {
    // NIGHT, ANIME and WORLD ignore the caller's `colors`. Every other style, including NEON, uses
    // a stock Slider with them.
    when (LocalAppColors.current.style) {
        ThemeStyle.NIGHT -> Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            valueRange = valueRange,
            steps = steps,
            onValueChangeFinished = onValueChangeFinished,
            colors = SliderDefaults.colors(
                thumbColor = Nc.cyan,
                activeTrackColor = Nc.magenta,
                activeTickColor = Color.White.copy(alpha = 0.45f),
                inactiveTrackColor = Color(0xFF26304F),
                inactiveTickColor = Nc.cyan.copy(alpha = 0.45f),
            ),
        )

        // The ANIME palette comes from anSliderColors. Everything else is passed through
        // unchanged.
        ThemeStyle.ANIME -> Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            valueRange = valueRange,
            steps = steps,
            onValueChangeFinished = onValueChangeFinished,
            colors = anSliderColors(),
        )

        ThemeStyle.WORLD -> {
            val track = ImageBitmap.imageResource(R.drawable.lw_slider_track)
            val fill = ImageBitmap.imageResource(R.drawable.lw_slider_fill)
            // Span of the range. It is zero for a single-point range and negative for a reversed
            // one.
            val span = (valueRange.endInclusive - valueRange.start)
            // Position of the value along the track from 0 to 1. With range 0..10, a value of 2.5
            // gives 0.25 and a value of 12 clamps to 1. A span of zero or less pins the position
            // to 0.
            val frac = (if (span > 0f) (value - valueRange.start) / span else 0f)
                .coerceIn(0f, 1f)
            // The pointerInput blocks restart only when valueRange or steps change. Reading the
            // callbacks through updated state lets those long-running gesture coroutines always
            // call the newest lambdas.
            val latestChange by rememberUpdatedState(onValueChange)
            val latestFinished by rememberUpdatedState(onValueChangeFinished)
            // When disabled, no gesture modifiers are attached, so the slider is drawn but ignores
            // touch entirely.
            val gesture = if (enabled) Modifier
                .pointerInput(valueRange, steps) {
                    // A tap is a complete interaction, so it reports the new value and then the
                    // finished callback right away.
                    detectTapGestures(onTap = { pos ->
                        latestChange(valueAt(valueRange, span, steps, pos.x, size.width.toFloat()))
                        latestFinished?.invoke()
                    })
                }
                .pointerInput(valueRange, steps) {
                    // Drags report a value on every movement and call the finished callback only
                    // on drag end. No onDragCancel is given, so a cancelled drag does not call it.
                    detectHorizontalDragGestures(
                        onDragEnd = { latestFinished?.invoke() },
                        onHorizontalDrag = { change, _ ->
                            latestChange(
                                valueAt(valueRange, span, steps, change.position.x, size.width.toFloat())
                            )
                        },
                    )
                }
            else Modifier
            // Thumb size; also used to keep the thumb inside the track width.
            val thumb = 40.dp
            BoxWithConstraints(
                modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 48.dp)
                    .then(gesture),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Edge width in pixels for the track and fill frames.
                val ins = with(LocalDensity.current) { 7.dp.toPx() }
                // The track always spans the full width, 14dp tall, vertically centred by
                // CenterStart.
                Box(drawNineSlice(Modifier.fillMaxWidth().height(14.dp), track, 16, ins))
                // The fill width follows frac but never drops below 2% of the width, so an empty
                // slider still shows a sliver.
                Box(
                    drawNineSlice(
                        Modifier.fillMaxWidth(frac.coerceAtLeast(0.02f)).height(14.dp),
                        fill, 16, ins,
                    ),
                )
                // The thumb moves over maxWidth minus its own width, so at frac 1 its right edge
                // meets the track end. For example, a 300dp box at frac 0.5 puts the thumb at
                // 130dp.
                Image(
                    painter = painterResource(R.drawable.lw_slider_thumb),
                    contentDescription = null,
                    modifier = Modifier
                        .offset(x = (this.maxWidth - thumb) * frac)
                        .size(thumb),
                )
            }
        }

        else -> Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            valueRange = valueRange,
            steps = steps,
            onValueChangeFinished = onValueChangeFinished,
            colors = colors,
        )
    }
}

// Snap + clamp helper shared by taps and drags.
private fun valueAt(
    range: ClosedFloatingPointRange<Float>, span: Float, steps: Int, x: Float, width: Float,
): Float {
    // The touch x becomes a fraction of the width, clamped so drags past either end stop at the
    // range limits. For example, with range 0..10, width 200 and x 50, the result is 2.5.
    var v = range.start + (x / width).coerceIn(0f, 1f) * span
    // With steps > 0 there are steps + 1 equal intervals. For steps = 4 over 0..10, stepSize is 2,
    // and 2.5 becomes round(1.25) = 1, which gives 2.0. kotlin.math.round sends exact halves to
    // the even integer.
    if (steps > 0) {
        val stepSize = span / (steps + 1)
        v = range.start + (kotlin.math.round((v - range.start) / stepSize)) * stepSize
    }
    return v
}

// LwSwitch — one image per state (on/off); the whole image is the toggle target.
@Composable
fun LwSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    // The image has a fixed 66x36dp size. Tapping calls onCheckedChange with the negated
    // `checked`; the image itself only follows what the caller passes back in.
    Image(
        painter = painterResource(if (checked) R.drawable.lw_switch_on else R.drawable.lw_switch_off),
        contentDescription = null,
        modifier = Modifier
            .size(66.dp, 36.dp)
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            ),
    )
}

// LwPinPebbles — PIN entry drawn as a row of slot images (at least four),
// filled for each digit typed; input keeps digits only, up to eight.
@Composable
fun LwPinPebbles(value: String, onChange: (String) -> Unit, label: String, isError: Boolean) {
    // Slot count grows with the input once past four. Six digits give six slots, all shown filled.
    val slots = maxOf(4, value.length)
    // The wrapper is remembered per onChange. It strips non-digits before capping, so pasting
    // "12-34 5678 90" reports "12345678".
    val onValueChange = remember(onChange) {
        { v: String -> onChange(v.filter { it.isDigit() }.take(8)) }
    }
    // Spacing of 8dp separates the label from the row of slots.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The label follows the same muted and error colours as AppTextField labels.
        ProvideTextStyle(
            MaterialTheme.typography.labelLarge.copy(
                color = if (isError) LwFieldError else LwFieldMuted,
            ),
        ) {
            Text(label)
        }
        // A single invisible BasicTextField owns the keyboard, focus, the IME
        // number row and the 8-digit cap; the slots are pure rendering
        // driven by value.length.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.Transparent),
            singleLine = true,
            cursorBrush = SolidColor(Color.Transparent),
            decorationBox = { inner ->
                Box {
                    // The slots are drawn only from value.length. The digits themselves are never
                    // shown because the text and cursor are transparent.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Each slot is 44dp wide, and its height follows from the 0.9 aspect
                        // ratio.
                        repeat(slots) { i ->
                            Image(
                                painter = painterResource(
                                    if (i < value.length) R.drawable.lw_pin_slot_filled
                                    else R.drawable.lw_pin_slot_empty,
                                ),
                                contentDescription = null,
                                modifier = Modifier.width(44.dp).aspectRatio(0.9f),
                            )
                        }
                    }
                    Box(Modifier.width(1.dp)) { inner() } // 1dp wide: the transparent text field stays present for input
                }
            },
        )
    }
}
