/*
 * Shared Compose building blocks for the board screens: paper, tape and polaroid art with text,
 * icons, buttons, bars, status marks and form controls, all sized through getTx, getPx or px.
 * Larger pieces are built from the small ones: FbText, FbIcon and FbArt feed FbPaper, FbButton is
 * an FbPaper, and the bottom sheet and PIN dialog are put together from these. Lookup functions
 * turn lw art ids, title keywords or AppIcons vectors into fb drawables. The PIN dialog holds the
 * entered digits and error text in remembered state that its body reads and writes, and it focuses
 * a hidden field once after entering composition.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.Role
import androidx.compose.foundation.selection.toggleable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.rotate
import com.telvenix.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.telvenix.logic.tr
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.draw.alpha
import kotlin.collections.forEachIndexed
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType

/** Desaturating color filter that renders art in grayscale. */
private val Gray = ColorFilter.colorMatrix(
    ColorMatrix().apply { setToSaturation(0f) },
)

/** Text sized from the reference size [sizePx]; [hand] switches to the Caveat font. */
@Composable
fun FbText(
    text: String,
    sizePx: Int,
    color: Color = Fb.ink,
    hand: Boolean = false,   // Caveat handwriting
    modifier: Modifier = Modifier,
    align: TextAlign? = null,
    weight: FontWeight? = if (hand) FontWeight.Bold else FontWeight.ExtraBold,
    maxLines: Int = Int.MAX_VALUE,
) {
    // The font size comes from the reference size through getTx, and the line height is taken from
    // 1.22 times that size, truncated to Int: sizePx 40 gives getTx(48), since 48.8 becomes 48.
    val sspSize = getTx(sizePx)
    // A null font family from the theme falls back to Text's default font.
    val fontFamily: FontFamily? = if (hand) Caveat else MaterialTheme.typography.bodyLarge.fontFamily
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = sspSize,
        fontWeight = weight,
        fontFamily = fontFamily,
        textAlign = align,
        lineHeight = getTx((sizePx * 1.22f).toInt()),
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}

/** Mono icon tinted with [color], sized from the reference size [sizePx]. */
@Composable
fun FbIcon(
    res: Int,
    sizePx: Int,
    color: Color = Fb.blue,
    modifier: Modifier = Modifier,
    description: String? = null,
) {
    // Both width and height come from the same getPx(sizePx), so the icon is always square; the
    // tint recolours every opaque pixel of the drawable.
    Icon(
        painter = painterResource(res),
        contentDescription = description,
        modifier = modifier.size(getPx(sizePx)),
        tint = color,
    )
}

/** Full-color drawable art; [gray] renders it desaturated. */
@Composable
fun FbArt(
    res: Int,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    gray: Boolean = false,
) {
    // The gray flag swaps in the shared saturation-0 matrix filter; when it is false no filter is
    // set, so the art keeps its own colours.
    Image(
        painter = painterResource(res),
        contentDescription = null,
        modifier = modifier,
        contentScale = scale,
        colorFilter = if (gray) Gray else null,
    )
}

/**
 * Draws a drawable stretched behind the content, with an optional red pin at top centre, and the
 * whole stack is rotated by angle when it is non-zero. propagateMinConstraints passes the outer
 * minimum size down to the children, so the content box is at least as large as the modifier asks.
 * The background and pin layers use matchParentSize, so only the content decides the size. Layers
 * draw in order: background, then content, then pin on top.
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
    // This is the only child that is measured for size, so the paper grows to fit the content.
    Box(contentAlignment = contentAlignment) { content() }
    // The pin overlay matches the content size, so TopCenter is the middle of the paper's top
    // edge.
    if (pin) Box(Modifier.matchParentSize()) {
        // The pin is 56 px and is shifted up 10 px, so it sticks out above the top edge of the
        // paper.
        FbArt(R.drawable.fb_pin_red, Modifier.align(Alignment.TopCenter).offset(y = (-10).px).size(56.px))
    }
}

// Clickable ribbon or card button with an optional icon and a centred label; greyed out when disabled.
@Composable
fun FbButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, red: Boolean = true, heightPx: Int = 190, sizePx: Int = 38, enabled: Boolean = true, icon: Int? = null) {
    // A red button uses the ribbon art; otherwise the white card art is used.
    val res = if (red) R.drawable.fb_ribbon_red else R.drawable.fb_card_white
    // When disabled, the click handler is turned off and the paper is drawn with the grayscale
    // filter; the height is fixed at heightPx and the width fills the parent.
    FbPaper(res, modifier = modifier.fillMaxWidth().height(heightPx.px).clickable(enabled = enabled, onClick = onClick), gray = !enabled, contentAlignment = Alignment.Center) {
        // The 35 px horizontal padding keeps the icon and label off the paper's edges.
        Row(
            Modifier
                .padding(horizontal = 35.px),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon colours are the inverse of the label's: white on the red ribbon, red on the
            // white card.
            if (icon != null) {
                FbIcon(icon, sizePx = 35, color = if (red) Color.White else Fb.red)
                Spacer(Modifier.width(16.px))
            }
            // The label may wrap to two lines and is then ellipsised.
            FbText(text, maxLines = 2, align = TextAlign.Center, sizePx = sizePx, color = if (red) Color.White else Fb.blue, weight = FontWeight.ExtraBold)
        }
    }
}

/**
 * Draws a polaroid of wPx by hPx with the avatar in the photo window and the frame drawn over it,
 * rotated by angle and clickable only when onClick is given. The avatar square is the smaller of
 * 69% of the width and 57% of the height, and it sits 17% of the height down from the top. For
 * example, 300 by 360 gives min(207, 205.2) = 205.2 with a top offset of 61.2.
 */
@Composable
fun FbPolaroid(
    avatar: String?,
    wPx: Int,
    hPx: Int,
    angle: Float = 0f,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    photo: ImageBitmap? = null,
) {
    // rotate comes after size, so the fixed box turns around its centre and its layout footprint
    // does not change.
    Box(
        modifier = modifier
            .size(getPx(wPx), getPx(hPx))
            .rotate(angle)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // Taking the smaller of the two ratios keeps the square avatar inside the photo window for
        // both wide and tall frames.
        val inset = minOf(wPx * 0.69f, hPx * 0.57f)
        // Avatar inside the upper photo area only, above the bottom title plaque.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = getPx(hPx * 0.17f))
                .size(getPx(inset)),
            contentAlignment = Alignment.Center,
        ) {
            // An empty avatar string is passed on as null, the same as no avatar.
            CartoonAvatar(
                id = avatar?.takeIf { it.isNotEmpty() },
                size = getPx(inset),
                photo = photo,
            )
        }
        // Drawable 照片框，绘制在头像之上
        FbArt(
            res = R.drawable.fb_polaroid,
            modifier = Modifier.fillMaxSize(),
            scale = ContentScale.FillBounds,
        )
    }
}

/**
 * A horizontal progress bar: a full-width track with a fill on top whose width is the fraction of
 * the bar. Both are pill shaped.
 */
@Composable
fun FbBar(
    fraction: Float,
    heightPx: Int,
    color: Color = Fb.red,
    modifier: Modifier = Modifier,
) {
    // The track uses Fb.track, and the 50% corner radius rounds both ends fully at any height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(getPx(heightPx))
            .clip(RoundedCornerShape(50))
            .background(Fb.track),
    ) {
        // The fraction is clamped, so 1.4 draws a full bar and -0.2 draws an empty one; at 0 the
        // fill has no width.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction.coerceIn(0f, 1f))
                .height(getPx(heightPx))
                .clip(RoundedCornerShape(50))
                .background(color),
        )
    }
}

/**
 * Draws one of four status marks inside a circle of sizePx. OPEN is an empty blue ring, WAITING is
 * an hourglass, DONE is a red check inside a blue ring, and FAILED is a red cross.
 */
@Composable
fun FbStatusCircle(status: LwRunStatus, onClick: (() -> Unit)?, sizePx: Int = 46) {
    // Clipping to a circle before clickable keeps the touch ripple round; without onClick the mark
    // cannot be tapped.
    val mo = Modifier.size(sizePx.px).clip(CircleShape).let { m -> if (onClick != null) m.clickable(onClick = onClick) else m }
    // The when covers all four LwRunStatus values.
    when (status) {
        LwRunStatus.OPEN -> Box(mo.border(3.px, Fb.blue, CircleShape))
        LwRunStatus.WAITING -> Box(mo, contentAlignment = Alignment.Center) { FbIcon(R.drawable.fb_ui_hourglass, sizePx, Fb.blue) }
        // The check is drawn 10 smaller than the circle so it stays inside the 3 px ring.
        LwRunStatus.DONE -> Box(mo.border(3.px, Fb.blue, CircleShape), contentAlignment = Alignment.Center) { FbIcon(R.drawable.fb_ui_check, sizePx - 10, Fb.red) }
        LwRunStatus.FAILED -> Box(mo, contentAlignment = Alignment.Center) { FbIcon(R.drawable.fb_ui_close, sizePx, Fb.red) }
    }
}

/**
 * Draws a filled triangle centred in a sizePx box and turned by rotation degrees. Before turning,
 * it points up, so the default of 270 makes it point left.
 */
@Composable
fun FbTriangleShape(rotation: Float = 270f, color: Color, sizePx: Int = 20, onClick: (() -> Unit)? = null) {
    // Clipping and click handling are added only when onClick is given, and they come before
    // rotate.
    var mo = Modifier.size(sizePx.px)
    if (onClick != null) {
        mo = mo.clip(CircleShape).clickable(onClick = onClick)
    }
    mo = mo.rotate(rotation)
    Box(mo, contentAlignment = Alignment.Center) {
        // The drawing area is 0.48 of sizePx in dp.
        Canvas(Modifier.size((sizePx*0.48f).dp)) {
            // All geometry is worked out from the smaller side, so the triangle stays equilateral
            // inside a non-square area.
            val diameter = size.minDimension
            val cornerRadius = diameter*0.07f
            val circleRadius = diameter*0.5f
            // Starting at -90 degrees puts the first vertex straight up in screen coordinates,
            // where y grows downward.
            val angleOffset = (-90.0 * Math.PI/180).toFloat()
            // Steps of 120 degrees place the three vertices at -90, 30 and 150 degrees on the
            // circle.
            val angleRadians = (2.0*Math.PI/3).toFloat()
            // Each vertex adds two points: the vertex on the circle at an even index, and a point
            // pulled in by cornerRadius at the odd index after it.
            val trianglePoints = buildList {
                for (i in 0 until 3) {
                    val rawAngle = angleOffset + i*angleRadians
                    val x = circleRadius*cos(rawAngle)
                    val y = circleRadius*sin(rawAngle)
                    val corrX = (circleRadius - cornerRadius)*cos(rawAngle)
                    val corrY = (circleRadius - cornerRadius)*sin(rawAngle)
                    add(Offset(x, y))
                    add(Offset(corrX, corrY))
                }
            }
            // The path starts at the top vertex and visits the other two vertices by their even
            // indices. The modulo 6 wraps the last segment's end point back to index 0, which
            // closes the outline.
            val shapePath = Path().apply {
                moveTo(trianglePoints[0].x, trianglePoints[0].y)
                for (i in 1 until 3) {
                    val (curveX, curveY) = trianglePoints[i*2]
                    lineTo(curveX, curveY)
                    val (corrX, corrY) = trianglePoints[(i*2 + 2)%6]
                    quadraticTo(curveX, curveY, corrX, corrY)
                }
            }
            // The path is built around the origin, so it is moved to the centre of the drawing
            // area before it is filled.
            translate(size.width/2f, size.height/2f) {
                drawPath(shapePath, color)
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Section tape: the tape artwork with the title centred over it.
// ---------------------------------------------------------------------------

@Composable
fun FbTapeTitle(title: String, modifier: Modifier = Modifier) {
    // The horizontal padding is applied before fillMaxWidth, so the tape is inset 60 px from each
    // side of the parent; the height is fixed at 175 px.
    Box(
        modifier = modifier
            .padding(horizontal = 60.px)
            .fillMaxWidth()
            .height(175.px),
        contentAlignment = Alignment.Center,
    ) {
        // The tape art is stretched to the box, and the one-line title is drawn centred over it.
        FbArt(R.drawable.fb_tape, Modifier.fillMaxSize(), ContentScale.FillBounds)
        FbText(title, 82, hand = true, align = TextAlign.Center, maxLines = 1)
    }
}

// ---------------------------------------------------------------------------
// Section title with an optional trailing label.
// ---------------------------------------------------------------------------

@Composable
fun FbSectionTitle(title: String, trailing: String? = null, sizePx: Int = 52, modifier: Modifier = Modifier) {
    // The title takes all the width the trailing label leaves, so the trailing text sits at the
    // right end.
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 30.px),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight on the title lets a long title be ellipsised instead of pushing the trailing
        // label out of the row.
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
        // The cork tile uses matchParentSize, so the nav alone decides the height and the tile is
        // cropped to fit it.
        Image(
            painter = painterResource(R.drawable.fb_cork_tile), contentDescription = null,
            modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop,
        )
        // A null gender is passed on as an empty string.
        ArtChildNav("fb", selected, gender ?: "", 177, 38, onSelect = onSelect, label = BoardUiSingletons.labeledText)
    }
}

/**
 * Picks the fb task picture for a title by mapping the lw picture that lwTaskArt picks for the
 * same title; each matched lw drawable has exactly one fb counterpart.
 */
@DrawableRes
fun fbTaskArt(title: String): Int = when (lwTaskArt(title)) {
    // Each branch compares drawable ids, so an lw picture with no fb counterpart falls through to
    // the else branch.
    R.drawable.lw_task_book -> R.drawable.fb_task_book
    R.drawable.lw_task_pet -> R.drawable.fb_task_pet
    R.drawable.lw_task_dishes -> R.drawable.fb_task_dishes
    R.drawable.lw_task_trash -> R.drawable.fb_task_trash
    R.drawable.lw_task_vacuum -> R.drawable.fb_task_vacuum
    R.drawable.lw_task_broom -> R.drawable.fb_task_broom
    R.drawable.lw_task_bed -> R.drawable.fb_task_bed
    R.drawable.lw_task_plant -> R.drawable.fb_task_plant
    R.drawable.lw_task_toothbrush -> R.drawable.fb_task_toothbrush
    R.drawable.lw_task_sport -> R.drawable.fb_task_sport
    R.drawable.lw_task_dog -> R.drawable.fb_task_dog
    R.drawable.lw_task_homework -> R.drawable.fb_task_homework
    R.drawable.lw_task_music -> R.drawable.fb_task_music
    R.drawable.lw_task_phone -> R.drawable.fb_task_phone
    R.drawable.lw_task_gamepad -> R.drawable.fb_task_gamepad
    // Titles mentioning water get the glass picture
    else -> if (title.lowercase().contains("вод")) R.drawable.fb_task_glass else R.drawable.fb_task_default
}

/**
 * Picks the fb reward picture from the lowercased title first, then from lwRewardArt's choice for
 * the kind and title, with a default picture at the end.
 */
@DrawableRes
fun fbRewardArt(kind: String, title: String): Int {
    // Lowercasing makes the keyword checks below case-insensitive.
    val t = title.lowercase()
    // Title keywords are checked before the kind, so a matching title decides the picture whatever
    // the kind is.
    if (listOf("настольн", "board game", "juego de mesa").any { t.contains(it) }) {
        return R.drawable.fb_reward_board_game
    }
    // The second keyword list is only reached when the first list has no match.
    if (listOf("профил", "сердеч").any { t.contains(it) }) {
        return R.drawable.fb_reward_hearts
    }
    // From here the result follows lwRewardArt one to one; any drawable not listed gives the
    // default reward picture.
    return when (lwRewardArt(kind, title)) {
        R.drawable.lw_reward_icecream -> R.drawable.fb_reward_icecream
        R.drawable.lw_reward_movie -> R.drawable.fb_reward_movie
        R.drawable.lw_reward_game -> R.drawable.fb_reward_game
        R.drawable.lw_reward_bedtime -> R.drawable.fb_reward_bedtime
        R.drawable.lw_reward_headphones -> R.drawable.fb_reward_headphones
        R.drawable.lw_reward_toy -> R.drawable.fb_reward_toy
        R.drawable.lw_reward_pizza -> R.drawable.fb_reward_pizza
        R.drawable.lw_reward_park -> R.drawable.fb_reward_park
        R.drawable.lw_reward_app_unlock -> R.drawable.fb_reward_app_unlock
        R.drawable.lw_reward_extra_time -> R.drawable.fb_reward_extra_time
        R.drawable.lw_reward_gift -> R.drawable.fb_reward_gift
        else -> R.drawable.fb_reward_default
    }
}

/**
 * Maps an AppIcons vector to the matching fb drawable by equality. Any vector not listed,
 * including a new AppIcons entry, falls back to the check picture.
 */
@DrawableRes
fun fbSheetIcon(icon: ImageVector): Int = when (icon) {
    // Some pairs do not share a name: appsOff goes to apps, wifiOff to internet, gear to settings,
    // user to profile, bag to shop, list to tasks and cross to close.
    AppIcons.moon -> R.drawable.fb_ui_moon
    AppIcons.hourglass -> R.drawable.fb_ui_hourglass
    AppIcons.clock -> R.drawable.fb_ui_clock
    AppIcons.appsOff -> R.drawable.fb_ui_apps
    AppIcons.wifiOff -> R.drawable.fb_ui_internet
    AppIcons.school -> R.drawable.fb_ui_school
    AppIcons.pause -> R.drawable.fb_ui_pause
    AppIcons.shield -> R.drawable.fb_ui_shield
    AppIcons.crown -> R.drawable.fb_ui_crown
    AppIcons.chart -> R.drawable.fb_ui_chart
    AppIcons.gear -> R.drawable.fb_ui_settings
    AppIcons.bell -> R.drawable.fb_ui_bell
    AppIcons.devices -> R.drawable.fb_ui_devices
    AppIcons.plus -> R.drawable.fb_ui_plus
    AppIcons.user -> R.drawable.fb_ui_profile
    AppIcons.star -> R.drawable.fb_ui_star
    AppIcons.globe -> R.drawable.fb_ui_globe
    AppIcons.lock -> R.drawable.fb_ui_lock
    AppIcons.phone -> R.drawable.fb_ui_phone
    AppIcons.tag -> R.drawable.fb_ui_tag
    AppIcons.camera -> R.drawable.fb_ui_camera
    AppIcons.bag -> R.drawable.fb_ui_shop
    AppIcons.list -> R.drawable.fb_ui_tasks
    AppIcons.image -> R.drawable.fb_ui_image
    AppIcons.hand -> R.drawable.fb_ui_hand
    AppIcons.warning -> R.drawable.fb_ui_warning
    AppIcons.home -> R.drawable.fb_ui_home
    AppIcons.flame -> R.drawable.fb_ui_flame
    AppIcons.cross -> R.drawable.fb_ui_close
    AppIcons.back -> R.drawable.fb_ui_back
    AppIcons.chevron -> R.drawable.fb_ui_chevron
    AppIcons.check -> R.drawable.fb_ui_check
    AppIcons.alarm -> R.drawable.fb_ui_alarm
    else -> R.drawable.fb_ui_check
}

/**
 * A modal bottom sheet that opens fully expanded, dims the screen behind it, and lays out the
 * icon, title, caller content and an action button through SheetPanel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoardBottomPanel(
    title: String,
    icon: ImageVector,
    onDismiss: () -> Unit,
    action: String?,
    actionEnabled: Boolean,
    onAction: () -> Unit,
    content: @Composable () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet go straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The container is transparent and has no drag handle, so SheetPanel's paper draws the only
    // visible surface and its handle bar stands in for the handle.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.Transparent,
        scrimColor = Color(0xFF12181F).copy(alpha = 0.53f),
        shape = RoundedCornerShape(0.px),
        dragHandle = null,
    ) {
        // Dismissal by swipe or a tap on the scrim goes to onDismiss; the action button only calls
        // onAction, so the caller must close the sheet itself if it should close.
        SheetPanel(icon, title, action, onAction, actionEnabled, content)
    }
}

// Sheet content of the bottom panel: a scrolling paper container with a handle bar,
// an icon and title row, the caller's content, and an action button.
@Composable
private fun ColumnScope.SheetPanel(
    icon: ImageVector,
    title: String,
    action: String? = null,
    onAction: () -> Unit,
    actionEnabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // The paper modifier comes after verticalScroll, so the background covers the whole scrolled
    // content and scrolls with it instead of staying fixed to the viewport.
    Box(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).fbSheetPaper(),
        contentAlignment = Alignment.TopStart
    ) {
        // The 440 px top padding pushes the handle bar and title below the top part of the paper
        // art.
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 35.px, top = 440.px, end = 35.px, bottom = 40.px),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A 154 by 15 px rounded bar in Fb.handle, centred horizontally.
            Box(
                Modifier.align(Alignment.CenterHorizontally).size(154.px, 15.px)
                    .clip(RoundedCornerShape(8.px)).background(Fb.handle)
            )
            Spacer(Modifier.height(45.px))
            Row(
                modifier = Modifier.padding(start = 30.px),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is turned into an fb drawable; unknown icons show the check picture.
                FbIcon(fbSheetIcon(icon), 62)
                Spacer(Modifier.width(28.px))
                FbText(title, 72, hand = true)
            }
            Spacer(Modifier.height(35.px))
            // The caller's content is stacked with 28 px gaps between items.
            Column(
                verticalArrangement = Arrangement.spacedBy(28.px),
                horizontalAlignment = Alignment.Start
            ) { content() }
            Spacer(Modifier.height(40.px))
            // When action is null, the button shows a default label from tr; it is greyed out and
            // does nothing while actionEnabled is false.
            FbButton(
                action ?: tr("Готово", "Done", "Listo"),
                onAction,
                enabled = actionEnabled
            )
        }
    }
}

/**
 * Draws the sheet paper behind the content as three vertical slices: the top and bottom keep their
 * aspect ratio at the scaled width, and the middle stretches to fill the rest. composed is needed
 * because imageResource is a composable call and must run in composition, not inside the draw
 * lambda. The source image must be more than 900 px tall for the middle slice to have any pixels.
 */
fun Modifier.fbSheetPaper(): Modifier = composed {
    val img = ImageBitmap.imageResource(R.drawable.fb_sheet_paper)
    drawBehind {
        // k scales source pixels to canvas pixels by width. For example, a canvas 540 wide over a
        // source 1080 wide gives k = 0.5.
        val k = size.width / img.width

        /** horni cast obrazku je 600px, spodni 300px */
        val top = 600
        val bottom = 300

        /** vyska horni a spodni casti v cilovem canvasu */
        val topH = (top * k).toInt()
        // With k = 0.5, the top band is 300 px and the bottom band is 150 px on the canvas.
        val botH = (bottom * k).toInt()

        val w = size.width.toInt()
        val h = size.height.toInt()

        /** na stredni cast neni misto, cely obrazek se natahne najednou */
        if (h <= topH + botH) {
            // For example, with bands of 300 and 150, any height up to 450 gets the whole image
            // squashed into it instead of being sliced.
            drawPart(img, w, 0, img.height, 0, h)

        } else {
            /** horni cast, drzi se nahore */
            drawPart(img, w, 0, top, 0, topH)
            /** stredni cast se natahuje na zbylou vysku */
            drawPart(img, w, top, img.height - top - bottom, topH, h - topH - botH)
            /** spodni cast, drzi se dole */
            drawPart(img, w, img.height - bottom, bottom, h - botH, botH)
        }
    }
}

/**
 * Copies a full-width horizontal band of the source, starting at sy and sh rows tall, into a band
 * of the canvas starting at dy and dh rows tall, stretched to width w. Bands with no height are
 * skipped.
 */
private fun DrawScope.drawPart(img: ImageBitmap, w: Int, sy: Int, sh: Int, dy: Int, dh: Int) {
    // The dh guard skips empty or negative bands. The else branch above only runs when the height
    // is more than the two bands together, so its middle band always has dh above zero.
    if (dh > 0) drawImage(
        image = img,
        srcOffset = IntOffset(0, sy), srcSize = IntSize(img.width, sh),
        dstOffset = IntOffset(0, dy), dstSize = IntSize(w, dh)
    )
}

/** bila karta s volitelnym nadpisem nad obsahem */
@Composable
fun BoardSection(title: String? = null, content: @Composable () -> Unit) {
    // FbPaper's minimum-size passing reaches PaperEdgePad, which sets minHeight to 0 so the card's
    // height is based on the content.
    FbPaper(R.drawable.fb_card_white, Modifier.fillMaxWidth()) {
        // The padding is at least 45 px at top and bottom, and more for tall content (see
        // PaperEdgePad).
        PaperEdgePad(45.px) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 45.px),
                verticalArrangement = Arrangement.spacedBy(26.px),
                horizontalAlignment = Alignment.Start
            ) {
                // The title is only drawn when given; it is the first item in the 26 px spaced
                // column.
                title?.let { FbText(it, sizePx = 45, hand = true) }
                content()
            }
        }
    }
}

/**
 * obsah je odsazeny nahore i dole o vetsi z hodnot px a 11 % vysky obsahu
 */
@Composable
private fun PaperEdgePad(px: Dp, content: @Composable () -> Unit) {
    // Only the first child is measured and placed, so content should produce a single root, as the
    // Column in BoardSection does.
    Layout(content) { measurables, c ->
        val m = measurables.first().measure(c.copy(minHeight = 0))
        // For example, with px of 45 px, content 300 tall pads 45 (33 is smaller) and content 600
        // tall pads 66, so the total is 732.
        val pad = maxOf(px.roundToPx(), (m.height * 0.11f).toInt())
        // The reported size ignores the incoming maximum height; the content is placed pad pixels
        // down, leaving the same space below it.
        layout(m.width, m.height + pad * 2) { m.place(0, pad) }
    }
}

@Composable
fun BoardSwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // A tap anywhere on the row flips the value through onChange, the same as tapping the toggle
    // itself.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        // The label takes the leftover width, so the toggle stays at the right end.
        FbText(text, 43, hand = true, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(20.px))
        FbToggle(checked, onChange)
    }
}

// Board switch: a drawn pill, blue when on and Fb.toggleOff when off, with a cream knob at the matching end.
@Composable
fun FbToggle(checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable comes after clip, so the ripple stays inside the pill. The 8 px inner padding
    // leaves exactly 56 px of the 72 px height for the knob.
    Box(
        Modifier.size(130.px, 72.px).clip(RoundedCornerShape(50)).background(if (checked) Fb.blue else Fb.toggleOff)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange).padding(8.px),
        contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
    ) { Box(Modifier.size(56.px).clip(CircleShape).background(Fb.cream)) }
}

/**
 * A row of equal-width note cards, one per title with an optional subtitle, where the card at
 * index selected is drawn blue, pinned and fully opaque. Tapping a card reports its index; if
 * selected matches no index, every card is dimmed.
 */
@Composable
fun BoardSegmented(titles: List<Pair<String, String?>>, selected: Int, onSelect: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.px), verticalAlignment = Alignment.Top) {
        // Each card's height depends only on its own subtitle: 200 px with one and 140 px without,
        // so a mixed row has cards of different heights aligned at the top.
        titles.forEachIndexed { i, (t, s) ->
            val on = i == selected
            // Cards with a subtitle are taller; unselected cards are dimmed.
            FbPaper(
                res = if (on) com.telvenix.R.drawable.fb_note_blue else com.telvenix.R.drawable.fb_note_cream,
                modifier = Modifier.weight(1f).height((if (s != null) 200 else 140).px)
                    .alpha(if (on) 1f else 0.55f)
                    .clickable { onSelect(i) },
                pin = on, contentAlignment = Alignment.Center,
            ) {
                // With a subtitle, the title uses the Caveat font at 43; without one, it uses the
                // plain font at 34. Both are kept to one line.
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    FbText(t, if (s != null) 43 else 34, color = if (on) Fb.ink else Fb.muted,
                        hand = s != null, align = TextAlign.Center, maxLines = 1)
                    s?.let { FbText(it, 36, align = TextAlign.Center, maxLines = 1) }
                }
            }
        }
    }
}

// Stepper control: an optional label, a minus button, a value field and a plus button.
// The value field is only clickable when onValueClick is given.
@Composable
fun BoardStepper(label: String?, value: String, onMinus: () -> Unit, onValueClick: (() -> Unit)? = null, onPlus: () -> Unit) {
    // A missing label removes the 180 px label column, and the minus button moves to the start of
    // the row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        if (label != null) FbText(label, 40, modifier = Modifier.width(180.px), maxLines = 1)
        // The minus and plus targets are fixed 100 px squares; the value box between them takes
        // the rest of the width.
        Box(modifier = Modifier.size(100.px).clickable { onMinus() }, contentAlignment = Alignment.Center) {
            // U+2212 is the minus sign, not a hyphen.
            FbText("\u2212", 52)
        }
        // With onValueClick null, clickable is disabled, so no ripple shows and taps do nothing.
        Box(modifier = Modifier.weight(1f).clickable(enabled = onValueClick != null) { onValueClick?.invoke() }, contentAlignment = Alignment.Center) {
            FbText(value, 50, maxLines = 1)
        }
        Box(modifier = Modifier.size(100.px).clickable { onPlus() }, contentAlignment = Alignment.Center) {
            FbText("+", 52)
        }
    }
}

/** Note text in the muted color. */
@Composable
fun BoardNote(text: String, modifier: Modifier = Modifier, align: TextAlign? = null) {
    // A fixed 32 size in Fb.muted, with the default plain font and no line limit.
    FbText(
        text, 32, Fb.muted, modifier = modifier, align = align,
    )
}

/** Backdrop: full-size art, cropped to fill. */
@Composable
fun BoardBackdrop(
    res: Int = R.drawable.fb_bg_paper_doodles,
    modifier: Modifier = Modifier,
) {
    // Crop fills the whole parent and cuts off whatever overflows instead of letterboxing.
    FbArt(res, modifier = modifier.fillMaxSize(), scale = ContentScale.Crop)
}

/** PIN entry dialog; calls onSuccess once the entered PIN is accepted. */
@Composable
fun BoardPinDialog(
    title: String,
    prefs: Prefs,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    // pin holds the typed digits, and error holds the message shown under the boxes; both live for
    // as long as the dialog is in composition.
    val pin = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val focus = remember { FocusRequester() }
    // The check lambda is remembered per prefs and onSuccess, so a new onSuccess from the caller
    // makes a new lambda.
    val check = remember(prefs, onSuccess) {
        {
            // Pin.check is given the current digits; its three results are handled below.
            when (Pin.check(prefs, pin.value)) {
                Pin.Result.OK -> onSuccess()
                Pin.Result.WRONG -> error.value = tr("Неверный PIN", "Wrong PIN", "PIN incorrecto")
                Pin.Result.LOCKED -> error.value = tr(
                    "Слишком много попыток, подождите 30 секунд",
                    "Too many attempts, wait 30 seconds",
                    "Demasiados intentos, espera 30 segundos",
                )
            }
            // The digits are cleared after every result, including OK, so a wrong attempt starts
            // again from an empty field.
            pin.value = ""
        }
    }
    // Turning off the platform default width lets the dialog span the screen, minus the 35 px side
    // padding below.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 35.px),
        ) {
            FbPaper(
                R.drawable.fb_note_cream,
                Modifier.fillMaxWidth(),
            ) { ParentPinDialog(title, focus, pin, error, onDismiss, check) }
        }
    }
    // Focus is requested once, after the first composition, so the keyboard opens without a tap.
    // runCatching swallows the exception requestFocus throws when the requester is not yet
    // attached.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}

// Body of the parent PIN dialog: artwork, title, PIN entry boxes, error line and the two buttons.
// The text field is a 1px hidden input; tapping the row of boxes focuses it to bring up the keyboard.
@Composable private fun BoxScope.ParentPinDialog(
    title: String,
    focus: FocusRequester,
    pin: MutableState<String>,
    error: MutableState<String?>,
    onDismiss: () -> Unit,
    check: () -> Unit,
) {
    // The wide side padding keeps the content inside the margins of the note art.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 80.px, top = 25.px, end = 80.px, bottom = 90.px),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FbArt(R.drawable.fb_tape, Modifier.size(width = 390.px, height = 95.px), ContentScale.FillBounds)
        Spacer(Modifier.height(45.px))
        FbIcon(R.drawable.fb_ui_lock, 125)
        Spacer(Modifier.height(40.px))
        FbText(title, 69, align = TextAlign.Center, hand = true)
        Spacer(Modifier.height(20.px))
        FbText(tr("PIN родителя", "Parent PIN", "PIN de padres"), 36, align = TextAlign.Center)
        Spacer(Modifier.height(40.px))
        Box(contentAlignment = Alignment.Center) {
            // The real input is a 1 px field. Its value is kept to digits only and to at most 8
            // characters, and any edit clears the error.
            BasicTextField(
                value = pin.value,
                onValueChange = {
                    pin.value = it.filter(Char::isDigit).take(8)
                    error.value = null
                },
                modifier = Modifier.size(1.px).focusRequester(focus),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
            // At least four boxes are shown; more appear as the PIN grows past four digits.
            val visibleSlots = maxOf(4, pin.value.length)
            // Four slots are 125 px wide; for longer PINs the width is 620 divided by the count,
            // minus 12. For example, 6 digits gives 103 - 12 = 91 px.
            val boxWidth = if (visibleSlots > 4) 620 / visibleSlots - 12 else 125
            Row(
                Modifier.clickable { focus.requestFocus() },
                horizontalArrangement = Arrangement.spacedBy(30.px),
                verticalAlignment = Alignment.Top,
            ) {
                // Each slot shows a dot once it is filled; its border turns red while an error is
                // shown.
                repeat(visibleSlots) { index ->
                    Box(
                        Modifier
                            .size(width = boxWidth.px, height = 140.px)
                            .clip(RoundedCornerShape(16.px))
                            .border(3.px, if (error.value == null) Fb.blue else Fb.red, RoundedCornerShape(16.px)),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (index < pin.value.length) {
                            Box(Modifier.size(20.px).clip(CircleShape).background(Fb.ink))
                        }
                    }
                }
            }
        }
        // The error line and its spacer only take up space when there is an error.
        error.value?.let {
            Spacer(Modifier.height(20.px))
            FbText(it, 30, color = Fb.red, align = TextAlign.Center)
        }
        Spacer(Modifier.height(50.px))
        Row(horizontalArrangement = Arrangement.spacedBy(10.px), verticalAlignment = Alignment.Top) {
            FbButton(tr("Отмена", "Cancel", "Cancelar"), onDismiss, Modifier.weight(1f), red = false, heightPx = 160)
            // OK runs the check and stays disabled until at least four digits are entered; the two
            // buttons share the row equally.
            FbButton("OK", check, Modifier.weight(1f), heightPx = 160, enabled = pin.value.length >= 4)
        }
    }
}
