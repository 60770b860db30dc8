package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.telvenix.R

/**
 * Neon-styled interactive components: action buttons, text links, a dialog, a form sheet and a
 * text field. Colours come from the [Nn] palette; frames are nine-patch plates drawn by [nnFrame].
 */

/** Colour role of an action button. */
enum class NnKind { PRIMARY, SECONDARY, DANGER }

/**
 * Action button drawn on a nine-patch plate picked by [kind], swapped for its pressed variant
 * while pressed.
 *
 * @param enabled false halves the label alpha, fades the primary glow and disables clicks.
 * @param interactionSource null makes the button remember its own source.
 */
@Composable
fun NnKitButton(
    kind: NnKind,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    interactionSource: MutableInteractionSource?,
    content: @Composable RowScope.() -> Unit,
) {
    // Callers that pass their own source can observe presses. Otherwise a source is remembered for
    // the lifetime of this call site.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // Reading pressed as state recomposes the button on press and release, which swaps the plate
    // and the primary fill below.
    val pressed by source.collectIsPressedAsState()
    val radius = RoundedCornerShape(10.dp)

    // Per-kind fill, rim and label colours; only the label colour is applied below.
    val (role, rim, label) = when (kind) {
        NnKind.PRIMARY -> Triple(
            if (pressed) Color(0xFF5FE0AE) else Nn.mint,
            Nn.mint,
            Nn.text,
        )
        NnKind.SECONDARY -> Triple(
            if (pressed) Nn.secondary else Color(0xFF101C27),
            Nn.panelLine,
            Nn.text,
        )
        NnKind.DANGER -> Triple(
            if (pressed) Nn.alarmFill else Color(0xFF1A1620),
            Nn.error,
            Nn.error,
        )
    }

    // Nine-patch plate per kind, with a pressed variant.
    val plateRes = when (kind) {
        NnKind.PRIMARY -> if (pressed) R.drawable.nn_fr_primary_pressed else R.drawable.nn_fr_primary
        NnKind.SECONDARY -> if (pressed) R.drawable.nn_fr_secondary_pressed else R.drawable.nn_fr_secondary
        NnKind.DANGER -> if (pressed) R.drawable.nn_fr_danger_pressed else R.drawable.nn_fr_danger
    }
    // Only the primary plate gets a mint glow, fainter when disabled.
    val glow = if (kind == NnKind.PRIMARY) Nn.mint.copy(alpha = if (enabled) 0.26f else 0.10f) else null
    // Modifier order matters. The 50dp minimum is applied before the frame, so the plate is never
    // shorter than 50dp. The click area covers the whole plate, and the padding comes after it, so
    // taps in the padding still register. There is no ripple (indication = null); the only press
    // feedback is the plate swap.
    Row(
        modifier = modifier
            .defaultMinSize(minHeight = 50.dp)
            .nnFrame(plateRes, glow = glow)
            .clickable(interactionSource = source, indication = null, role = Role.Button, enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // Disabled labels keep their hue at half alpha, so a disabled DANGER button still reads as
        // the error colour.
        val tint = if (enabled) label else label.copy(alpha = 0.50f)
        CompositionLocalProvider(LocalContentColor provides tint) {
            // The tint goes into both the text style and LocalContentColor, so text and icons in
            // the content share it.
            androidx.compose.material3.ProvideTextStyle(
                MaterialTheme.typography.labelLarge.copy(color = tint, fontWeight = FontWeight.Bold),
            ) {
                content()
            }
        }
    }
}

/**
 * Borderless text-link button. The label is mint, the error colour when [danger], and muted when
 * disabled.
 */
@Composable
fun NnLink(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    danger: Boolean,
    interactionSource: MutableInteractionSource?,
    content: @Composable RowScope.() -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // The order of these branches decides precedence: disabled beats danger, so a disabled danger
    // link is muted, not red.
    val tone = when {
        !enabled -> Nn.muted
        danger -> Nn.error
        else -> Nn.mint
    }
    // The 44dp minimum height keeps the touch target usable even when the label is a single short
    // line.
    Row(
        modifier = modifier
            .defaultMinSize(minHeight = 44.dp)
            .clickable(interactionSource = source, indication = null, role = Role.Button, enabled = enabled, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        CompositionLocalProvider(LocalContentColor provides tone) {
            androidx.compose.material3.ProvideTextStyle(
                MaterialTheme.typography.labelLarge.copy(color = tone, fontWeight = FontWeight.Bold),
            ) {
                content()
            }
        }
    }
}

/**
 * Modal dialog framed by the `nn_fr_dialog` nine-patch and hosted in a [Dialog]. [icon], the
 * centred [title] and the [text] body stack above a row of [dismissButton] and [confirmButton];
 * the body shrinks to fit so the buttons stay visible.
 */
@Composable
fun NeonDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier,
    dismissButton: (@Composable () -> Unit)?,
    icon: (@Composable () -> Unit)?,
    title: (@Composable () -> Unit)?,
    text: (@Composable () -> Unit)?,
) {
    // The content and its frame are hosted in a separate dialog window. A back press or an outside
    // tap goes to onDismissRequest.
    Dialog(onDismissRequest = onDismissRequest) {
        val shape = RoundedCornerShape(16.dp)
        Column(
            modifier = modifier
                .fillMaxWidth()
                .nnFrame(R.drawable.nn_fr_dialog, padL = 56, padT = 30)
                .padding(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CompositionLocalProvider(LocalContentColor provides Nn.text) {
                // Each optional slot adds its trailing spacer only when present, so missing slots
                // leave no empty gaps.
                icon?.let {
                    it()
                    Spacer(Modifier.height(16.dp))
                }
                title?.let {
                    androidx.compose.material3.ProvideTextStyle(
                        MaterialTheme.typography.titleLarge.copy(
                            color = Nn.text,
                            fontWeight = FontWeight.ExtraBold,
                            textAlign = TextAlign.Center,
                        ),
                    ) { it() }
                    Spacer(Modifier.height(14.dp))
                }
                text?.let {
                    // With fill = false a short body takes only its own height instead of
                    // stretching the dialog.
                    Box(Modifier.weight(1f, fill = false), contentAlignment = Alignment.TopStart) {
                        androidx.compose.material3.ProvideTextStyle(
                            MaterialTheme.typography.bodyLarge.copy(color = Nn.muted),
                        ) { it() }
                    }
                    Spacer(Modifier.height(24.dp))
                }
                NnButtonsRow(dismissButton, confirmButton)
            }
        }
    }
}

/**
 * Dismiss and confirm actions in one row, each tagged with its [DialogRole] through
 * [LocalDialogRole]. Without a dismiss button the confirm slot gets double weight.
 */
@Composable
private fun NnButtonsRow(
    dismissButton: (@Composable () -> Unit)?,
    confirmButton: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When present, the dismiss action sits to the left of the confirm action.
        dismissButton?.let {
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // LocalDialogRole is scoped to each slot, so content inside reads DISMISS here and
                // CONFIRM in the box below.
                CompositionLocalProvider(LocalDialogRole provides DialogRole.DISMISS) { it() }
            }
        }
        Box(Modifier.weight(if (dismissButton != null) 1f else 2f), contentAlignment = Alignment.TopStart) {
            CompositionLocalProvider(LocalDialogRole provides DialogRole.CONFIRM) { confirmButton() }
        }
    }
}

/**
 * Form surface shown as a [ModalBottomSheet] with a transparent, square-cornered container and
 * the `nn_fr_sheet` nine-patch as its frame. The content scrolls vertically: a drag pill, then
 * [title], [text] and the row of [dismissButton] and [confirmButton].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NeonFormSheet(
    onDismissRequest: () -> Unit,
    title: (@Composable () -> Unit)?,
    text: (@Composable () -> Unit)?,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)?,
) {
    // Skipping the partially expanded state makes the sheet open fully and hide in one step, with
    // no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The scrim alpha is about 0.71, so the screen behind stays faintly visible.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        // Square corners; the frame draws the visible outline.
        shape = RoundedCornerShape(0.dp),
        containerColor = Color.Transparent,
        scrimColor = Color(0xFF03080F).copy(alpha = 0.7058824f),
    ) {
        val shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
        // The frame is applied before verticalScroll, so the plate stays put while the content
        // scrolls inside it. The padding comes after the scroll, so it scrolls with the content.
        // Top padding is 0 because the drag pill supplies its own top spacing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .nnFrame(R.drawable.nn_fr_sheet, padL = 56, padT = 30)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Drag pill centred at the top of the sheet.
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 12.dp, bottom = 24.dp)
                    .size(width = 56.dp, height = 5.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color(0xFF617180)),
            )
            CompositionLocalProvider(LocalContentColor provides Nn.text) {
                title?.let {
                    androidx.compose.material3.ProvideTextStyle(
                        MaterialTheme.typography.titleLarge.copy(
                            color = Nn.text,
                            fontWeight = FontWeight.ExtraBold,
                        ),
                    ) { it() }
                    Spacer(Modifier.height(18.dp))
                }
                text?.let {
                    androidx.compose.material3.ProvideTextStyle(
                        MaterialTheme.typography.bodyLarge.copy(color = Nn.text),
                    ) { it() }
                }
                // This spacer is unconditional, so the buttons keep the same gap whether or not
                // title or text are given.
                Spacer(Modifier.height(28.dp))
                NnButtonsRow(dismissButton, confirmButton)
            }
        }
    }
}

/**
 * Text field drawn on a nine-patch plate: `nn_fr_field`, `nn_fr_field_pressed` while focused and
 * `nn_fr_danger` when [isError]. [label] sits above the input inside the plate, [placeholder]
 * shows while [value] is empty, and [supportingText] goes below the plate; label and supporting
 * text turn to the error colour when [isError].
 */
@Composable
fun NeonTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    readOnly: Boolean,
    label: (@Composable () -> Unit)?,
    placeholder: (@Composable () -> Unit)?,
    supportingText: (@Composable () -> Unit)?,
    isError: Boolean,
    visualTransformation: VisualTransformation,
    keyboardOptions: KeyboardOptions,
    singleLine: Boolean,
    maxLines: Int,
    minLines: Int,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Focus is tracked through this internal source. It drives the focused plate, so callers have
    // no way to supply their own.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val borderColor = when {
        isError -> Nn.error
        isFocused -> Nn.mint
        else -> Nn.panelLine
    }
    val shape = RoundedCornerShape(10.dp)
    val textStyle = MaterialTheme.typography.bodyLarge.copy(color = Nn.text, fontWeight = FontWeight.SemiBold)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Inside decorationBox the plate is picked with error first, then focus, then idle. A
        // field that is in error keeps the danger plate while focused.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth() ,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(Nn.mint),
            decorationBox = { inner ->
                // The plate carries rim and fill; label, placeholder and input sit inside it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .nnFrame(
                            if (isError) R.drawable.nn_fr_danger
                            else if (isFocused) R.drawable.nn_fr_field_pressed
                            else R.drawable.nn_fr_field,
                        )
                        .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (label != null) {
                        // The label follows isError but not focus: muted normally and red in
                        // error.
                        CompositionLocalProvider(LocalContentColor provides if (isError) Nn.error else Nn.muted) {
                            androidx.compose.material3.ProvideTextStyle(MaterialTheme.typography.labelMedium) { label() }
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                    Box(Modifier, contentAlignment = Alignment.TopStart) {
                        // The check uses the raw value, not the transformed text. The placeholder
                        // disappears on the first character and reappears only when the value is
                        // emptied again.
                        if (value.isEmpty() && placeholder != null) {
                            CompositionLocalProvider(LocalContentColor provides Nn.muted) {
                                androidx.compose.material3.ProvideTextStyle(MaterialTheme.typography.bodyLarge.copy(color = Nn.muted)) {
                                    placeholder()
                                }
                            }
                        }
                        // BasicTextField expects the inner field to be placed exactly once. It is
                        // placed after the placeholder in the same Box, so the input draws on top
                        // of it.
                        inner()
                    }
                }
            },
        )
        // Supporting text sits outside the plate, so error messages appear under the frame rather
        // than inside it.
        if (supportingText != null) {
            CompositionLocalProvider(LocalContentColor provides if (isError) Nn.error else Nn.muted) {
                androidx.compose.material3.ProvideTextStyle(MaterialTheme.typography.bodySmall) {
                    Box(Modifier.padding(start = 4.dp, top = 6.dp), contentAlignment = Alignment.TopStart) { supportingText() }
                }
            }
        }
    }
}
