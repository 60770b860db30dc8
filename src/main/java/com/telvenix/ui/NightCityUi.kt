/*
 * Builds the night-city look out of Compose pieces: sizes scaled from a 1080-unit design width,
 * two-tone outlined titles, pressable parts drawn from images, bordered panels, a countdown ring,
 * and pictures of each child. Every size passes through np or nsp, so a layout keeps its
 * proportions on any screen width. A child's picture comes from ncCharacter, which turns avatar,
 * character, gender and family slot into one key. ncPoseRes then looks that key up as a drawable
 * name at runtime, falling back to the pose's fallback and then to the static portrait map.
 * ncFamilyOrder and ncPhotos are shared snapshot state, so composables that read them, such as
 * NcSceneKid through ncSlot, recompose when they are reassigned.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvenix.R
import com.telvenix.remote.ChildState

val NightDisplay = FontFamily(Font(R.font.night_megapolis_display_bold, FontWeight.Bold))
/**
 * Fills the first part of a split title, lightest at the top.
 */
private val ncSilverFill = Brush.verticalGradient(
    0.08f to Color(0xFFFFFFFF), 0.52f to Color(0xFFF0F3FA), 1.0f to Color(0xFFC3CFE0)
)
/**
 * Fills the second part of a split title, darkening toward the bottom.
 */
private val ncMagentaFill = Brush.verticalGradient(
    0.0f to Color(0xFFFFA6DD), 0.5f to Color(0xFFFF139E), 1.0f to Color(0xFFC4007A)
)

/**
 * Keys starting with "fn" or "mn" map to kid drawables and keys starting with "fa" or "ma" map to
 * animal drawables; ncPortraitRes turns any key not listed here into nc_kid_girl1.
 */
private val ncPortraits = mapOf(
    "fn1" to R.drawable.nc_kid_girl1, "fn2" to R.drawable.nc_kid_girl2,
    "fn3" to R.drawable.nc_kid_girl3, "fn4" to R.drawable.nc_kid_girl4,
    "fn5" to R.drawable.nc_kid_girl5,
    "mn1" to R.drawable.nc_kid_boy1, "mn2" to R.drawable.nc_kid_boy2,
    "mn3" to R.drawable.nc_kid_boy3, "mn4" to R.drawable.nc_kid_boy4,
    "mn5" to R.drawable.nc_kid_boy5,
    "fa0" to R.drawable.nc_animal_puppy_girl, "ma0" to R.drawable.nc_animal_puppy_boy,
    "fa1" to R.drawable.nc_animal_kitten_girl, "ma1" to R.drawable.nc_animal_kitten_boy,
    "fa2" to R.drawable.nc_animal_bear_girl, "ma2" to R.drawable.nc_animal_bear_boy,
    "fa3" to R.drawable.nc_animal_lynx_girl, "ma3" to R.drawable.nc_animal_lynx_boy,
    "fa4" to R.drawable.nc_animal_monkey_girl, "ma4" to R.drawable.nc_animal_monkey_boy,
    "fa5" to R.drawable.nc_animal_eaglet_girl, "ma5" to R.drawable.nc_animal_eaglet_boy,
    "fa6" to R.drawable.nc_animal_panda_girl, "ma6" to R.drawable.nc_animal_panda_boy,
)

/**
 * Child ids in family order; a child's index here is the slot that ncCharacter uses to choose
 * between its two default keys.
 */
var ncFamilyOrder by mutableStateOf<List<String>>(emptyList())
var ncPhotos by mutableStateOf<Map<String, ImageBitmap>>(emptyMap())

// Sizes are given relative to a 1080-unit-wide design and scaled to the screen width.
@get:Composable
val Int.np: Dp get() = (LocalConfiguration.current.screenWidthDp * this / 1080f).dp
/**
 * For example, on a 360dp-wide screen 30.np is 10dp and 1080.np fills the full width.
 */
@get:Composable
val Float.np: Dp get() = (LocalConfiguration.current.screenWidthDp * this / 1080f).dp
/**
 * The result is in sp, so the user's font scale is applied on top of the width scaling.
 */
@get:Composable
val Int.nsp: TextUnit get() = (LocalConfiguration.current.screenWidthDp * this / 1080f).sp

/**
 * Bold, slanted single-line display text; line height is 1.1 times the size, truncated, so size 70
 * gives 77 units.
 */
@Composable
fun NcDisplay(
    text: String, size: Int, color: Color = Nc.text, modifier: Modifier = Modifier,
    maxLines: Int = 1, textAlign: TextAlign = TextAlign.Start,
) = Text(
    text = text, modifier = modifier, color = color, textAlign = textAlign,
    overflow = TextOverflow.Ellipsis, maxLines = maxLines,
    style = TextStyle(fontSize = size.nsp, fontWeight = FontWeight.Bold, fontFamily = Oswald,
        textGeometricTransform = TextGeometricTransform(skewX = -0.19f),
        lineHeight = (size * 1.1).toInt().nsp, platformStyle = PlatformTextStyle(includeFontPadding = false))
)

/**
 * Draws the text twice in one Box: first as a dark stroked outline with a hard shadow pushed down
 * by depth, then filled with silver for first and magenta for second. Both passes share style,
 * maxLines and softWrap so their glyphs land on the same positions.
 */
@Composable
fun NcTitleText(first: String, second: String, size: Int, modifier: Modifier = Modifier, maxLines: Int = 1) {
    val style = TextStyle(fontSize = size.nsp, fontWeight = FontWeight.Bold, fontFamily = NightDisplay,
        lineHeight = (size * 1.12).toInt().nsp,
        platformStyle = PlatformTextStyle(includeFontPadding = false))
    // Outline width is size/28 design units, at least 2; size 84 gives 3 units, which is 1dp on a
    // 360dp-wide screen.
    val stroke = with(LocalDensity.current) { (size / 28f).coerceAtLeast(2f).np.toPx() }
    // Shadow drop is size/40 units, at least 2, so small titles still show depth.
    val depth = with(LocalDensity.current) { (size / 40f).coerceAtLeast(2f).np.toPx() }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Wrapping is allowed only when more than one line is permitted, so a one-line title is
        // cut with an ellipsis instead of breaking.
        Text(text = first + second, color = Color(0xFF040817),
            overflow = TextOverflow.Ellipsis, softWrap = maxLines > 1, maxLines = maxLines,
            style = style.copy(shadow = Shadow(Color(0xCC02040F), Offset(0f, depth), 0f),
                drawStyle = Stroke(width = stroke, join = StrokeJoin.Round)))
        Text(text = buildAnnotatedString {
            withStyle(SpanStyle(brush = ncSilverFill)) { append(first) }
            withStyle(SpanStyle(brush = ncMagentaFill)) { append(second) }
        }, overflow = TextOverflow.Ellipsis, softWrap = maxLines > 1,
            maxLines = maxLines, style = style)
    }
}

/**
 * Splits at the first whitespace so the space starts the magenta part: "NIGHT CITY" becomes
 * "NIGHT" and " CITY".
 */
@Composable
fun NcTitleText(text: String, size: Int, modifier: Modifier = Modifier, maxLines: Int = 1) {
    // With no whitespace, or whitespace at index 0, it cuts at the middle, rounding up: "abc"
    // gives cut 2, so "ab" and "c".
    val cut = text.indexOfFirst { it.isWhitespace() }.let { if (it > 0) it else (text.length + 1) / 2 }
    NcTitleText(text.take(cut), text.drop(cut), size, modifier, maxLines)
}

/**
 * Body text with two lines by default and line height 1.3 times the size; size 34 gives 44 units.
 */
@Composable
fun NcText(
    text: String, size: Int, color: Color = Nc.text, modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.SemiBold, maxLines: Int = 2, textAlign: TextAlign = TextAlign.Start,
) = Text(
    text = text, modifier = modifier, color = color, textAlign = textAlign,
    overflow = TextOverflow.Ellipsis, maxLines = maxLines,
    style = TextStyle(fontSize = size.nsp, fontWeight = weight, fontFamily = Manrope,
        lineHeight = (size * 1.3).toInt().nsp, platformStyle = PlatformTextStyle(includeFontPadding = false))
)

/**
 * The tint recolors the whole drawable to one color, whatever colors the drawable has.
 */
@Composable
fun NcIcon(res: Int, size: Int, color: Color = Nc.text, modifier: Modifier = Modifier) = Image(
    painter = painterResource(res), contentDescription = null,
    modifier = modifier.size(size.np), colorFilter = ColorFilter.tint(color),
)

/**
 * Chooses the background drawable by state. Disabled wins only when disabled is not null.
 * Otherwise the pressed image shows while the shared interaction source reports a press, and
 * normal shows in every other case.
 */
@Composable
fun NcPart(
    normal: Int, pressed: Int, disabled: Int?, modifier: Modifier,
    enabled: Boolean = true, onClick: (() -> Unit)?,
    content: @Composable BoxScope.() -> Unit,
) {
    // Remembered so the press state survives recomposition; the same source feeds the clickable
    // below, which is where presses come from.
    val source = remember { MutableInteractionSource() }
    val down by source.collectIsPressedAsState()
    val res = when { !enabled && disabled != null -> disabled; down -> pressed; else -> normal }
    // Without onClick nothing is clickable, so the source never reports a press and the pressed
    // image is never shown.
    val click = if (onClick == null) modifier
    else modifier.clickableNoRipple(source, enabled, onClick)
    Box(modifier = click, contentAlignment = Alignment.TopStart) {
        // matchParentSize sizes the image to the box without adding to its measured size;
        // FillBounds stretches it, even if that distorts it.
        Image(painter = painterResource(res), contentDescription = null,
            modifier = Modifier.matchParentSize(), contentScale = ContentScale.FillBounds)
        content()
    }
}

/**
 * Indication is null, so no ripple is drawn; the pressed drawable in NcPart is the only press
 * feedback.
 */
private fun Modifier.clickableNoRipple(
    source: MutableInteractionSource, enabled: Boolean, onClick: () -> Unit,
) = clickable(interactionSource = source, indication = null, enabled = enabled, onClick = onClick)

@Composable
fun NcBackdrop(modifier: Modifier = Modifier) {
    // The solid background shows wherever the cropped city image leaves space.
    Box(modifier = modifier.fillMaxSize().background(Nc.bg)) {
        Image(painterResource(R.drawable.nc_bg_city_full), null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop)
    }
}

/**
 * Clips before filling, so the background follows the rounded corners; the gradient border is
 * drawn in the same shape.
 */
fun Modifier.ncPanel(color: Color = Nc.panel, radius: Dp = 6.dp): Modifier {
    val shape = RoundedCornerShape(radius)
    return this.clip(shape).background(color)
        .border(1.5.dp, Brush.linearGradient(listOf(Nc.magenta, Nc.cyan)), shape)
}

/**
 * Draws a full dim track and then a cyan arc from 12 o'clock, going clockwise; frac is clamped to
 * 0..1, so 0.25 draws 90 degrees, ending at 3 o'clock.
 */
@Composable
fun NcTimeRing(frac: Float, big: String, small: String?, size: Int,
    modifier: Modifier = Modifier, bigSize: Int = size / 6) {
    Box(modifier.size(size.np), contentAlignment = Alignment.Center) {
        // Stroke is 15/192 of the ring size; a 420-unit ring gets about 32.8 units.
        val w = (size * 15f / 192f).np
        Canvas(Modifier.fillMaxSize()) {
            // Insetting by half the stroke keeps the arc's stroke inside the canvas, the same way
            // the track radius does.
            val inset = w.toPx() / 2 + size * 0f
            drawCircle(Color(0xFF263B66), this.size.minDimension / 2 - w.toPx() / 2, style = Stroke(w.toPx()))
            drawArc(Nc.cyan, -90f, frac.coerceIn(0f, 1f) * 360f, false,
                topLeft = Offset(inset, inset),
                size = androidx.compose.ui.geometry.Size(this.size.width - inset * 2, this.size.height - inset * 2),
                style = Stroke(w.toPx(), cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            NcDisplay(big, bigSize, textAlign = TextAlign.Center)
            // The second line uses the same text size as the first.
            if (small != null) NcDisplay(small, bigSize, textAlign = TextAlign.Center)
        }
    }
}

@Composable fun NcTimeHero(big: String, small: String, label: String?, frac: Float) = Column(
    modifier = Modifier.fillMaxWidth(),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    if (label != null) NcText(label, 34, Nc.muted)
    // A blank small string gives one line of text inside the ring.
    NcTimeRing(frac, big, small.ifBlank { null }, 420, bigSize = 70)
}

@Composable
fun NcAvatarFrame(size: Dp, content: @Composable () -> Unit) {
    // The frame is 6dp larger than size, which leaves room for the 2dp gradient ring around the
    // centered content.
    Box(Modifier.size(size + 6.dp).clip(CircleShape)
        .border(2.dp, Brush.linearGradient(listOf(Nc.magenta, Nc.cyan)), CircleShape),
        contentAlignment = Alignment.Center) { content() }
}

/**
 * Priority: avatar if isNightKid accepts it; then character if isNightKid accepts it and either
 * gender is null or empty or character starts with gender; then "mn1" for gender "m"; then "fn1"
 * for even slots and "fn2" for odd ones. For example, gender "m" with character "fn3" gives "mn1",
 * and gender "f" at slot 3 gives "fn2".
 */
fun ncCharacter(avatar: String?, gender: String?, character: String? = null, slot: Int = 0): String = when {
    isNightKid(avatar) -> avatar!!
    isNightKid(character) && (gender.isNullOrEmpty() || character!!.startsWith(gender)) -> character!!
    gender == "m" -> "mn1"
    slot % 2 == 0 -> "fn1"
    else -> "fn2"
}
fun ncPortraitRes(id: String): Int = ncPortraits[id] ?: R.drawable.nc_kid_girl1
/**
 * An id missing from ncFamilyOrder has index -1, which is raised to 0, so it gets the even-slot
 * default.
 */
fun ncSlot(childId: String): Int = ncFamilyOrder.indexOf(childId).coerceAtLeast(0)

@Composable
fun NcSceneKid(child: ChildState, pose: NcPose?, modifier: Modifier) {
    // A pose picks a pose drawable; without a pose the static portrait is used.
    val res = if (pose != null) ncPoseRes(child.avatar, child.gender, pose, child.character, ncSlot(child.id))
        else ncPortraitRes(ncCharacter(child.avatar, child.gender, child.character, ncSlot(child.id)))
    // Fit with bottom-center alignment keeps the figure standing on the bottom edge; the child's
    // name becomes the content description.
    Image(painterResource(res), child.name, modifier = modifier, alignment = Alignment.BottomCenter, contentScale = ContentScale.Fit)
}

@Composable fun NcPhotoCard(photo: ImageBitmap, name: String, modifier: Modifier) = Box(
    modifier = modifier, contentAlignment = Alignment.BottomCenter) {
    val tape = RoundedCornerShape(18.np)
    // The card's height is 86% of the box, and its width is 0.82 times that height because height
    // is resolved first. It is tilted 4 degrees counterclockwise, with 16 units of white margin
    // around the cropped photo.
    Box(Modifier.fillMaxHeight(0.86f).aspectRatio(0.82f, matchHeightConstraintsFirst = true).padding(bottom = 16.np)
        .rotate(-4f).background(Color.White, tape)
        .border(3.dp, Brush.linearGradient(listOf(Nc.magenta, Nc.cyan)), tape)
        .padding(16.np),
    ) {
        Image(photo, name, Modifier.fillMaxSize().clip(RoundedCornerShape(10.np)), contentScale = ContentScale.Crop)
    }
}

@Composable
fun ncPoseRes(avatar: String?, gender: String?, pose: NcPose, character: String? = null, slot: Int = 0): Int {
    val ctx = LocalContext.current
    val ch = ncCharacter(avatar, gender, character, slot)
    // Keyed on character and pose, so the name lookup runs again only when one of them changes,
    // not on every recomposition.
    return remember(ch, pose) {
        findPoseDrawable(ctx, ch, pose)
            ?: findPoseDrawable(ctx, ch, pose.fallback)
            ?: ncPortraitRes(ch)
    }
}

private fun findPoseDrawable(ctx: Context, ch: String, p: NcPose?): Int? {
    if (p == null) return null
    // The name is "nc_pose_" + character + "_" + pose key, so character "fa2" with key k gives
    // nc_pose_fa2_k. getIdentifier returns 0 when no such drawable exists, which becomes null so
    // the next fallback is tried.
    val id = ctx.resources.getIdentifier("nc_pose_" + ch + "_" + p.key, "drawable", ctx.packageName)
    return if (id != 0) id else null
}

/**
 * Full-width vertical spacer of h design units.
 */
@Composable fun NcGap(h: Int) = Box(Modifier.fillMaxWidth().height(h.np))

/**
 * A rectangle with its top-left and bottom-right corners cut off diagonally; each cut is frac of
 * the shorter side, so a 200x100 shape with 0.22 loses 22 px on each edge at those corners.
 */
fun ncCutShape(frac: Float = 0.22f) = GenericShape { size, _ ->
    val c = minOf(size.width, size.height) * frac
    moveTo(c, 0f); lineTo(size.width, 0f); lineTo(size.width, size.height - c)
    lineTo(size.width - c, size.height); lineTo(0f, size.height); lineTo(0f, c); close()
}

/**
 * Same as ncPanel but with the cut shape and a 2dp border; the clip comes first so the fill
 * follows the cut corners.
 */
fun Modifier.ncCutPanel(frac: Float = 0.22f): Modifier {
    val shape = ncCutShape(frac)
    return clip(shape).background(Nc.panel)
        .border(2.dp, Brush.linearGradient(listOf(Nc.magenta, Nc.cyan)), shape)
}
