/*
 * Themed replacements for Material3 buttons and the header back button. Each public composable
 * reads the current style from LocalAppColors and hands its click, enabled state, interaction
 * source and content to a per-theme kit button or link; any other style gets the stock Material3
 * widget. AppButton works out primary, secondary or danger by comparing the caller's
 * containerColor with fixed theme colours, so callers pick the look through their colors argument.
 * LocalDialogRole lets a dialog mark its text buttons as confirm or dismiss, which turns them into
 * full-width kit buttons. WORLD-style buttons draw bitmaps stretched by drawNineSlice.
 */
package com.telvenix.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.TextButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr

/**
 * Selects which drawable family LwKitButton draws; each kind has normal, pressed and disabled art.
 */
private enum class LwButtonKind { PRIMARY, SECONDARY, DANGER }

/**
 * Defaults to NONE, so an AppTextButton outside any provider renders as a link rather than a
 * full-width dialog button. Because it is static, changing the provided value recomposes the
 * provider's whole content, not only the readers.
 */
val LocalDialogRole: ProvidableCompositionLocal<DialogRole> = staticCompositionLocalOf { DialogRole.NONE }

/**
 * Cuts the bitmap into a 3×3 grid at inset pixels from each edge and cuts the target area at c
 * pixels from each edge. Corners keep a fixed size, edges stretch along one axis and the centre
 * stretches both ways. Example: a 120×120 image with inset 44 and a 300×52 button with corner 20
 * gives source cuts 0,44,76,120 and target cuts 0,20,280,300 by 0,20,32,52.
 */
fun Modifier.drawNineSlice(img: ImageBitmap, inset: Int, corner: Float): Modifier =
    drawBehind {
        val w = size.width.toInt()
        val h = size.height.toInt()
        // Caps the corner at half the smaller side so the middle band can't go negative; a 30 px
        // tall button with corner 20 gets c = 15.
        val c = corner.toInt().let { minOf(it, minOf(w, h) / 2) }
        val sx = intArrayOf(0, inset, img.width - inset, img.width)
        val dx = intArrayOf(0, c, w - c, w)
        val sy = intArrayOf(0, inset, img.height - inset, img.height)
        val dy = intArrayOf(0, c, h - c, h)
        // i walks the columns and j walks the rows, so all nine cells are drawn.
        for (i in 0..2) for (j in 0..2) {
            val sw = sx[i + 1] - sx[i]; val sh = sy[j + 1] - sy[j]
            val dw = dx[i + 1] - dx[i]; val dh = dy[j + 1] - dy[j]
            // Skips cells with no area. Examples are the middle column when w equals 2c, or every
            // middle cell when the bitmap is narrower than twice the inset.
            if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) continue
            drawImage(img,
                srcOffset = IntOffset(sx[i], sy[j]), srcSize = IntSize(sw, sh),
                dstOffset = IntOffset(dx[i], dy[j]), dstSize = IntSize(dw, dh))
        }
    }

/**
 * WORLD-style button that paints a nine-sliced bitmap instead of a Material surface, with a bold
 * label over it.
 */
@Composable
private fun LwKitButton(kind: LwButtonKind,
    onClick: () -> Unit, modifier: Modifier, enabled: Boolean,
    interactionSource: MutableInteractionSource?, content: @Composable RowScope.() -> Unit
) {
    // Falls back to a remembered source so the pressed state is still tracked when the caller
    // passes none. The same source must go to clickable, or collectIsPressedAsState would never
    // see a press.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // Disabled is checked before pressed, so a disabled button never shows its pressed art.
    val res = when (kind) {
        LwButtonKind.PRIMARY -> when {
            !enabled -> R.drawable.lw_button_primary_disabled
            pressed -> R.drawable.lw_button_primary_pressed
            else -> R.drawable.lw_button_primary
        }
        LwButtonKind.SECONDARY -> when {
            !enabled -> R.drawable.lw_button_secondary_disabled
            pressed -> R.drawable.lw_button_secondary_pressed
            else -> R.drawable.lw_button_secondary
        }
        LwButtonKind.DANGER -> when {
            !enabled -> R.drawable.lw_button_danger_disabled
            pressed -> R.drawable.lw_button_danger_pressed
            else -> R.drawable.lw_button_danger
        }
    }
    // Disabled labels share one muted colour for every kind; SECONDARY uses green text on its
    // light art, and the other kinds use cream.
    val label = when {
        !enabled -> Color(0xFF687056)
        kind == LwButtonKind.SECONDARY -> Color(0xFF376B3D)
        else -> Color(0xFFFFF8EC)
    }
    // Loaded as an ImageBitmap, not a painter, because drawNineSlice crops by source pixel offsets
    // and reads the bitmap's width and height.
    val source9 = ImageBitmap.imageResource(res)
    val inset = 44                       // запас под капли не режется
    // The inset above is measured in bitmap pixels, while this corner is screen pixels from 20dp.
    // With inset 44 and a corner of 20dp, each source corner is scaled to the on-screen corner
    // size.
    val corner = with(LocalDensity.current) { 20.dp.toPx() }
    // Order matters here: the background and clickable come before padding, so the art and the
    // touch area both cover the padded region. Indication is null because the pressed drawable
    // replaces the ripple.
    Row(
        modifier
            .defaultMinSize(minHeight = 52.dp)
            .drawNineSlice(source9, inset, corner)
            .clickable(interactionSource = source, indication = null,
                enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Sets both the content colour, which icons read, and the text style colour, so icons and
        // text in content match the label colour.
        CompositionLocalProvider(LocalContentColor provides label) {
            ProvideTextStyle(MaterialTheme.typography.labelLarge.copy(
                color = label, fontWeight = FontWeight.Bold)) { content() }
        }
    }
}

/**
 * BOARD-style button drawn on a paper image: a red ribbon when primary, a white card otherwise. It
 * has no pressed art, so the interaction source is only passed on to clickable.
 */
@Composable
private fun FbKitButton(primary: Boolean,
    onClick: () -> Unit, modifier: Modifier, enabled: Boolean,
    interactionSource: MutableInteractionSource?, content: @Composable RowScope.() -> Unit
) {
    // Remembered fallback, as in LwKitButton.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val label = when {
        !enabled -> Color(0xFF8C8577)
        primary -> Color.White
        else -> Fb.blue
    }
    val paper = painterResource(
        if (primary) R.drawable.fb_ribbon_red else R.drawable.fb_card_white)
    // When disabled, a zero-saturation colour matrix turns the paper grey instead of swapping in
    // separate disabled art.
    val filter = if (!enabled)
        ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) }) else null
    // Same modifier order as LwKitButton: background and click target first, then inner padding.
    Row(modifier
        .defaultMinSize(minHeight = 50.dp)
        .paperBehind(paper, filter)
        .clickable(interactionSource = source, indication = null,
            enabled = enabled, role = Role.Button, onClick = onClick)
        .padding(horizontal = 22.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CompositionLocalProvider(LocalContentColor provides label) {
            ProvideTextStyle(MaterialTheme.typography.labelLarge.copy(
                color = label, fontWeight = FontWeight.ExtraBold)) { content() }
        }
    }
}

/**
 * Both helpers read the style from LocalAppColors, so they can only be called inside composition.
 */
@Composable private fun isWorld(): Boolean =
    LocalAppColors.current.style == ThemeStyle.WORLD
@Composable private fun isBoard(): Boolean =
    LocalAppColors.current.style == ThemeStyle.BOARD

// ── Кнопка-действие: material3.Button в оформлении текущей темы.
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit
) {
    // All the dispatch below depends on the exact theme colours, so a caller's custom colours fall
    // through to the primary look.
    val style = LocalAppColors.current.style
    // Danger is recognised only when containerColor equals exactly one of these two colours; a
    // slightly different red renders as primary.
    val danger = colors.containerColor == TaskColors.bad ||
        colors.containerColor == ModeColors.protect
    // Кнопка «secondary» красится containerColor == surface; всё остальное —
    // основное действие.
    val secondary =
        colors.containerColor == LocalAppColors.current.surface
    // Style is chosen first. Within NEON, NIGHT, ANIME and WORLD, danger beats secondary when both match.
    when {
        // For these three styles and WORLD, the caller's shape, elevation, border and
        // contentPadding are ignored; only the Material branch uses them.
        style == ThemeStyle.NEON -> NnKitButton(
            when { danger -> NnKind.DANGER; secondary -> NnKind.SECONDARY; else -> NnKind.PRIMARY },
            onClick, modifier, enabled, interactionSource, content)
        style == ThemeStyle.NIGHT -> NcKitButton(
            when { danger -> NcKind.DANGER; secondary -> NcKind.SECONDARY; else -> NcKind.PRIMARY },
            onClick, modifier, enabled, interactionSource, content)
        style == ThemeStyle.ANIME -> AnKitButton(
            when { danger -> AnKind.DANGER; secondary -> AnKind.SECONDARY; else -> AnKind.PRIMARY },
            onClick, modifier, enabled, interactionSource, content)
        // BOARD has no danger art, so only the surface check matters here. A container of
        // TaskColors.bad is not surface, so it draws the red ribbon like any primary.
        isBoard() -> FbKitButton(
            primary = colors.containerColor != LocalAppColors.current.surface,
            onClick, modifier, enabled, interactionSource, content)
        // Any style not caught above, other than WORLD, gets the unmodified Material3 Button with
        // every argument passed through.
        !isWorld() -> Button(onClick, modifier, enabled, shape, colors, elevation,
            border, contentPadding, interactionSource, content)
        else -> LwKitButton(when { danger -> LwButtonKind.DANGER; secondary -> LwButtonKind.SECONDARY; else -> LwButtonKind.PRIMARY },
            onClick, modifier, enabled, interactionSource, content)
    }
}

// ── Кнопка-вторичное действие: material3.OutlinedButton в оформлении текущей темы.
@Composable
fun AppOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.outlinedShape,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    elevation: ButtonElevation? = null,
    border: BorderStroke? = ButtonDefaults.outlinedButtonBorder(enabled),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit
) {
    // Every themed branch forces the secondary kind, so colors and border only affect the Material
    // fallback.
    when {
        LocalAppColors.current.style == ThemeStyle.NEON -> NnKitButton(NnKind.SECONDARY,
            onClick, modifier, enabled, interactionSource, content)
        LocalAppColors.current.style == ThemeStyle.NIGHT -> NcKitButton(NcKind.SECONDARY,
            onClick, modifier, enabled, interactionSource, content)
        LocalAppColors.current.style == ThemeStyle.ANIME -> AnKitButton(AnKind.SECONDARY,
            onClick, modifier, enabled, interactionSource, content)
        isBoard() -> FbKitButton(primary = false,
            onClick, modifier, enabled, interactionSource, content)
        // Outside the themed styles, the caller's outlined shape, colours and border are used as
        // given.
        !isWorld() -> OutlinedButton(onClick, modifier, enabled, shape, colors,
            elevation, border, contentPadding, interactionSource, content)
        else -> LwKitButton(LwButtonKind.SECONDARY,
            onClick, modifier, enabled, interactionSource, content)
    }
}

// ── Текстовая кнопка; в мире — ссылка с листиком.
//    В диалогах (LocalDialogRole) становится кнопкой во всю ширину.
@Composable
fun AppTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    danger: Boolean = false,
    shape: Shape = ButtonDefaults.textShape,
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    elevation: ButtonElevation? = null,
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit
) {
    // Only the kit styles react to LocalDialogRole. BOARD has no branch here and falls through to
    // the Material TextButton, so it ignores the dialog role.
    val style = LocalAppColors.current.style
    when {
        // In a dialog, DISMISS becomes a secondary kit button and CONFIRM a primary or danger one,
        // both stretched to full width. fillMaxWidth is appended after the caller's modifier.
        style == ThemeStyle.NEON -> when (LocalDialogRole.current) {
            DialogRole.DISMISS -> NnKitButton(NnKind.SECONDARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            DialogRole.CONFIRM -> NnKitButton(if (danger) NnKind.DANGER else NnKind.PRIMARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            // Outside dialogs, each kit style shows its own link composable with the danger flag
            // passed on.
            DialogRole.NONE -> NnLink(onClick, modifier, enabled, danger, interactionSource, content)
        }
        style == ThemeStyle.NIGHT -> when (LocalDialogRole.current) {
            DialogRole.DISMISS -> NcKitButton(NcKind.SECONDARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            DialogRole.CONFIRM -> NcKitButton(if (danger) NcKind.DANGER else NcKind.PRIMARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            DialogRole.NONE -> NcLink(onClick, modifier, enabled, danger, content)
        }
        style == ThemeStyle.ANIME -> when (LocalDialogRole.current) {
            DialogRole.DISMISS -> AnKitButton(AnKind.SECONDARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            DialogRole.CONFIRM -> AnKitButton(if (danger) AnKind.DANGER else AnKind.PRIMARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            DialogRole.NONE -> AnLinkButton(onClick, modifier, enabled, danger, content)
        }
        // When danger is set, the caller's colors are replaced entirely by default text-button
        // colours with a TaskColors.bad content colour.
        !isWorld() -> TextButton(onClick, modifier, enabled, shape,
            if (danger) ButtonDefaults.textButtonColors(contentColor = TaskColors.bad)
            else colors, elevation, border, contentPadding, interactionSource, content)
        else -> when (LocalDialogRole.current) {
            // Same dialog mapping as the kit styles, using the WORLD bitmap buttons.
            DialogRole.DISMISS -> LwKitButton(LwButtonKind.SECONDARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            DialogRole.CONFIRM -> LwKitButton(if (danger) LwButtonKind.DANGER else LwButtonKind.PRIMARY,
                onClick, modifier.fillMaxWidth(), enabled, interactionSource, content)
            // Link form for the WORLD style: a leaf marker followed by the text, with no
            // background.
            DialogRole.NONE -> {
            // Remembered fallback so clickable always gets a source even when the caller passes
            // none.
            val source = interactionSource ?: remember { MutableInteractionSource() }
            // Indication is null and there is no pressed art, so a tap gives no visual feedback;
            // 48dp minimum height keeps a usable touch target.
            Row(
                modifier
                    .defaultMinSize(minHeight = 48.dp)
                    .clickable(interactionSource = source, indication = null,
                        enabled = enabled, role = Role.Button, onClick = onClick)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Маленький лист-маркер перед текстом.
                Image(
                    painter = painterResource(R.drawable.lw_link_leaf),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                // Puts an 8dp gap between the leaf and the label.
                Box(
                    Modifier.padding(start = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Disabled wins over danger, so a disabled danger link is muted, not red.
                    val color = when {
                        !enabled -> Color(0xFF687056)
                        danger -> TaskColors.bad
                        else -> Color(0xFF376B3D)
                    }
                    // Provides only the colour through LocalContentColor; the text style keeps its
                    // own colour field, so text picks up the content colour.
                    CompositionLocalProvider(LocalContentColor provides color) {
                        ProvideTextStyle(MaterialTheme.typography.labelLarge.copy(
                            fontWeight = FontWeight.Bold)) {
                            // content is a RowScope extension, so this inner Row is needed to give
                            // it a receiver; the Box alone offers none.
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) { content() }
                        }
                    }
                }
            }
        }
        }
    }
}

// ── Кнопка «назад» шапки: material3.IconButton в оформлении текущей темы.
//    В мире — круглая фишка с зелёной стрелкой.
@Composable
fun BackArrow(onBack: () -> Unit) {
    // NEON, BOARD and any other unlisted style fall to the Material IconButton below; ANIME uses
    // its own back button.
    val c = LocalAppColors.current
    when (c.style) {
        ThemeStyle.ANIME -> AnBackButton(onBack)
        // The icon has no description, so the semantics on the Box carries the tr label for
        // accessibility; 2dp padding plus 46dp gives a 50dp footprint.
        ThemeStyle.NIGHT -> Box(
            Modifier.padding(2.dp).size(46.dp).ncCutPanel().clickable(onClick = onBack)
                .semantics { contentDescription = tr("Назад", "Back", "Atrás") },
            contentAlignment = Alignment.Center
        ) { Icon(AppIcons.back, null, Modifier.size(24.dp), tint = Nc.text) }
        // clip comes before background, border and clickable, so the fill, outline and touch area
        // all follow the circle.
        ThemeStyle.WORLD -> Box(
            Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(Lw.cream.copy(alpha = 0.92f))
                .border(1.dp, Lw.border, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) { LwIcon(R.drawable.lw_ui_back, 24.dp, Lw.green,
            description = tr("Назад", "Back", "Atrás")) }
        else -> IconButton(onClick = onBack) {
            // Tinted with the theme's text colour, with the tr label as its content description.
            Icon(AppIcons.back, tr("Назад", "Back", "Atrás"), tint = c.text)
        }
    }
}
